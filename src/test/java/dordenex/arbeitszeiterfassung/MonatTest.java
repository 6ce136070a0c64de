/*
 * Robolectric tests of the month view: header values, day rows, paging to earlier months, opening
 * a day, payouts, the job box, the menu and the old month picker. jobSeit configures a job with a
 * start date some months back, a monthly target of 6000 minutes (100 h) and a start balance, and
 * TestHilfe.schicht adds shifts. neuStart then opens a new month view. Because each month's
 * balance is carried into the next, the expected values are traced from the job start onward.
 * Stored shifts and payouts are still shown after neuStart, which the payout test checks.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Monatsansicht: Zeilen und Kopf, Vormonat, Tag öffnen, Auszahlung, Job-Box und Menü. */
@RunWith(RobolectricTestRunner.class)
public class MonatTest {

    /**
     * Taken once per test instance; day, month and expected titles are all derived from it.
     */
    private final Calendar heute = Calendar.getInstance();

    @Before
    public void frisch() {
        TestHilfe.frisch();
    }

    /** erster Start, dann wie die Einstellungen: Beginn vor monate Monaten, 100 h im Monat, Startsaldo in Minuten */
    private void jobSeit(int monate, String startsaldo) {
        // The first-start activity is torn down so that the settings written below are read by the
        // activity neuStart creates later.
        TestHilfe.einrichten().pause().stop().destroy();
        Calendar start = Calendar.getInstance();
        // The job starts on the first of the month monate months back, so those months count in
        // full; monate = 2 gives two past months with a 100 h target each.
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.add(Calendar.MONTH, -monate);
        Einstellungen.aktJob.set("start_datum", Einstellungen.datumsformat.format(start.getTime()));
        // No weekly target; only soll_h (6000 minutes = 100 h) sets the monthly target shown as
        // 100.00 h.
        Einstellungen.aktJob.set("soll_woche", "0");
        Einstellungen.aktJob.set("soll_h", "6000");
        Einstellungen.aktJob.set("startsaldo", startsaldo);
        Einstellungen.aktJob.schreibeJob();
    }

    /** heute 8:00-17:00, 1 h Pause */
    private void heute8h() {
        // 480 to 1020 minutes is 8:00 to 17:00; minus the 60-minute pause that is 8 h net.
        TestHilfe.schicht(new Arbeitsmonat(Einstellungen.aktJob.getId(), heute.get(Calendar.YEAR),
                heute.get(Calendar.MONTH) + 1, true, true), heute.get(Calendar.DAY_OF_MONTH), 480, 1020, 60);
    }

    private static Activity neuStart() {
        TestHilfe.frisch();
        Activity a = TestHilfe.starte().get();
        assertTrue(a instanceof MonatActivity);
        return a;
    }

    private static String monat(Calendar cal) {
        // Same pattern and default locale as the expected month title.
        return new SimpleDateFormat("MMMM yyyy").format(cal.getTime());
    }

    private static TextView feld(Activity a, int id) {
        return (TextView) TestHilfe.seite(a).findViewById(id);
    }

    private static String text(Activity a, int id) {
        return TestHilfe.text(TestHilfe.seite(a), id);
    }

    private static void zahleAus(Activity a, String eingabe) {
        // The payout field must be enabled before clicking; the click opens an AlertDialog whose
        // view is an EditText.
        assertTrue(feld(a, R.id.WertUeberMonat).isEnabled());
        feld(a, R.id.WertUeberMonat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(eingabe);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the view update before the caller reads the new values.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void monatsansicht() {
        jobSeit(2, "0");
        heute8h();
        Activity a = neuStart();
        View fenster = a.getWindow().getDecorView();
        // Measuring and laying out the window at 1080 by 1920 makes the ListView create its row
        // views; without a layout pass getChildAt finds no rows.
        fenster.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fenster.layout(0, 0, 1080, 1920);

        // dieser Monat: 100 h Soll, 8 h Ist, Vormonat -200 h, Saldo -292 h in Rot
        assertEquals(monat(heute), text(a, R.id.textMonat));
        assertEquals("100.00 h", text(a, R.id.wertMonatSoll));
        assertEquals("8.00 h", text(a, R.id.wertMonatIst));
        assertEquals("-200.00 h", text(a, R.id.wertMonatVormonat));
        // Balance trace: month -2 is 0 - 100 = -100, month -1 is -200, and this month -200 + 8 -
        // 100 = -292.
        assertEquals("-292.00 h", text(a, R.id.wertMonatSaldo));
        int rot = a.getResources().getColor(R.color.rot);
        assertEquals(rot, feld(a, R.id.wertMonatSaldo).getCurrentTextColor());
        assertEquals(rot, feld(a, R.id.wertMonatVormonat).getCurrentTextColor());

        // die Zeile des heutigen Tages
        ListView liste = (ListView) TestHilfe.seite(a).findViewById(R.id.listeMonat);
        // List positions count from 0, so day d is at position d - 1.
        int pos = heute.get(Calendar.DAY_OF_MONTH) - 1;
        // getChildAt counts only visible rows, so the first visible position is subtracted.
        View zeile = liste.getChildAt(pos - liste.getFirstVisiblePosition());
        assertEquals("8:00 AM - 5:00 PM", TestHilfe.text(zeile, R.id.tabelleSchicht1));
        assertEquals("8.00 h", TestHilfe.text(zeile, R.id.tabelleNetto));
        assertEquals("1.00 h Pause", TestHilfe.text(zeile, R.id.tabellePause));

        // ein Tipp auf die Zeile öffnet die Tagesansicht an diesem Tag
        liste.performItemClick(zeile, pos, liste.getItemIdAtPosition(pos));
        Activity tag = TestHilfe.folgende(a).get();
        assertTrue(tag instanceof ArbeitstagActivity);
        // The day view's pager opens at the same zero-based position, so the same day is shown.
        assertEquals(pos, ((ViewPager) tag.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Einstellungen.datumsformat.format(heute.getTime()), TestHilfe.text(TestHilfe.seite(tag), R.id.tagDatum));

        // Wischen zum Vormonat: dessen Saldo ist der hier übernommene
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // One page back is the previous month.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        ShadowLooper.idleMainLooper();
        Calendar vormonat = (Calendar) heute.clone();
        vormonat.add(Calendar.MONTH, -1);
        assertEquals(monat(vormonat), text(a, R.id.textMonat));
        // The previous month has no entries: it carries -100 from month -2 and ends at -200, the
        // value this month shows as Vormonat.
        assertEquals("0.00 h", text(a, R.id.wertMonatIst));
        assertEquals("-100.00 h", text(a, R.id.wertMonatVormonat));
        assertEquals("-200.00 h", text(a, R.id.wertMonatSaldo));

        // Tipp auf die Job-Box: die Jobauswahl
        View box = TestHilfe.seite(a).findViewById(R.id.boxMonatJob);
        long t = SystemClock.uptimeMillis();
        // A single 50 ms tap; a one-second idle lets it be taken as a single tap, which opens the
        // job picker.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.getFragmentManager().findFragmentByTag("JobAuswahl") instanceof JobAuswahl);

        // Menü: zwei Infos als Dialog, drei Ansichten
        shadowOf(a).clickMenuItem(R.id.action_sollstunden);
        shadowOf(a).clickMenuItem(R.id.action_about);
        ShadowLooper.idleMainLooper();
        assertTrue(a.getFragmentManager().findFragmentByTag("SollstundenInfo") instanceof infoSollstunden);
        assertTrue(a.getFragmentManager().findFragmentByTag("ProgrammInfo") instanceof infoProgramm);
        shadowOf(a).clickMenuItem(R.id.action_export);
        // getNextStartedActivity consumes each started intent, so every check sees the activity of
        // the menu item just clicked.
        assertEquals(ExportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(EinstellungenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_backup);
        assertEquals(SicherungActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Seite eines Monats = Monate seit Jobbeginn (über Jahreswechsel), dazu Zukunftsmonate */
    @Test
    public void seitenVomJobbeginn() {
        jobSeit(14, "0");
        Einstellungen.aktJob.set("anzeige_zukunft", "2");
        Einstellungen.aktJob.schreibeJob();
        Activity a = neuStart();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Fourteen months back puts the current month on page 14, with page 0 as the start month.
        assertEquals(14, pager.getCurrentItem());
        // 15 pages from the start month up to this month plus the 2 future months set by
        // anzeige_zukunft gives 17.
        assertEquals(17, pager.getAdapter().getCount());
        assertEquals(monat(heute), text(a, R.id.textMonat));
        // Page 0 lies more than a year back, so its title crosses a year change.
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        Calendar start = (Calendar) heute.clone();
        start.add(Calendar.MONTH, -14);
        assertEquals(monat(start), text(a, R.id.textMonat));
    }

    /** Ein Eintrag im ersten Monat ändert die Salden aller folgenden */
    @Test
    public void saldoUebertrag() {
        // 3000 minutes is a 50 h start balance.
        jobSeit(2, "3000");
        Calendar start = (Calendar) heute.clone();
        start.add(Calendar.MONTH, -2);
        Arbeitsmonat erster = new Arbeitsmonat(Einstellungen.aktJob.getId(), start.get(Calendar.YEAR),
                start.get(Calendar.MONTH) + 1, true, true);
        // The 8 h shift goes on day 1 of the first month, two months back.
        TestHilfe.schicht(erster, 1, 480, 1020, 60);
        Activity a = neuStart();
        // 50 h Start - 100 h + 8 h = -42 h; -142 h nach dem zweiten Monat; -242 h am Ende dieses Monats
        assertEquals("-142.00 h", text(a, R.id.wertMonatVormonat));
        assertEquals("-242.00 h", text(a, R.id.wertMonatSaldo));
    }

    /** Auszahlung "1,5" und "1:45"; mehr als der Saldo wird auf ihn gekürzt; bleibt nach Neustart */
    @Test
    public void auszahlung() {
        // Start 294 h: 194 h, 94 h, dann 94 - 100 + 8 = 2 h
        jobSeit(2, "17640");
        heute8h();
        Activity a = neuStart();
        // This month: 94 - 100 + 8 = 2 h, shown in black rather than red.
        assertEquals("2.00 h", text(a, R.id.wertMonatSaldo));
        assertEquals(a.getResources().getColor(R.color.schwarz), feld(a, R.id.wertMonatSaldo).getCurrentTextColor());

        // The comma decimal 1,5 is read as 1.5 h, leaving 2 - 1.5 = 0.5 h.
        zahleAus(a, "1,5");
        assertEquals("1.50 h", text(a, R.id.WertUeberMonat));
        assertEquals("0.50 h", text(a, R.id.wertMonatSaldo));
        // 1:45 is hours and minutes, 1.75 h; it replaces the earlier payout rather than adding to
        // it, so 2 - 1.75 = 0.25 h.
        zahleAus(a, "1:45");
        assertEquals("1.75 h", text(a, R.id.WertUeberMonat));
        assertEquals("0.25 h", text(a, R.id.wertMonatSaldo));
        // 3 h exceeds the 2 h balance, so the payout is cut to 2 h and the balance becomes 0.
        zahleAus(a, "3");
        assertEquals("2.00 h", text(a, R.id.WertUeberMonat));
        assertEquals("0.00 h", text(a, R.id.wertMonatSaldo));

        // The payout is stored, so a new view shows the same values.
        a = neuStart();
        assertEquals("2.00 h", text(a, R.id.WertUeberMonat));
        assertEquals("0.00 h", text(a, R.id.wertMonatSaldo));
    }

    /** der Monatswähler aus dem Zeitdialog: Dezember gewählt, Titel und OK nennen Monat und Jahr */
    @Test
    public void monatsPickerAlt() {
        Activity a = TestHilfe.einrichten().get();
        int[] wahl = new int[2];
        // The callback stores the chosen month and year in wahl for the check below.
        MonatsPicker_alt d = MonatsPicker_alt.newInstance(a, (v, m, j) -> { wahl[0] = m; wahl[1] = j; }, 2016, 2026, 2020, 5, R.string.monatswahl);
        d.show();
        ShadowLooper.idleMainLooper();
        ((TimePicker) ReflectionHelpers.getField(d, "mTimePicker")).setHour(11);
        assertEquals(new SimpleDateFormat("MMM").format(new GregorianCalendar(2020, 11, 1).getTime()) + " 2020", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK button passes month 11 and year 2020 to the callback.
        assertArrayEquals(new int[]{11, 2020}, wahl);
    }
}
