/*
 * Robolectric tests that drive ExportActivity as a user would and check what it writes and sends.
 * oeffne() sets the storage permission, prepares a job with two shifts, a mail address, user and
 * job names and a registered ACTION_SEND handler, then opens the export from the month view's
 * menu. The helpers choose the export kind in the navigation drawer, click views and menu items,
 * and turn dialog wheels. Each of them idles the main looper afterwards, so posted work is done
 * before the next assert. The results are checked as files in the external "Arbeitszeiterfassung"
 * folder, as the latest toast and as the intent inside the chooser.
 */
package dordenex.arbeitszeiterfassung;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Exportansicht: Art und Zeitraum wählen, speichern, senden, teilen. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * The user and job names set in oeffne, with the space, the hyphen and each umlaut turned into
     * an underscore, joined by a space.
     */
    private static final String PREFIX = "Hans_M_ller Bau_S_d";
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity exp;
    /**
     * Controller of the export view; berechtigungBeiDerFrageErteilt takes the activity from it
     * again after granting.
     */
    private ActivityController<? extends Activity> ansicht;

    @Before
    public void setUp() throws Exception {
        TestHilfe.frisch();
        // FileProvider merkt sich die Wurzeln je Prozess, Robolectric gibt jedem Test einen neuen Speicher
        Field wurzeln = FileProvider.class.getDeclaredField("sCache");
        wurzeln.setAccessible(true);
        ((Map<?, ?>) wurzeln.get(null)).clear();
        // Mounted external storage, so the export can write into ordner().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void exportAusDerMonatsansicht() throws Exception {
        oeffne(true);
        // Drawer positions used here: 0 CSV, 1 PDF, 2 calendar.
        waehle(1);                                       // PDF, Monat
        klicke(R.id.expPDFButtonStunden);
        // Confirms the month picker unchanged, so the field shows the month used in the file name.
        monatOk();
        String monat = text(R.id.expPDFMonatWert);
        menu(R.id.export_action_save);
        assertEquals(app.getString(R.string.export_erfolg), ShadowToast.getTextOfLatestToast());
        // The month name follows "_Arbeitsmonat_" after a space.
        assertTrue(lies(PREFIX + "_Arbeitsmonat_ " + monat + ".pdf").startsWith("%PDF"));

        menu(R.id.export_action_send);
        // The mail intent takes the job's address and a subject from the user name, the export
        // kind and the month.
        Intent mail = gesendet();
        assertArrayEquals(new String[]{"chef@bau.ch"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Arbeitszeit Hans Müller Arbeitsmonat " + monat, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("application/pdf", mail.getType());
        menu(R.id.export_action_druck);
        // Print/share uses the same stored file: its stream is the same one the mail intent
        // carries.
        Intent teilen = gesendet();
        assertEquals("application/pdf", teilen.getType());
        assertEquals(mail.getExtras().get(Intent.EXTRA_STREAM), teilen.getExtras().get(Intent.EXTRA_STREAM));

        waehle(0);                                       // CSV, Woche, Trenner "#"
        klicke(R.id.expCSVTrennerWert);
        // Item 1 of the separator list; the saved header then contains '#' between the titles and
        // no ';'.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        menu(R.id.export_action_save);
        // The week label contains '/', which the file name replaces with '_'.
        String csv = lies(PREFIX + "_Woche_" + text(R.id.expPDFWocheWert).replace('/', '_') + ".csv");
        assertTrue(csv, csv.contains("#Datum#"));
        assertFalse(csv, csv.contains(";"));

        waehle(2);                                       // Kalender, Monat
        klicke(R.id.expPDFButtonStunden);
        menu(R.id.export_action_save);
        // datei() fails if this calendar file is missing or empty.
        datei(PREFIX + "_Arbeitsmonat_ " + text(R.id.expPDFMonatWert) + " ( Google Kalender ).csv");
    }

    /** Name: Benutzer und Job ohne Sonderzeichen, dann Zeitraum und Endung je Art */
    @Test
    public void dateinameJeZeitraum() throws Exception {
        oeffne(true);
        String woche = text(R.id.expPDFWocheWert).replace('/', '_');
        // Saves with the view's starting kind and period, which gives the week CSV.
        menu(R.id.export_action_save);
        klicke(R.id.expPDFButtonLGAV);
        String monat = text(R.id.expPDFMonatWert);
        menu(R.id.export_action_save);
        klicke(R.id.expPDFButtonJahr);
        String jahr = text(R.id.expPDFJahrWert);
        menu(R.id.export_action_save);
        waehle(0);                                       // nach dem Jahr zeigt auch eine neue Exportart den Zeitraum
        // The LGAV month after the year view again gives the same name as the first LGAV save, so
        // the file is overwritten, not added.
        klicke(R.id.expPDFButtonLGAV);                   // nach dem Jahr wieder der gezeigte Monat
        menu(R.id.export_action_save);
        // Compared as sets, so the folder must hold these three files and nothing else.
        assertEquals(new HashSet<>(Arrays.asList(PREFIX + "_Woche_" + woche + ".csv",
                        PREFIX + "_Arbeitsmonat_ " + monat + "_Rapport.csv", PREFIX + "_Jahr_" + jahr + ".csv")),
                new HashSet<>(Arrays.asList(ordner().list())));
    }

    /** Die URI kommt vom Provider der App und führt beim Öffnen zur gespeicherten Datei */
    @Test
    public void uriDesProvidersFuehrtZurDatei() throws Exception {
        oeffne(true);
        waehle(2);
        klicke(R.id.expPDFButtonStunden);
        menu(R.id.export_action_druck);
        Intent teilen = gesendet();
        assertEquals("text/csv", teilen.getType());
        // The receiving app may read only through this grant.
        assertTrue((teilen.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = teilen.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("dordenex.arbeitszeiterfassung.provider", uri.getAuthority());
        // The shared file must exist, and the provider must deliver exactly its bytes.
        File datei = datei(PREFIX + "_Arbeitsmonat_ " + text(R.id.expPDFMonatWert) + " ( Google Kalender ).csv");
        // nicht geschlossen: close() bräuchte unter Java 17 --add-opens java.base/java.io
        assertArrayEquals(Files.readAllBytes(datei.toPath()), app.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void ohneBerechtigungMeldungUndSchluss() throws Exception {
        // oeffne(false) denies the permission, so the view asks for it on opening.
        oeffne(false);
        ShadowActivity.PermissionsRequest frage = shadowOf(exp).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, frage.requestedPermissions[0]);
        // The request is answered with a denial, as the system would pass it back.
        exp.onRequestPermissionsResult(frage.requestCode, frage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});   // Antwort des Systems: abgelehnt
        assertEquals(app.getString(R.string.err_keine_berechtigung), ShadowToast.getTextOfLatestToast());
        // The toast names the missing permission, and the view closes.
        assertTrue(exp.isFinishing());
    }

    /** Der gezeigte Montag ist der 30.: Februar gewählt bleibt Februar */
    @Test
    public void monatWaehlenAbDemDreissigsten() throws Exception {
        oeffne(true);
        jobAb(2025);
        waehle(1);
        // 30 June 2025 is a Monday, so the shown day is the 30th.
        wocheBeginn(2025, Calendar.JUNE, 30);
        klicke(R.id.expPDFButtonStunden);
        klicke(R.id.expPDFMonatWert);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Wheel 1 to 2 must give February; a Calendar set to February 30 would roll over into
        // March, and the expected name rules that out.
        drehe(d, R.id.picker_1, 2);
        ok(d);
        // The default locale, as the view's month label uses.
        String februar = new SimpleDateFormat("MMMM yyyy").format(new GregorianCalendar(2025, 1, 1).getTime());
        assertEquals(februar, text(R.id.expPDFMonatWert));
        menu(R.id.export_action_save);
        datei(PREFIX + "_Arbeitsmonat_ " + februar + ".pdf");
    }

    /** Berechtigung erst bei der Frage erteilt: die Ansicht richtet sich ein wie mit Berechtigung */
    @Test
    public void berechtigungBeiDerFrageErteilt() throws Exception {
        oeffne(false);
        // Grants the permission as the answer to the request.
        TestHilfe.erlaube(exp);
        exp = ansicht.get();
        String woche = text(R.id.expPDFWocheWert).replace('/', '_');
        menu(R.id.export_action_save);
        datei(PREFIX + "_Woche_" + woche + ".csv");
    }

    /** Ein Sonntag beschliesst die Woche ab Montag: beim Öffnen, für eine neue Exportart, nach der Monats- und der Datumswahl */
    @Test
    public void sonntagGehoertZurWocheDavor() throws Exception {
        oeffne(true);
        jobAb(2025);
        // Opens the view directly on Sunday, 29 June 2025; setup() runs it up to resumed.
        exp = Robolectric.buildActivity(ExportActivity.class, new Intent().putExtra("anzeige_datum",
                new GregorianCalendar(2025, Calendar.JUNE, 29).getTimeInMillis())).setup().get();
        ShadowLooper.idleMainLooper();
        // The shown week is the one ending on that Sunday: Monday 23 to Sunday 29 June.
        woche(2025, Calendar.JUNE, 23);
        klicke(R.id.expPDFButtonStunden);
        monatOk();                                       // Juni: der 1. ist ein Sonntag
        waehle(1);
        // After the June month choice and a new export kind, the week is the one holding 1 June, a
        // Sunday: 26 May to 1 June.
        woche(2025, Calendar.MAY, 26);
        klicke(R.id.expPDFButtonStunden);
        monatOk();                                       // Mai: der 1. ist ein Donnerstag
        klicke(R.id.expPDFButtonWoche);
        // 1 May is a Thursday, so its week runs from Monday 28 April.
        woche(2025, Calendar.APRIL, 28);
        // The 15th is a Sunday, so choosing it gives the week from 9 June.
        wocheBeginn(2025, Calendar.JUNE, 15);
        woche(2025, Calendar.JUNE, 9);
    }

    /**
     * Opens the month picker and confirms without turning a wheel.
     */
    private void monatOk() {
        klicke(R.id.expPDFMonatWert);
        ok((AlertDialog) ShadowDialog.getLatestDialog());
    }

    /** wählt im Datumsdialog des Wochenbeginns einen Tag */
    private void wocheBeginn(int jahr, int monat, int tag) {
        klicke(R.id.expPDFWocheBeginn);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date directly; the view reads it when OK is clicked.
        d.updateDate(jahr, monat, tag);
        ok(d);
    }

    /** stellt ein Rad des Dialogs wie gedreht, so dass sein Listener meldet */
    private static void drehe(AlertDialog d, int picker, int wert) {
        // setValueInternal with true calls the wheel's change listener, which a plain setValue
        // would not.
        ReflectionHelpers.callInstanceMethod(d.findViewById(picker), "setValueInternal",
                ClassParameter.from(int.class, wert), ClassParameter.from(boolean.class, true));
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The view's work from the OK handler runs before the next assert.
        ShadowLooper.idleMainLooper();
    }

    private static void jobAb(int jahr) {
        // Job start on 1 January of that year, so dates chosen in that year lie within the job.
        Einstellungen.aktJob.set("start_datum", Einstellungen.datumsformat.format(new GregorianCalendar(jahr, 0, 1).getTime()));
    }

    /** gezeigt wird die Woche vom Montag bis zum Sonntag danach */
    private void woche(int jahr, int monat, int montag) {
        Calendar c = new GregorianCalendar(jahr, monat, montag);
        assertEquals(Einstellungen.datumsformat.format(c.getTime()), text(R.id.expPDFWocheBeginn));
        // The end label is the Monday plus 6 days.
        c.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(Einstellungen.datumsformat.format(c.getTime()), text(R.id.expPDFWocheEnde));
    }

    /** Job mit Einträgen und Mailadresse, dann Export aus dem Menü der Monatsansicht */
    private void oeffne(boolean erlaubt) throws Exception {
        // The permission is set before the view starts, so its check on opening sees it.
        if (erlaubt) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity monat = TestHilfe.einrichten().get();
        Calendar heute = Einstellungen.aktDatum;
        Calendar start = (Calendar) heute.clone();      // die angezeigte Woche liegt auch Anfang Januar im Job
        start.add(Calendar.MONTH, -1);
        // start_datum one month before today; schreibeJob then stores the job.
        Einstellungen.aktJob.set("start_datum", Einstellungen.datumsformat.format(start.getTime()));
        Einstellungen.aktJob.schreibeJob();
        Arbeitsmonat m = new Arbeitsmonat(Einstellungen.aktJob.getId(),
                heute.get(Calendar.YEAR), heute.get(Calendar.MONTH) + 1, true, true);
        // Shifts on the 1st and 2nd of the current month, so the month and week exports have
        // entries.
        TestHilfe.schicht(m, 1, 7 * 60, 16 * 60, 30);
        TestHilfe.schicht(m, 2, 8 * 60, 17 * 60, 45);
        Einstellungen.aktJob.set("email", "chef@bau.ch");
        Einstellungen.mPreferenzen.edit().putString("user", "Hans Müller").putString("name", "Bau-Süd").commit();
        ComponentName post = new ComponentName("de.post", "de.post.Senden");   // eine Mail-App ist da
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(post);
        // An activity that answers ACTION_SEND with the default category for any data type, as a
        // mail app would.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(post, filter);
        shadowOf(monat).clickMenuItem(R.id.action_export);
        // The view started by the menu click; exp must be an ExportActivity.
        ansicht = TestHilfe.folgende(monat);
        exp = ansicht.get();
        assertTrue(exp instanceof ExportActivity);
    }

    /** öffnet die Navigation über die Home-Schaltfläche und wählt einen Eintrag; sie schliesst sich */
    private void waehle(int position) {
        DrawerLayout drawer = (DrawerLayout) exp.findViewById(R.id.drawer_layout);
        // The home button opens the drawer; zeichne() lets it open before the checks.
        menu(android.R.id.home);
        zeichne();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Clicking an entry must also close the drawer.
        shadowOf((ListView) exp.findViewById(R.id.navigation_drawer)).performItemClick(position);
        zeichne();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** lässt die Animation der Navigation laufen und zeichnet ein Bild (Robolectric zeichnet selbst nicht) */
    private void zeichne() {
        // Runs the drawer animation for one second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = exp.getWindow().getDecorView();
        // The decor view must already have a size: createBitmap throws for a width or height of 0.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    private void menu(int id) {
        shadowOf(exp).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    private void klicke(int id) {
        exp.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) exp.findViewById(id)).getText().toString();
    }

    /** was der Chooser anbietet */
    private Intent gesendet() {
        // Each call takes the next started activity, so the mail and share intents are read in the
        // order they were sent.
        Intent chooser = shadowOf(exp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent sits inside the chooser and must carry a stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    private static File ordner() {
        return new File(Environment.getExternalStorageDirectory(), "Arbeitszeiterfassung");
    }

    private static String lies(String name) throws Exception {
        // ISO-8859-1 maps each byte to one character, so the bytes of a binary PDF survive and the
        // "%PDF" check works.
        return new String(Files.readAllBytes(datei(name).toPath()), "ISO-8859-1");
    }

    private static File datei(String name) {
        File f = new File(ordner(), name);
        // length() is 0 for a missing file, so a missing and an empty file both fail; the message
        // lists what the folder holds.
        assertTrue(name + " fehlt in " + Arrays.toString(ordner().list()), f.length() > 0);
        return f;
    }

    /** Woche 53 von 2016, dann das Jahr 2017 mit 52 Wochen: Anzeige und OK nennen die Woche 52 */
    @Test
    public void woche53InEinJahrMit52Wochen() throws Exception {
        oeffne(true);
        jobAb(2016);
        waehle(1);
        klicke(R.id.expPDFWocheWert);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Year 2016 first, then week 52 and 53 so the week wheel reports a change, and last the
        // year 2017, which must bring week 53 down to 52.
        for (int[] wahl : new int[][]{{R.id.picker_2, 2016}, {R.id.picker_1, 52}, {R.id.picker_1, 53}, {R.id.picker_2, 2017}}) {
            drehe(d, wahl[0], wahl[1]);
        }
        // The dialog's message must already show the corrected week before OK.
        assertEquals("52/2017", ((TextView) d.findViewById(R.id.picker_message)).getText().toString());
        ok(d);
        assertEquals("52/2017", text(R.id.expPDFWocheWert));
    }
}
