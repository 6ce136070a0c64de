/*
 * Builds SQLite databases in the layout of older schema versions straight on disk, then starts the
 * app and checks that the database, the current job and the month view still hold the old data.
 * starteMitAlterDb derives an old layout from the current R.array.dbCreate statements by cutting
 * columns or tables. It fills one job, one settings row, one month and one day row per day, writes
 * matching preferences and checks the month view. spalten turns the table layout into one sorted
 * string, so a fresh install and an upgraded version 2 database can be compared. vorher fixes
 * start and tage for the current month, and both the inserted rows and the assertions use them.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Eine Datenbank einer älteren Version wird beim Start der App auf Version 11 gebracht. */
@RunWith(RobolectricTestRunner.class)
public class DatenbankUpgradeTest {

    private Context context;
    private long start;   // der Job beginnt am Ersten des laufenden Monats
    /**
     * Number of days in the current month (for example 30 in April); one day row is inserted per
     * day, so row counts are compared against it.
     */
    private int tage;

    @Before
    public void vorher() {
        TestHilfe.frisch();
        context = RuntimeEnvironment.getApplication();
        Calendar cal = Calendar.getInstance();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
        // Calendar.set with six fields keeps the milliseconds from getInstance, so they are
        // cleared here to make start an exact midnight value that can be compared with stored
        // dates.
        cal.set(Calendar.MILLISECOND, 0);
        start = cal.getTimeInMillis();
        tage = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Version 10 (ohne end_datum): Monatsansicht mit demselben Job, denselben Tagen und Saldo, offenes Ende */
    @Test
    public void version10StartetMitJobTagenUndSaldo() {
        starteMitAlterDb(10, 1723);
        SQLiteDatabase db = Einstellungen.Datenbank;
        // The version 10 layout has no end_datum column; the test expects it to hold the job's
        // start date after the upgrade while isEnde still reports no end.
        assertEquals(start, DatabaseUtils.longForQuery(db, "select end_datum from arbeitsplatz where id=1", null));
        assertFalse(Einstellungen.aktJob.isEnde());
        // Every inserted day (8:00 start, 60 minutes pause) must survive the upgrade.
        assertEquals(tage, DatabaseUtils.queryNumEntries(db, "tag", "von_1=480 and pause=60"));
    }

    /** Version 6 (vor Zeitzusätzen, Einsatzorten, 3. Schicht): wie oben, der Job erhält seine 16 Abwesenheiten */
    @Test
    public void version6StartetMitJobUndErhaeltZeitzusaetze() {
        // The version 6 layout is built without the zeitzusatz table, so all 16 absences of job 1
        // must be created during the upgrade, named from the app's string resources.
        starteMitAlterDb(6, 1400);
        SQLiteDatabase db = Einstellungen.Datenbank;
        assertEquals(16, DatabaseUtils.queryNumEntries(db, "zeitzusatz", "arbeitsplatz=1"));
        assertEquals(context.getString(R.string.arztbesuch), Einstellungen.aktJob.getZusatz_Name(Einstellungen.ARZTBESUCH));
        assertEquals(tage, DatabaseUtils.queryNumEntries(db, "tag", "von_1=480 and pause=60"));
    }

    /** Neuinstallation und eine aufgerüstete Datenbank der Version 2 (Stunden als float) haben dieselben Spalten */
    @Test
    public void neuUndAufgeruestetHabenDieselbenSpalten() {
        // A fresh install captures the current layout; the database is then closed and deleted,
        // and the assertion confirms the file existed, so the next open starts empty.
        new Einstellungen(context);
        String neu = spalten(Einstellungen.Datenbank);
        Einstellungen.Datenbank.close();
        assertTrue(context.deleteDatabase(context.getString(R.string.dbName)));

        // Hand-written version 2 layout in which soll_h, startsaldo and the month's hours are
        // float hours.
        SQLiteDatabase db = oeffne();
        db.execSQL("CREATE TABLE arbeitsplatz (id integer  primary key autoincrement, name varchar(40), email varchar(128),"
                + " start_datum long not null, soll_h float not null, startsaldo float not null, von_1 int not null,"
                + " bis_1 int not null, von_2 int not null, bis_2 int not null, pause int not null,"
                + " pause_basis int not null, runden int not null);");
        db.execSQL("CREATE TABLE monat (id integer primary key autoincrement, arbeitsplatz integer, jahr int, monat int,"
                + " soll_h float, ist_h float, saldo_h float);");
        db.execSQL("CREATE TABLE tag (id integer primary key autoincrement, monat integer, tag int, von_1 int, bis_1 int,"
                + " von_2 int, bis_2 int, pause int, zusatz_1 int, zusatz_2 int);");
        db.execSQL("INSERT INTO arbeitsplatz (name, start_datum, soll_h, startsaldo, von_1, bis_1, von_2, bis_2, pause,"
                + " pause_basis, runden) VALUES ('Alt', ?, 42.5, 2.25, 480, 720, 780, 1020, 60, 15, 1)", new Object[]{start});
        db.execSQL("INSERT INTO monat (arbeitsplatz, jahr, monat, soll_h, ist_h, saldo_h) VALUES (1, 2015, 3, 180, 183.5, 3.5)");
        db.setVersion(2);
        db.close();
        // jobid names row 1, the only job inserted here.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("jobid", 1).commit();

        new Einstellungen(context);
        // Equal strings mean the upgrade left every table with the same column names, types,
        // not-null flags and primary keys as the create statements.
        assertEquals(neu, spalten(Einstellungen.Datenbank));
        // vor Version 5 waren es Stunden (float), jetzt Minuten
        assertEquals(2550, Einstellungen.aktJob.getSollstunden());
        assertEquals(135, Einstellungen.aktJob.getStartsaldo());
        assertEquals(210, DatabaseUtils.longForQuery(Einstellungen.Datenbank, "select saldo_h from monat", null));
    }

    /** legt die Datenbank der Version an, wie die alte App sie hinterließ, startet die App und prüft die Monatsansicht */
    private void starteMitAlterDb(int version, int appVersion) {
        // The file is opened directly, so the version has to be set by hand at the end.
        SQLiteDatabase db = oeffne();
        for (String sql : context.getResources().getStringArray(R.array.dbCreate)) {
            // INSERT statements are skipped, so only the tables are created and the rows below are
            // the only data.
            if (sql.startsWith("INSERT")) continue;
            if (version == 10) {
                // For version 10 only the end_datum column is dropped, which relies on the
                // statements containing exactly ", end_datum long".
                db.execSQL(sql.replace(", end_datum long", ""));
            } else if (!sql.contains("zeitzusatz") && !sql.contains("einsatzort")) {
                // vor toVersion7/8: ohne 3. Schicht, Einsatzorte, Module, Mailtext, Kürzel ...
                int ab = sql.indexOf(sql.contains("einstellungen") ? ", w_kurz" : ", von_3");
                db.execSQL(ab < 0 ? sql : sql.substring(0, ab) + ");");
            }
        }
        ContentValues job = new ContentValues();
        job.put("name", "Bergbahn AG");
        job.put("email", "chef@bergbahn.ch");
        job.put("start_datum", start);
        // Values in minutes: soll 9600 = 160 h, start saldo 600 = 10 h, working time 480 to 1020
        // (8:00 to 17:00) with 60 minutes pause.
        job.put("soll_h", 9600);
        job.put("startsaldo", 600);
        job.put("von_1", 480);
        job.put("bis_1", 1020);
        job.put("von_2", 0);
        job.put("bis_2", 0);
        job.put("pause", 60);
        job.put("pause_basis", 1);
        job.put("runden", 1);
        job.put("farbe", context.getResources().getColor(R.color.kopzeile_0));
        // With the flat monthly model the month view is expected to show 9600 itself as soll.
        job.put("soll_woche", Einstellungen.Soll_Monat_pauschal);
        // module is written only for the version 10 layout.
        if (version == 10) job.put("module", 0x21);
        // The first row id must be 1, because the month row, the settings row and the jobid
        // preference all refer to job 1.
        assertEquals(1, db.insert("arbeitsplatz", null, job));
        ContentValues werte = new ContentValues();
        werte.put("id", 1);
        werte.put("arbeitsplatz", 1);
        werte.put("user", "Hugo");
        werte.put("view", 1);
        werte.put("anzeige_dezimal", 1);
        werte.put("anzeige_l_kopf", 0);
        werte.put("anzeige_r_kopf", 27);
        werte.put("version", appVersion);
        db.insert("einstellungen", null, werte);
        // Each day is 1020 − 480 − 60 = 480 minutes; with 30 days ist is 14400 and saldo 14400 −
        // 9600 + 600 = 5400.
        int ist = 480 * tage;
        Calendar cal = Calendar.getInstance();
        werte = new ContentValues();
        werte.put("arbeitsplatz", 1);
        werte.put("jahr", cal.get(Calendar.YEAR));
        // Calendar months start at 0, while the monat column counts from 1.
        werte.put("monat", cal.get(Calendar.MONTH) + 1);
        werte.put("soll_h", 9600);
        werte.put("ist_h", ist);
        werte.put("saldo_h", ist - 9600 + 600);
        werte.put("auszahlung_ue", 0);
        long monatId = db.insert("monat", null, werte);
        for (int tag = 1; tag <= tage; tag++) {
            werte = new ContentValues();
            werte.put("monat", monatId);
            werte.put("tag", tag);
            werte.put("von_1", 480);
            werte.put("bis_1", 1020);
            werte.put("von_2", 0);
            werte.put("bis_2", 0);
            werte.put("pause", 60);
            werte.put("zusatz_1", Einstellungen.ARBEITSZEIT);
            werte.put("zusatz_2", Einstellungen.KEINESCHICHT);
            werte.put("bemerkung", "");
            db.insert("tag", null, werte);
        }
        // Stores the old version as SQLite's user_version, so the app finds a database of that
        // version.
        db.setVersion(version);
        db.close();
        // was die alte App in den Preferenzen hielt (Stunden seit stunden2Minuten als int)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("jobid", 1).putString("anzeige_view", "1").putInt("version", appVersion)
                .putString("name", "Bergbahn AG").putInt("soll_h", 9600).putInt("startsaldo", 600)
                .putString("user", "Hugo").putString("w_kurz", "").putString("w_trenner", "").commit();

        // Starting the app must open MonatActivity, whose texts are compared with the inserted
        // values formatted by Uhrzeit the same way.
        Activity monat = TestHilfe.starte().get();
        assertTrue(monat instanceof MonatActivity);
        assertEquals("Bergbahn AG", text(monat, R.id.textJobName));
        assertEquals(new Uhrzeit(ist).getStundenString(true), text(monat, R.id.wertMonatIst));
        assertEquals(new Uhrzeit(9600).getStundenString(true), text(monat, R.id.wertMonatSoll));
        assertEquals(new Uhrzeit(ist - 9600 + 600).getStundenString(true), text(monat, R.id.wertMonatSaldo));
    }

    private SQLiteDatabase oeffne() {
        File datei = context.getDatabasePath(context.getString(R.string.dbName));
        // The databases directory may not exist yet in a fresh test environment, and
        // openOrCreateDatabase needs it.
        datei.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(datei, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Tabellen mit ihren Spalten (Name, Typ, not null, Primärschlüssel), sortiert */
    private static String spalten(SQLiteDatabase db) {
        // A TreeSet sorts the entries, so columns added later by ALTER TABLE compare equal to the
        // same columns in a CREATE statement.
        TreeSet<String> alle = new TreeSet<>();
        Cursor tabellen = db.rawQuery("select name from sqlite_master where type='table'"
                + " and name not like 'sqlite%' and name <> 'android_metadata'", null);
        while (tabellen.moveToNext()) {
            Cursor info = db.rawQuery("PRAGMA table_info(" + tabellen.getString(0) + ")", null);
            while (info.moveToNext()) {
                // table_info columns are 1 name, 2 type, 3 notnull, 5 pk; the type is lowercased
                // so "INTEGER" and "integer" match, giving lines like "arbeitsplatz.id integer
                // pk".
                alle.add(tabellen.getString(0) + "." + info.getString(1) + " " + info.getString(2).toLowerCase()
                        + (info.getInt(3) == 1 ? " not null" : "") + (info.getInt(5) > 0 ? " pk" : ""));
            }
            info.close();
        }
        tabellen.close();
        return String.join("\n", alle);
    }
}
