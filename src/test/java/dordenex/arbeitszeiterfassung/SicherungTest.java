/*
 * Robolectric tests of database backup and restore: the backup screen reached from the month menu,
 * DatenbankBackup's XML files in BACKUP_PATH, special characters in notes, restoring a backup that
 * lacks newer columns and the zeitzusatz table, asking for the storage permission, and the system
 * backup agent named in the manifest. Setup pins external storage to the first test's directory,
 * clears old backups, grants WRITE_EXTERNAL_STORAGE and runs AsyncTasks inline, so backup and
 * restore finish before the next assertion. After a backup or restore the backup screen finishes
 * itself, and neustart continues with the month view.
 */
package dordenex.arbeitszeiterfassung;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupAgentHelper;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sicherung und Wiederherstellung der Datenbank (Menü action_backup, SicherungActivity). */
@RunWith(RobolectricTestRunner.class)
public class SicherungTest {

    /**
     * Note with a line break plus single and double quotes, which must survive the XML round trip
     * unchanged.
     */
    private static final String NOTIZ = "Zeile 1\nZeile 2 'Kunde' \"Hugo\"";
    /** DatenbankBackup.BACKUP_PATH bleibt von der ersten Sandbox: alle Tests nutzen deren Laufwerk */
    private static File laufwerk;

    @Before
    public void vorbereiten() {
        TestHilfe.frisch();
        // The first test remembers its storage directory; later tests point Robolectric back to it
        // so that BACKUP_PATH stays valid.
        if (laufwerk == null) laufwerk = Environment.getExternalStorageDirectory();
        else ShadowEnvironment.setExternalStorageDirectory(laufwerk.toPath());
        // Old backups are deleted so that each test sees only its own files; the tests assert
        // exact file and list counts.
        File[] alt = new File(laufwerk, "Arbeitszeiterfassung/Datenbank_Backup").listFiles();
        if (alt != null) for (File f : alt) f.delete();
        // Granted for every test; berechtigungBeiDerFrageErteilt withdraws it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run on the calling thread, so backup and restore are complete when the next
        // line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void sichernWiederherstellenLoeschen() throws Exception {
        Activity monat = TestHilfe.einrichten().get();
        Arbeitsmonat m = aktMonat();
        // Day 1 gets 8:00 to 17:00 with a 1 h pause and the note NOTIZ, the state the backup must
        // later bring back.
        TestHilfe.schicht(m, 1, 480, 1020, 60);
        m.setBemerkung(1, NOTIZ);

        ActivityController<? extends Activity> sich = oeffne(monat);
        // Before the first backup, the screen shows the text for no backups.
        assertEquals(sich.get().getString(R.string.backup_nobackup), TestHilfe.text(sich.get().getWindow().getDecorView(), R.id.textBackup));
        sich.get().findViewById(R.id.buttonSicherung).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(sich.get().getString(R.string.backup_toast_erfolg), ShadowToast.getTextOfLatestToast());
        // Saving finishes the backup screen; the test reopens it from the restarted month view.
        sich = oeffne(neustart(sich));
        String[] dateien = new File(DatenbankBackup.BACKUP_PATH).list();
        assertEquals(1, dateien.length);
        // The file name is a timestamp in dd-MM-yyyy_HH.mm.ss; parse reads from the start and
        // ignores any trailing text, and the list shows the result in MEDIUM date and time style.
        String ersteSicherung = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
                .format(new SimpleDateFormat("dd-MM-yyyy_HH.mm.ss").parse(dateien[0]));
        ListView liste = sich.get().findViewById(R.id.listeSicherung);
        assertEquals(1, liste.getAdapter().getCount());
        assertEquals(ersteSicherung, liste.getAdapter().getItem(0));

        // Eintrag ändern, zweiten Job anlegen, dann die Sicherung zurückspielen
        m = aktMonat();
        ContentValues tag = m.getArbeitstag(1);
        // Day 1 now starts at 420 minutes (7:00); this, the new note and the second job are all
        // changes the restore must undo.
        tag.put("von_1", 420);
        m.updateTag(tag);
        m.setBemerkung(1, "geändert");
        new Arbeitsplatz(Einstellungen.Datenbank, -1);
        assertEquals(2, zahl("arbeitsplatz"));
        // Restores the only backup through its popup menu.
        tippe(liste, 0, R.id.action_restore);
        monat = neustart(sich);
        String[] zeile = ersteZeile(monat);
        // The shift starts at 8:00 again instead of 7:00.
        assertTrue(zeile[0], zeile[0].startsWith("8:00"));
        assertEquals(NOTIZ, zeile[1]);
        assertEquals(1, zahl("arbeitsplatz"));

        // zweite Sicherung (Dateiname in Sekunden), dann die erste löschen
        Thread.sleep(1100);
        sich = oeffne(monat);
        sich.get().findViewById(R.id.buttonSicherung).performClick();
        ShadowLooper.idleMainLooper();
        sich = oeffne(neustart(sich));
        liste = sich.get().findViewById(R.id.listeSicherung);
        assertEquals(2, liste.getAdapter().getCount());
        // The list order is not assumed; the first backup is found by its displayed date.
        int erste = ersteSicherung.equals(liste.getAdapter().getItem(0)) ? 0 : 1;
        tippe(liste, erste, R.id.action_delete);
        // Deleting asks first; only the positive button removes the file.
        AlertDialog frage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sich.get().getString(R.string.frage_delete), shadowOf(frage).getMessage().toString());
        frage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, liste.getAdapter().getCount());
        // The remaining entry is the second backup.
        assertNotEquals(ersteSicherung, liste.getAdapter().getItem(0));
    }

    @Test
    public void sonderzeichenUeberstehenSicherung() throws Exception {
        TestHilfe.einrichten();
        // Quotes at both ends, mixed and doubled quotes, the XML characters <, & and > and a
        // trailing newline, one note per day 1 to 6.
        String[] notizen = {NOTIZ, "'vorne und hinten'", "x ' y \" z", "\"\"''", "a < b & c > d", "Ende\n"};
        Arbeitsmonat m = aktMonat();
        for (int i = 0; i < notizen.length; i++) m.setBemerkung(i + 1, notizen[i]);
        DatenbankBackup sicherung = new DatenbankBackup(Einstellungen.Datenbank);
        sicherung.backup();
        // Every note is overwritten, so equal values after the restore can only come from the
        // backup.
        Einstellungen.Datenbank.execSQL("UPDATE tag SET bemerkung = ?", new Object[]{"weg"});
        // The folder holds exactly this one backup.
        sicherung.restore(new File(DatenbankBackup.BACKUP_PATH).list()[0]);
        for (int i = 0; i < notizen.length; i++) {
            assertEquals(notizen[i], wert("SELECT bemerkung FROM tag WHERE tag = " + (i + 1)));
        }
    }

    /** Eine Sicherung einer älteren Version ohne die neueren Spalten und ohne zeitzusatz wird ergänzt. */
    @Test
    public void alteSicherungOhneNeueSpalten() throws Exception {
        TestHilfe.einrichten();
        TestHilfe.schicht(aktMonat(), 2, 480, 1020, 60);
        DatenbankBackup sicherung = new DatenbankBackup(Einstellungen.Datenbank);
        sicherung.backup();
        File datei = new File(DatenbankBackup.BACKUP_PATH).listFiles()[0];
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(datei);
        // These are removed because the older backup format has no such column elements.
        for (String spalte : new String[]{"mailtext", "t_spesen", "t_km", "anzeige_zukunft", "end_datum", "w_kurz", "w_trenner"}) {
            NodeList n = xml.getElementsByTagName(spalte);
            while (n.getLength() > 0) n.item(0).getParentNode().removeChild(n.item(0));
        }
        NodeList tabellen = xml.getElementsByTagName("table");
        // Takes the last table element as zeitzusatz, which relies on the backup writing that
        // table last.
        Node zeitzusatz = tabellen.item(tabellen.getLength() - 1);
        zeitzusatz.getParentNode().removeChild(zeitzusatz);
        xml.getElementsByTagName("version").item(0).setTextContent("1700");
        xml.getElementsByTagName("module").item(0).setTextContent("1");
        // The changed document is written back over the same file that restore reads.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(datei));

        // A second job is added so that the restore must drop it and leave one job.
        new Arbeitsplatz(Einstellungen.Datenbank, -1);
        sicherung.restore(datei.getName());

        assertEquals(1, zahl("arbeitsplatz"));
        // Day 2 still starts at 480 minutes.
        assertEquals("480", wert("SELECT von_1 FROM tag WHERE tag = 2"));
        // module reads 33 after the restore, not the 1 written into the file.
        assertEquals("33", wert("SELECT module FROM arbeitsplatz"));
        // Missing titles and mailtext are filled from the string resources.
        assertEquals(Einstellungen.res.getString(R.string.titel_spesen), wert("SELECT t_spesen FROM arbeitsplatz"));
        assertEquals(Einstellungen.res.getString(R.string.titel_km_privat), wert("SELECT t_km FROM arbeitsplatz"));
        assertTrue(wert("SELECT mailtext FROM arbeitsplatz").startsWith(Einstellungen.res.getString(R.string.mailtext)));
        // zeitzusatz is rebuilt with 16 rows, all for job 1.
        assertEquals("16", wert("SELECT count(*) FROM zeitzusatz WHERE arbeitsplatz = 1"));
        assertEquals(16, zahl("zeitzusatz"));
        Arbeitsplatz job = new Arbeitsplatz(Einstellungen.Datenbank, 0L);
        // No end date was in the file, so the job has no end.
        assertFalse(job.isEnde());
        assertEquals(Einstellungen.res.getString(R.string.kurzarbeit), job.getZusatz_Name(15));
    }

    /** Berechtigung erst bei der Frage erteilt: die Ansicht richtet sich ein wie mit Berechtigung */
    @Test
    public void berechtigungBeiDerFrageErteilt() {
        Activity monat = TestHilfe.einrichten().get();
        // Denied before the screen opens, so the screen must ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<? extends Activity> sich = oeffne(monat);
        TestHilfe.erlaube(sich.get());
        // After permission is granted at the prompt, the screen shows the same no-backup text as
        // when permission was already held.
        assertEquals(sich.get().getString(R.string.backup_nobackup), TestHilfe.text(sich.get().getWindow().getDecorView(), R.id.textBackup));
    }

    /** Die Systemsicherung, wie das System sie aus dem Manifest anlegt, meldet die Datenbank der App an. */
    @Test
    public void systemSicherungEnthaeltDatenbank() throws Exception {
        TestHilfe.einrichten();
        // The agent class named in the manifest is built the way the system would create it.
        String name = RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName;
        BackupAgentHelper agent = Robolectric.buildBackupAgent(Class.forName(name).asSubclass(BackupAgentHelper.class)).create().get();
        // The dispatcher's private map holds the helpers by key; the test reads the file list of
        // the datenbank helper.
        Map<String, ?> helfer = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        String[] dateien = ReflectionHelpers.getField(helfer.get("datenbank"), "mFiles");
        File db = agent.getDatabasePath(agent.getString(R.string.dbName));
        assertTrue(db.length() > 0);
        // Canonical paths resolve .. segments and links, so the helper's file, taken relative to
        // the files directory, must be the database file, which must not be empty.
        assertEquals(db.getCanonicalFile(), new File(agent.getFilesDir(), dateien[0]).getCanonicalFile());
    }

    private static Arbeitsmonat aktMonat() {
        Calendar c = Einstellungen.aktDatum;
        // Calendar months count from 0, Arbeitsmonat from 1.
        return new Arbeitsmonat(Einstellungen.aktJob.getId(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, true, false);
    }

    /** Menü der Monatsansicht: Datensicherung */
    private static ActivityController<? extends Activity> oeffne(Activity monat) {
        shadowOf(monat).clickMenuItem(R.id.action_backup);
        // Returns the controller of the activity the menu item started.
        return TestHilfe.folgende(monat);
    }

    /** die beendete Sicherungsansicht startet die App neu; liefert die Monatsansicht */
    private static Activity neustart(ActivityController<? extends Activity> sich) {
        // Checking isFinishing first makes sure the backup screen closed itself before
        // TestHilfe.verlasse is called.
        assertTrue(sich.get().isFinishing());
        return TestHilfe.verlasse(sich);
    }

    private static void tippe(ListView liste, int position, int eintrag) {
        // The item click opens a popup menu; the chosen action is then run on the latest popup by
        // its id.
        liste.performItemClick(liste.getChildAt(position), position, position);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(eintrag, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Schicht 1 und Bemerkung der ersten Zeile der Monatsliste */
    private static String[] ersteZeile(Activity monat) {
        ListView liste = monat.findViewById(R.id.listeMonat);
        // Builds row 0 straight from the adapter, so no layout pass is needed.
        View z = liste.getAdapter().getView(0, null, liste);
        return new String[]{TestHilfe.text(z, R.id.tabelleSchicht1), TestHilfe.text(z, R.id.tabelleBemerkung)};
    }

    private static String wert(String sql) {
        Cursor c = Einstellungen.Datenbank.rawQuery(sql, null);
        try {
            // Returns the first column of the first row, or null if the query yields no row; the
            // cursor is closed in every case.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static int zahl(String tabelle) {
        // count(*) comes back as text through wert and is parsed to an int.
        return Integer.parseInt(wert("SELECT count(*) FROM " + tabelle));
    }
}
