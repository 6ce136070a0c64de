/*
 * Drives the settings screen reached from the month view's menu through Robolectric and checks
 * what each change does to summaries, the stored month soll, the current job and the month view.
 * oeffne clicks the menu item and returns the next activity, and fragment takes its
 * PreferenceFragment. setze and dialog change values the way the UI would. After each change,
 * warte lets the background work and its callbacks finish, so the database and summaries are read
 * only once everything has settled. Some tests leave the settings or restart the app to check that
 * changes persist.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Einstellungen aus dem Menü der Monatsansicht: Job und Allgemeines bearbeiten, verlassen, neu starten. */
@RunWith(RobolectricTestRunner.class)
public class EinstellungenTest {

    @Before
    public void setUp() {
        TestHilfe.frisch();
    }

    @Test
    public void jobUndAllgemeinesBearbeiten() {
        Activity monat = TestHilfe.einrichten().get();
        // Before any change the difference row is hidden; switching on anzeige_r_dif later makes
        // it visible (see pruefeMonat).
        assertEquals(View.GONE, seite(monat).findViewById(R.id.zeileDifferenzMonat).getVisibility());
        ActivityController<? extends Activity> c = oeffne(monat);
        PreferenceFragment f = fragment(c);
        setze(f, "name", "Bäckerei Korn");
        // The name summary ends with two line breaks followed by the name.
        assertTrue(summary(f, "name").endsWith("\n\nBäckerei Korn"));
        setze(f, "soll_h", "40");
        assertEquals("40.00 h", summary(f, "soll_h"));
        // The listener rejects "abc": a toast appears and the summary keeps 40.00 h, because setze
        // stores only accepted values.
        setze(f, "soll_h", "abc");
        assertEquals(text(R.string.err_stundenformat), ShadowToast.getTextOfLatestToast());
        assertEquals("40.00 h", summary(f, "soll_h"));
        // "38:30" is read as hours:minutes, 38.5 h.
        setze(f, "soll_h", "38:30");
        assertEquals("38.50 h", summary(f, "soll_h"));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        start.set(Calendar.DAY_OF_MONTH, 1);
        // Sets the start date to the first of the previous month.
        dialog(f, "start_datum", DatePicker.class, p -> p.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1));
        assertEquals(Einstellungen.datumsformat.format(start.getTime()), summary(f, "start_datum"));
        dialog(f, "von_1", TimePicker.class, p -> { p.setHour(7); p.setMinute(15); });
        dialog(f, "bis_1", TimePicker.class, p -> { p.setHour(16); p.setMinute(0); });
        assertEquals("7:15", summary(f, "von_1"));
        assertEquals("16:00", summary(f, "bis_1"));
        // 0:45 is 0.75 h.
        setze(f, "pause", "0:45");
        assertEquals("0.75 h", summary(f, "pause"));
        // Model "0" is the flat monthly soll, which also renames the soll_h title to the monthly
        // one.
        setze(f, "soll_woche", "0");
        assertEquals(text(R.string.pref_summery_soll_modell_M_pauschal), summary(f, "soll_woche"));
        assertEquals(text(R.string.pref_titel_arbeitsplatz_soll_Monat), f.findPreference("soll_h").getTitle());
        setze(f, "wirkung_krank", "-1");
        assertEquals(text(R.string.pref_sum_wirkung_minus_tage), summary(f, "wirkung_krank"));
        setze(f, "opt_spesen", true);
        setze(f, "anzeige_r_dif", true);

        // Leaving the settings returns to the month view, which must show the new values at once;
        // the restart then shows that they were stored.
        pruefeMonat(TestHilfe.verlasse(c));
        TestHilfe.frisch();                       // nächster Start
        monat = TestHilfe.starte().get();
        pruefeMonat(monat);
        f = fragment(oeffne(monat));
        assertEquals("7:15", summary(f, "von_1"));
        assertEquals("0.75 h", summary(f, "pause"));
        assertEquals(text(R.string.pref_sum_wirkung_minus_tage), summary(f, "wirkung_krank"));
        assertTrue(((TwoStatePreference) f.findPreference("opt_spesen")).isChecked());
    }

    /** ein anderes Sollmodell rechnet das gespeicherte Soll der Monate neu */
    @Test
    public void sollmodellBerechnetMonateNeu() {
        Calendar heute = Calendar.getInstance();
        PreferenceFragment f = fragment(oeffne(TestHilfe.einrichten().get()));
        setze(f, "soll_h", "40");
        // 40 h per week is 2400 minutes, prorated over days / 7.
        assertEquals(Math.round(2400f * heute.getActualMaximum(Calendar.DAY_OF_MONTH) / 7), soll(heute));
        setze(f, "soll_woche", "0");
        // The flat model stores the 2400 minutes itself as the month's soll.
        assertEquals(2400, soll(heute));
        // For model "3" the test expects 400 minutes (2400 / 6) for each day that is not a Sunday.
        setze(f, "soll_woche", "3");
        int werktage = 0;
        for (int d = 1; d <= heute.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            // Changing the day of heute does not affect soll, which uses only the year and month.
            heute.set(Calendar.DAY_OF_MONTH, d);
            if (heute.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) werktage++;
        }
        assertEquals(400 * werktage, soll(heute));
    }

    /** ein Enddatum vor dem Beginn fällt weg, eines danach bleibt, auch im Datumsformat der Sprache */
    @Test
    public void enddatumVorBeginnFaelltWeg() {
        ActivityController<? extends Activity> c = oeffne(TestHilfe.einrichten().get());
        PreferenceFragment f = fragment(c);
        Calendar tag = Calendar.getInstance();
        tag.setTime(Einstellungen.aktJob.getStartDatum());
        // Three days before the start, so this end date is rejected and the job keeps no end.
        tag.add(Calendar.DAY_OF_MONTH, -3);
        setze(f, "is_ende", true);
        setze(f, "end_datum", Einstellungen.datumsformat.format(tag.getTime()));
        assertFalse(Einstellungen.aktJob.isEnde());
        assertEquals(text(R.string.pref_sum_arbeitsplatz_noende), summary(f, "end_datum"));
        // Now 17 days after the start, so this end date is kept.
        tag.add(Calendar.DAY_OF_MONTH, 20);
        String ende = Einstellungen.datumsformat.format(tag.getTime());
        setze(f, "end_datum", ende);
        assertEquals(text(R.string.pref_sum_arbeitsplatz_ende) + ": " + ende, summary(f, "end_datum"));
        tag.add(Calendar.DAY_OF_MONTH, 1);        // im Datumsformat der Sprache eingegeben
        // Entered in the locale's default date format; it must be stored as the same day.
        setze(f, "end_datum", java.text.DateFormat.getDateInstance().format(tag.getTime()));
        ende = Einstellungen.datumsformat.format(tag.getTime());
        TestHilfe.verlasse(c);
        assertTrue(Einstellungen.aktJob.isEnde());
        assertEquals(ende, Einstellungen.datumsformat.format(Einstellungen.aktJob.getEndDatum()));
    }

    /** die Wirkung der Kompensation gilt Kompensationstagen, nicht leeren Tagen und nicht einem neuen Job */
    @Test
    public void wirkungGiltNurIhremZusatz() {
        ActivityController<? extends Activity> c = oeffne(TestHilfe.einrichten().get());
        Calendar heute = Calendar.getInstance();
        int tage = heute.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Setting a day deduction for compensation leaves the soll unchanged while no day is
        // marked as compensation.
        setze(fragment(c), "wirkung_kompensation", "-1");
        assertEquals(Math.round(2550f * tage / 7), soll(heute));
        Arbeitsmonat m = new Arbeitsmonat(Einstellungen.aktJob.getId(), heute.get(Calendar.YEAR),
                heute.get(Calendar.MONTH) + 1, true, false);
        // Marking day 2 as compensation removes one day from the proration.
        ContentValues tag = m.getArbeitstag(2);
        tag.put("zusatz_1", Einstellungen.KOMPENSATION);
        m.updateTag(tag);
        assertEquals(Math.round(2550f * (tage - 1) / 7), soll(heute));

        Activity monat = TestHilfe.verlasse(c);             // "neuer Job" in der Jobauswahl
        // The dialog's positive button creates a new job; two activities follow before its
        // settings screen, where the compensation effect must be back to none.
        JobAuswahl.newInstance().show(monat.getFragmentManager(), "JobAuswahl");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragment f = fragment(TestHilfe.folgende(TestHilfe.folgende(monat).get()));
        assertEquals(text(R.string.pref_sum_wirkung_keine), summary(f, "wirkung_kompensation"));
        assertEquals(0, Einstellungen.aktJob.getZusatz_Wirkung(Einstellungen.KOMPENSATION));
    }

    /** ohne Zeile in der Tabelle einstellungen öffnet sich die Ansicht mit den Werten des Jobs */
    @Test
    public void ohneEinstellungenZeile() {
        Activity monat = TestHilfe.einrichten().get();
        // With the settings row deleted, the settings screen must still open and show the job's
        // name.
        Einstellungen.Datenbank.delete("einstellungen", null, null);
        PreferenceFragment f = fragment(oeffne(monat));
        assertTrue(summary(f, "name").endsWith("\n\n" + Einstellungen.aktJob.getString("name")));
    }

    /**
     * Values set in jobUndAllgemeinesBearbeiten, checked both right after leaving and after a
     * restart.
     */
    private static void pruefeMonat(Activity monat) {
        View s = seite(monat);
        assertEquals("Bäckerei Korn", ((TextView) s.findViewById(R.id.textJobName)).getText().toString());
        assertEquals("38.50 h", ((TextView) s.findViewById(R.id.wertMonatSoll)).getText().toString());
        assertEquals(View.VISIBLE, s.findViewById(R.id.zeileDifferenzMonat).getVisibility());
    }

    /** das gespeicherte Soll des Monats */
    private static int soll(Calendar monat) {
        // A fresh Arbeitsmonat for the year and 1-based month, so the value is the one read from
        // the database.
        return new Arbeitsmonat(Einstellungen.aktJob.getId(), monat.get(Calendar.YEAR),
                monat.get(Calendar.MONTH) + 1, false, false).getSoll();
    }

    private static String text(int id) {
        return Einstellungen.res.getString(id);
    }

    private static ActivityController<? extends Activity> oeffne(Activity monat) {
        // The settings menu item starts the settings activity, and folgende returns the controller
        // of that next activity.
        shadowOf(monat).clickMenuItem(R.id.action_settings);
        return TestHilfe.folgende(monat);
    }

    private static PreferenceFragment fragment(ActivityController<? extends Activity> c) {
        return (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** wie der Dialog bei OK: erst der Listener, dann der Wert; Schalter werden angetippt */
    private static void setze(PreferenceFragment f, String key, Object wert) {
        Preference p = f.findPreference(key);
        if (p instanceof TwoStatePreference) {
            // A switch is clicked only when its state differs, so passing the current value
            // changes nothing.
            if (((TwoStatePreference) p).isChecked() != (Boolean) wert) p.performClick(f.getPreferenceScreen());
        } else if (p.getOnPreferenceChangeListener().onPreferenceChange(p, wert)) {
            if (p instanceof EditTextPreference) ((EditTextPreference) p).setText((String) wert);
            else if (p instanceof ListPreference) ((ListPreference) p).setValue((String) wert);
        }
        warte();
    }

    /** öffnet den Dialog der Einstellung, stellt den Picker ein und drückt OK */
    private static <T extends View> void dialog(PreferenceFragment f, String key, Class<T> art, Consumer<T> wahl) {
        DialogPreference p = (DialogPreference) f.findPreference(key);
        p.performClick(f.getPreferenceScreen());
        // The looper has to run so the dialog exists before its picker is searched.
        ShadowLooper.idleMainLooper();
        wahl.accept(finde(p.getDialog().getWindow().getDecorView(), art));
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        warte();
    }

    private static <T extends View> T finde(View v, Class<T> art) {
        // Depth-first search that returns the first view of the class, or null if none is found.
        if (art.isInstance(v)) return art.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = finde(((ViewGroup) v).getChildAt(i), art);
            if (t != null) return t;
        }
        return null;
    }

    private static String summary(PreferenceFragment f, String key) {
        // String.valueOf turns a missing summary into "null" instead of throwing.
        return String.valueOf(f.findPreference(key).getSummary());
    }

    /** wartet auf die EinstellungenTasks (AsyncTask, nacheinander) und ihre Rückmeldung */
    private static void warte() {
        // Idling first lets pending tasks get queued on the executor.
        ShadowLooper.idleMainLooper();
        FutureTask<Void> leer = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so this empty task finishes only after every
        // task queued before it, and get blocks until then.
        AsyncTask.SERIAL_EXECUTOR.execute(leer);
        try {
            leer.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Idling again delivers the tasks' results posted back to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** die Seite des laufenden Monats in der Monatsansicht */
    private static View seite(Activity monat) {
        // The page title is the month name and year in the default locale; fragments without a
        // view are skipped, and AssertionError is thrown if no page matches.
        String titel = new SimpleDateFormat("MMMM yyyy").format(Calendar.getInstance().getTime());
        for (Fragment fr : monat.getFragmentManager().getFragments()) {
            TextView t = fr.getView() == null ? null : fr.getView().findViewById(R.id.textMonat);
            if (t != null && titel.equals(t.getText().toString())) return fr.getView();
        }
        throw new AssertionError("keine Seite " + titel);
    }
}
