/*
 * Robolectric tests that drive the day view the way a user would. They pick spinner entries,
 * confirm time pickers and input dialogs, and page the pager. Then they check the values shown on
 * the page and in the header, also after a restart and in the month view. setUp starts the app
 * once and tears it down, enables three job modules, sets anzeige_view and starts again. The
 * helpers look up views on the current pager page or in the whole window, and run the main looper
 * after each action so that posted work finishes before the asserts.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tagesansicht: ein Tag wird wie vom Benutzer über die Dialoge der Ansicht bearbeitet. */
@RunWith(RobolectricTestRunner.class)
public class ArbeitstagTest {

    private ActivityController<? extends Activity> ansicht;
    private Activity tag;
    /**
     * The tests work on today's page and month. Where a second day is needed they use heute - 1,
     * or day 2 when today is the 1st.
     */
    private final int heute = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    @Before
    public void setUp() {
        TestHilfe.frisch();
        // ein Finger bedient die Ansicht: kein Feld hält den Fokus (wie auf dem Gerät)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The job settings below are changed after this first start and before the view under test
        // is started.
        TestHilfe.einrichten().pause().stop().destroy();
        // Module Spesen 0x02, Strecke 0x04, Einsatzort 0x08 (Checkboxen der Einstellungen)
        Einstellungen.aktJob.set("module", Einstellungen.aktJob.getInt("module") | 0x0E);
        Einstellungen.aktJob.schreibeJob();
        EinstellungenActivity.reset();
        Einstellungen.mPreferenzen.edit().putString("anzeige_view", "2").apply();
        ansicht = TestHilfe.starte();
        tag = ansicht.get();
    }

    @Test
    public void tagErfassen() {
        waehle(R.id.spinnerZusatz1, Einstellungen.ARBEITSZEIT);
        waehle(R.id.spinnerZusatz2, Einstellungen.ARBEITSZEIT);
        zeit(R.id.vonSchicht1, 8, 0);
        zeit(R.id.bisSchicht1, 12, 0);
        zeit(R.id.vonSchicht2, 13, 0);
        zeit(R.id.bisSchicht2, 17, 30);
        // The shifts give 4 h + 4.5 h = 510 min, and the job's 60-minute pause leaves 450.
        assertEquals(std(8 * 60 + 30 - 60), kopf(R.id.wertTagIst));
        zeit(R.id.textPause, 0, 30);
        // With the 30-minute pause, 510 - 30 = 480 min.
        zeit(R.id.textPause, 0, 45, BUTTON_NEGATIVE);      // Abbrechen lässt die Pause stehen
        assertEquals(std(8 * 60), kopf(R.id.wertTagIst));
        eingabe(R.id.textBemerkung, "Abnahme");
        eingabe(R.id.wertSpesen, "12,50");
        // Invalid input shows a toast, and the previous 12.50 stays.
        eingabe(R.id.wertSpesen, "12,5x");
        assertEquals(tag.getString(R.string.e_nummerformat), ShadowToast.getTextOfLatestToast());
        assertEquals(Einstellungen.sWaehrung + "12.50", text(R.id.wertSpesen));
        eingabe(R.id.wertKilometer, "35");
        feld(R.id.textArbeitsort1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.eort_Plusbutton).performClick();
        // The plus button asks for the new name; the field then shows it, as the assertion after
        // the restart confirms.
        antworte("Baustelle Nord");

        // ein anderer Tag wird krank: Wirkung 2 schreibt das Tagessoll dem Ist gut
        int anderer = heute == 1 ? 2 : heute - 1;
        blaettern(anderer);
        waehle(R.id.spinnerZusatz1, Einstellungen.KRANK);
        ShadowDialog.getLatestDialog().cancel();
        // The header shows 480 min from today plus the sick day, which is credited with the job's
        // daily target.
        assertEquals(std(8 * 60 + Einstellungen.aktJob.getTagSoll()), kopf(R.id.wertTagIst));

        // verlassen und wieder öffnen
        blaettern(heute);
        // Returning to today and destroying the view makes the next start read everything back
        // from storage.
        ansicht.pause().stop().destroy();
        tag = TestHilfe.starte().get();
        assertEquals(uhr(13 * 60), text(R.id.vonSchicht2));
        assertEquals(uhr(17 * 60 + 30), text(R.id.bisSchicht2));
        assertEquals(std(30), text(R.id.textPause));
        assertEquals("Abnahme", text(R.id.textBemerkung));
        assertEquals(Einstellungen.sWaehrung + "12.50", text(R.id.wertSpesen));
        assertEquals("35.00 km", text(R.id.wertKilometer));
        assertEquals("Baustelle Nord", text(R.id.textArbeitsort1));

        // die Monatsbox öffnet die Monatsansicht, sie zeigt dieselben Tage
        tag.findViewById(R.id.boxTagMonat).performClick();
        Activity monat = TestHilfe.folgende(tag).get();
        assertTrue(monat instanceof MonatActivity);
        ListView liste = TestHilfe.seite(monat).findViewById(R.id.listeMonat);
        // The month list position is the day minus 1.
        View zeile = liste.getAdapter().getView(heute - 1, null, liste);
        assertEquals(uhr(8 * 60) + " - " + uhr(12 * 60), TestHilfe.text(zeile, R.id.tabelleSchicht1));
        assertEquals(std(8 * 60), TestHilfe.text(zeile, R.id.tabelleNetto));
        assertEquals("Abnahme", TestHilfe.text(zeile, R.id.tabelleBemerkung));
        // A day without times shows the addition name in the shift 1 column.
        assertEquals("Krank", TestHilfe.text(liste.getAdapter().getView(anderer - 1, null, liste), R.id.tabelleSchicht1));
    }

    @Test
    public void schichtUeberMitternachtEndetAmFolgetag() {
        waehle(R.id.spinnerZusatz1, Einstellungen.ARBEITSZEIT);
        assertEquals(View.GONE, feld(R.id.textFolgetag1).getVisibility());
        zeit(R.id.vonSchicht1, 22, 0);
        zeit(R.id.bisSchicht1, 6, 0);
        // The next-day marker appears only once bis is earlier than von.
        assertEquals(View.VISIBLE, feld(R.id.textFolgetag1).getVisibility());
        // 22:00 bis 06:00 sind 8 Stunden, abzüglich der Pause des Jobs (1 h)
        assertEquals(std(7 * 60), kopf(R.id.wertTagIst));
    }

    @Test
    public void abwesenheitMindertSollNachIhrerWirkung() {
        int tage = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        int woche = Einstellungen.aktJob.getSollstunden();
        // The month target is the weekly minutes times the days in the month divided by 7,
        // rounded. For example, 2400 × 30 / 7 = 10285.7, which rounds to 10286.
        assertEquals(std(Math.round(woche * tage / 7f)), kopf(R.id.wertTagSoll));
        // Karenz (Wirkung -1): ein Tag weniger im Soll
        waehle(R.id.spinnerZusatz1, Einstellungen.KARENZZEIT);
        ShadowDialog.getLatestDialog().cancel();
        // Karenz on one day removes that day from the count: (tage - 1) instead of tage.
        assertEquals(std(Math.round(woche * (tage - 1) / 7f)), kopf(R.id.wertTagSoll));
        // Arztbesuch (Wirkung -2) in der 2. Schicht eines leeren Tages: das Tagessoll in Minuten weniger
        blaettern(heute == 1 ? 2 : heute - 1);
        waehle(R.id.spinnerZusatz2, Einstellungen.ARZTBESUCH);
        // The daily target in minutes is subtracted as well. Ist stays 0 because that day has no
        // working time.
        assertEquals(std(Math.round(woche * (tage - 1) / 7f - Einstellungen.aktJob.getTagSoll())), kopf(R.id.wertTagSoll));
        assertEquals(std(0), kopf(R.id.wertTagIst));
    }

    @Test
    public void einsatzorteAnlegenUmbenennenAusblendenZeigen() {
        waehle(R.id.spinnerZusatz1, Einstellungen.ARBEITSZEIT);
        feld(R.id.textArbeitsort1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.eort_Plusbutton).performClick();
        antworte("Lager");
        ExpandableListView liste = orte();
        zeile(liste, "Lager").findViewById(R.id.eort_edit).performClick();
        antworte("Lager Ost");
        // The first click on this button hides the place, the second (further down) shows it
        // again.
        zeile(liste, "Lager Ost").findViewById(R.id.eort_button).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // neu gelesen: ausgeblendet (Gruppe 1)
        liste = orte();
        // The hidden place has left group 0 and is listed in group 1.
        assertEquals(0, liste.getExpandableListAdapter().getChildrenCount(0));
        liste.expandGroup(1);
        // Running the looper lets the expansion lay out its child rows before getChild is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Lager Ost", ((Einsatzort) liste.getExpandableListAdapter().getChild(1, 0)).getName());
        zeile(liste, "Lager Ost").findViewById(R.id.eort_button).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        liste = orte();
        View ort = zeile(liste, "Lager Ost");
        // Choosing a place writes it into the field and closes the dialog.
        liste.performItemClick(ort, liste.getPositionForView(ort), 0);
        assertEquals("Lager Ost", text(R.id.textArbeitsort1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // umbenannt über die Ortsliste der Exporte: neu gelesen bleibt der Name
        long id = new Einsatzorte(Einstellungen.Datenbank, Einstellungen.aktJob.getId()).getID(0);
        // Renamed through a separate Einsatzorte instance and then read back by a new one, so the
        // name is checked against storage rather than a cached list.
        new Einsatzorte(Einstellungen.Datenbank, Einstellungen.aktJob.getId()).setName(id, "Lager West");
        assertEquals("Lager West", new Einsatzorte(Einstellungen.Datenbank, Einstellungen.aktJob.getId()).getName(id));
    }

    /** zwei Orte nacheinander aus derselben offenen Ortsauswahl gelöscht: jeder Knopf trifft seinen Ort */
    @Test
    public void zweiOrteAusOffenerAuswahlLoeschen() {
        SpinnerAdapterEinsatzorte auswahl = new SpinnerAdapterEinsatzorte(tag, 0);
        auswahl.addItem("Lager");
        auswahl.addItem("Halle");                  // Halle an Stelle 2, Lager an 3
        LinearLayout offen = new LinearLayout(tag);
        // Child 2 of each drop-down row is the button clicked here. Both rows are built before
        // either delete, so the second click tests a row that was built earlier.
        View halle = ((ViewGroup) auswahl.getDropDownView(2, null, offen)).getChildAt(2);
        View lager = ((ViewGroup) auswahl.getDropDownView(3, null, offen)).getChildAt(2);
        for (View knopf : new View[]{halle, lager}) {
            knopf.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Two deletes leave 2 entries, and an adapter read fresh reports the same count.
        assertEquals(2, auswahl.getCount());
        assertEquals(2, new SpinnerAdapterEinsatzorte(tag, 0).getCount());
    }

    private TextView feld(int id) {
        return TestHilfe.seite(tag).findViewById(id);
    }

    private String text(int id) {
        return TestHilfe.text(TestHilfe.seite(tag), id);
    }

    private String kopf(int id) {
        // Searches the whole window, including the header outside the pager.
        return TestHilfe.text(tag.getWindow().getDecorView(), id);
    }

    private static String uhr(int minuten) {
        return new Uhrzeit(minuten).getString(false);
    }

    private static String std(int minuten) {
        return new Uhrzeit(minuten).getStundenString(true);
    }

    private void blaettern(int tagImMonat) {
        ((ViewPager) tag.findViewById(R.id.pager)).setCurrentItem(tagImMonat - 1);
        ShadowLooper.idleMainLooper();
    }

    private void waehle(int spinner, int position) {
        ((Spinner) TestHilfe.seite(tag).findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private void zeit(int id, int h, int m) {
        zeit(id, h, m, BUTTON_POSITIVE);
    }

    private void zeit(int id, int h, int m, int knopf) {
        feld(id).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        // Clicking the given button either confirms the time or, with BUTTON_NEGATIVE, cancels it;
        // the looper then runs the listeners.
        d.getButton(knopf).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void eingabe(int id, String wert) {
        feld(id).performClick();
        antworte(wert);
    }

    private void antworte(String wert) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(wert);
        d.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ExpandableListView orte() {
        feld(R.id.textArbeitsort1).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.eort_Liste);
    }

    private static View zeile(ExpandableListView liste, String name) {
        ShadowLooper.idleMainLooper();
        // Only rows that currently exist as child views are searched; if none has the name, an
        // AssertionError is thrown.
        for (int i = 0; i < liste.getChildCount(); i++) {
            TextView t = liste.getChildAt(i).findViewById(R.id.eort_Text);
            if (t != null && t.getText().toString().equals(name)) return liste.getChildAt(i);
        }
        throw new AssertionError("nicht in der Liste: " + name);
    }
}
