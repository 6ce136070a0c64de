/*
 * Robolectric tests for switching the active job: choosing, creating and deleting jobs in the job
 * picker on the month view, removing a deleted job's database rows, and cycling jobs with a double
 * tap or an upward swipe on the job box. The current job is the static Einstellungen.aktJob and
 * the data lives in Einstellungen.Datenbank, which eintrag and zeilen use directly. Each action
 * that leaves the month view is followed by TestHilfe.ueberMain, and the test goes on with the
 * activity it returns. zeigt then checks name, colour and monthly Ist hours, so jobs with
 * different entries can be told apart.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobwechsel: die Jobauswahl auf der Jobbox (wählen, neuer Job, löschen) und die Gesten Doppeltipp und Wischen. */
@RunWith(RobolectricTestRunner.class)
public class JobWechselTest {
    /**
     * Colour ints stored as a job's farbe setting; zeigt compares them with the background colour
     * of the job name, so the three values must differ.
     */
    private static final int GRUEN = -3610935, ORANGE = -13184, LILA = -3029783;

    @Before
    public void setUp() {
        // Runs before every test; each test below then builds its jobs from TestHilfe.einrichten()
        // onward.
        TestHilfe.frisch();
    }

    @Test
    public void jobsWaehlenAnlegenLoeschenUndPerDoppeltippWechseln() {
        Activity monat = TestHilfe.einrichten().get();
        // Renames and recolours the first job and stores it with schreibeJob, so the picker later
        // lists it as Alpha.
        Einstellungen.aktJob.set("name", "Alpha");
        Einstellungen.aktJob.set("farbe", GRUEN);
        Einstellungen.aktJob.schreibeJob();
        // Alpha gets 240 minutes (8:00 to 12:00) and Beta later 120, so the Ist value alone shows
        // which job's month is displayed.
        eintrag(240);
        // neuerJob leaves Beta as the current job, so the next eintrag books onto Beta.
        monat = neuerJob(monat, "Beta", ORANGE);
        eintrag(120);

        AlertDialog auswahl = auswahl(monat);
        assertEquals(Arrays.asList("Alpha", "Beta"), namen(auswahl));
        // Position 0 is Alpha because the picker lists the jobs in the order just asserted.
        shadowOf(auswahl.getListView()).performItemClick(0);
        monat = TestHilfe.ueberMain(monat);
        zeigt(monat, "Alpha", GRUEN, 240);

        // Gamma has no entries, so its month shows 0 minutes.
        monat = neuerJob(monat, "Gamma", LILA);
        zeigt(monat, "Gamma", LILA, 0);
        auswahl = auswahl(monat);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), namen(auswahl));
        ListView liste = auswahl.getListView();
        // Calls the long-click listener directly with a null view; position 2 is Gamma, the
        // current job.
        liste.getOnItemLongClickListener().onItemLongClick(liste, null, 2, 2);
        AlertDialog frage = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(monat.getString(R.string.jobauswahl_frage_delete),
                ((TextView) frage.findViewById(android.R.id.message)).getText().toString());
        // The question alone deletes nothing: all three jobs are still rows in arbeitsplatz until
        // the positive button is pressed.
        assertEquals(3, DatabaseUtils.queryNumEntries(Einstellungen.Datenbank, "arbeitsplatz"));
        frage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        monat = TestHilfe.ueberMain(monat);
        // After the current job is deleted, Alpha, the first remaining job, becomes current with
        // its 240 minutes.
        zeigt(monat, "Alpha", GRUEN, 240);
        assertEquals(Arrays.asList("Alpha", "Beta"), namen(auswahl(monat)));

        // A double tap moves from Alpha to the next job in the list, Beta.
        tippe(monat.findViewById(R.id.boxMonatJob), 2);
        monat = TestHilfe.ueberMain(monat);
        zeigt(monat, "Beta", ORANGE, 120);
    }

    @Test
    public void loeschenEntferntNurDieZeilenDesJobs() {
        TestHilfe.einrichten();
        Arbeitsplatz a = Einstellungen.aktJob;
        // A second job built with -1; its id differs from a's, which lets zeilen count each job's
        // rows separately.
        Arbeitsplatz b = new Arbeitsplatz(Einstellungen.Datenbank, -1);
        for (Arbeitsplatz job : new Arbeitsplatz[]{a, b}) {
            // eintrag books onto Einstellungen.aktJob, so it is switched to each job before its
            // 60-minute shift and its Lager location are added.
            Einstellungen.aktJob = job;
            eintrag(60);
            new Einsatzorte(Einstellungen.Datenbank, job.getId()).addEinsatzort("Lager");
        }
        long[] vorB = zeilen(b.getId());
        // Every count for b must be positive, so unchanged counts after the delete prove b's rows
        // survived rather than never existed.
        for (long n : vorB) assertTrue(n > 0);

        a.delete();

        // new long[5] is five zeros: a has no row left in any of the five tables zeilen counts.
        assertArrayEquals(new long[5], zeilen(a.getId()));
        assertArrayEquals(vorB, zeilen(b.getId()));
        // Index 2 is b's day count; the whole tag table now equals it, so a's days were removed,
        // not just left without their month.
        assertEquals(vorB[2], DatabaseUtils.queryNumEntries(Einstellungen.Datenbank, "tag"));
    }

    @Test
    public void gestenWechselnRingsumUndMitEinemJobNicht() {
        Activity monat = TestHilfe.einrichten().get();
        long erster = Einstellungen.aktJob.getId();
        // With a single job a double tap starts no activity, does not finish the view and keeps
        // the same job.
        tippe(monat.findViewById(R.id.boxMonatJob), 2);
        assertNull(shadowOf(monat).getNextStartedActivity());
        assertFalse(monat.isFinishing());
        assertEquals(erster, Einstellungen.aktJob.getId());

        new Arbeitsplatz(Einstellungen.Datenbank, -1);
        // Two more jobs make three; letzter is the last one created.
        long letzter = new Arbeitsplatz(Einstellungen.Datenbank, -1).getId();
        // A fresh start still opens on the first job.
        monat = TestHilfe.starte().get();
        assertEquals(erster, Einstellungen.aktJob.getId());
        // Monatsansicht: vom ersten nach oben gewischt ist der letzte dran
        wische(monat.findViewById(R.id.boxMonatJob));
        monat = TestHilfe.ueberMain(monat);
        assertEquals(letzter, Einstellungen.aktJob.getId());
        // Tagesansicht: Doppeltipp auf dem letzten führt zum ersten
        shadowOf((ListView) monat.findViewById(R.id.listeMonat)).performItemClick(0);
        // TestHilfe.folgende yields the activity started by the row click, which must be the day
        // view.
        Activity tag = TestHilfe.folgende(monat).get();
        assertTrue(tag instanceof ArbeitstagActivity);
        tippe(tag.findViewById(R.id.boxTagJob), 2);
        // Only Einstellungen.aktJob is checked afterwards, so the returned activity is not kept.
        TestHilfe.ueberMain(tag);
        assertEquals(erster, Einstellungen.aktJob.getId());
    }

    /** tippt mal-mal kurz auf die Box (zweimal ist ein Doppeltipp) und wartet, bis ein einzelner Tipp bestätigt ist */
    private static void tippe(View box, int mal) {
        // Taps start 100 ms apart and each lasts 50 ms; for mal = 2 the downs are at t and t+100
        // and the ups at t+50 and t+150.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < mal; i++, t += 100) {
            box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // Advancing the main looper by a full second lets callbacks the taps schedule with a delay
        // run before the caller checks the result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** wischt schnell von unten nach oben über die Box */
    private static void wische(View box) {
        long t = SystemClock.uptimeMillis();
        // Down at y=300, move to 150 after 20 ms, up at 0 after 40 ms: 300 pixels upward in 40 ms.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, 150, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /** ein Tipp auf die Jobbox öffnet die Jobauswahl */
    private static AlertDialog auswahl(Activity monat) {
        tippe(monat.findViewById(R.id.boxMonatJob), 1);
        // The picker is a DialogFragment tagged JobAuswahl; its AlertDialog holds the job list and
        // the buttons.
        DialogFragment f = (DialogFragment) monat.getFragmentManager().findFragmentByTag("JobAuswahl");
        return (AlertDialog) f.getDialog();
    }

    private static List<String> namen(AlertDialog auswahl) {
        List<String> namen = new ArrayList<>();
        for (int i = 0; i < auswahl.getListView().getCount(); i++)
            namen.add(auswahl.getListView().getItemAtPosition(i).toString());
        return namen;
    }

    /** "Neuer Job": die Einrichtung zeigt nur den Job, Name und Farbe werden gewählt, dann folgt die Monatsansicht */
    private static Activity neuerJob(Activity monat, String name, int farbe) {
        // The picker's positive button starts creating a new job.
        auswahl(monat).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The button's activity starts the setup in turn, so folgende is applied twice to reach
        // the setup activity.
        ActivityController<? extends Activity> setup = TestHilfe.folgende(TestHilfe.folgende(monat).get());
        PreferenceFragment f = (PreferenceFragment) setup.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertNull(f.findPreference("anzeige_view"));
        EditTextPreference n = (EditTextPreference) f.findPreference("name");
        // Calls the name's change listener as a user edit would and stores the text only if the
        // listener accepts it.
        if (n.getOnPreferenceChangeListener().onPreferenceChange(n, name)) n.setText(name);
        ListPreference c = (ListPreference) f.findPreference("farbe");
        // ListPreference values are strings, so the colour int is passed as decimal text.
        if (c.getOnPreferenceChangeListener().onPreferenceChange(c, String.valueOf(farbe))) c.setValue(String.valueOf(farbe));
        // Leaves the setup and continues with the month view that TestHilfe.verlasse returns.
        return TestHilfe.verlasse(setup);
    }

    private static void zeigt(Activity monat, String name, int farbe, int istMinuten) {
        TextView job = monat.findViewById(R.id.textJobName);
        assertEquals(name, job.getText().toString());
        assertEquals(farbe, ((ColorDrawable) job.getBackground()).getColor());
        // The expected Ist text is formatted by Uhrzeit.getStundenString(true), so the check
        // follows the app's hour format instead of a fixed string.
        assertEquals(new Uhrzeit(istMinuten).getStundenString(true),
                ((TextView) monat.findViewById(R.id.wertMonatIst)).getText().toString());
    }

    /** trägt am Ersten des laufenden Monats eine Schicht ab 8 Uhr ein */
    private static void eintrag(int minuten) {
        // Calendar months count from 0, Arbeitsmonat from 1, hence the +1.
        Calendar heute = Calendar.getInstance();
        // Shift on day 1 from 480 minutes (8:00) to 480 + minuten with no pause; eintrag(240)
        // gives 8:00 to 12:00.
        TestHilfe.schicht(new Arbeitsmonat(Einstellungen.aktJob.getId(), heute.get(Calendar.YEAR),
                heute.get(Calendar.MONTH) + 1, true, true), 1, 480, 480 + minuten, 0);
    }

    /** Zeilen des Jobs: arbeitsplatz, monat, tag, zeitzusatz, einsatzort */
    private static long[] zeilen(long job) {
        // The job id is bound as a query argument for each of the five counts.
        String[] id = {String.valueOf(job)};
        // tag rows are counted through their month, since only monat carries the arbeitsplatz
        // column here.
        return new long[]{
                DatabaseUtils.queryNumEntries(Einstellungen.Datenbank, "arbeitsplatz", "id=?", id),
                DatabaseUtils.queryNumEntries(Einstellungen.Datenbank, "monat", "arbeitsplatz=?", id),
                DatabaseUtils.queryNumEntries(Einstellungen.Datenbank, "tag",
                        "monat in (select id from monat where arbeitsplatz=?)", id),
                DatabaseUtils.queryNumEntries(Einstellungen.Datenbank, "zeitzusatz", "arbeitsplatz=?", id),
                DatabaseUtils.queryNumEntries(Einstellungen.Datenbank, "einsatzort", "arbeitsplatz=?", id)};
    }
}
