/*
 * Robolectric tests for the info dialogs of the month view. The menu's target-hours info is opened
 * once for each of four values of the job's soll_woche, and each dialog must show the title for
 * that model. The program info must show the app name and the lines checked below. A second test
 * leaves settings that look like an older version and starts the view twice: the new-version
 * notice must appear on the first start and not on the second. zeige() and texte() collect the
 * visible text of a dialog.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Die Infos aus dem Menü der Monatsansicht und der Hinweis auf eine neue Version. */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {

    @Before
    public void setUp() {
        TestHilfe.frisch();
    }

    @Test
    public void menueZeigtSollstundenJeModellUndProgramminfo() {
        Activity monat = TestHilfe.einrichten().get();
        int[] titel = {R.string.berechnung_titel_monat, R.string.berechnung_titel_lgav,
                R.string.berechnung_titel_5_2, R.string.berechnung_titel_6_1};
        // soll_woche 0 to 3 picks the titles in the order of the array above.
        for (int modell = 0; modell < 4; modell++) {
            Einstellungen.aktJob.set("soll_woche", modell);
            String text = texte(zeige(monat, R.id.action_sollstunden, "SollstundenInfo"));
            assertTrue(text, text.contains(monat.getString(titel[modell])));
        }
        String info = texte(zeige(monat, R.id.action_about, "ProgrammInfo"));
        assertTrue(info.contains(monat.getString(R.string.app_name)));
        // The program info must show this version string and the name of the PDF library.
        assertTrue(info.contains("1.11.4"));
        assertTrue(info.contains("PDFjet"));
    }

    @Test
    public void neueVersionWirdEinmalGezeigt() {
        TestHilfe.einrichten();
        // eine ältere Version hinterliess weder neue_app noch die aktuelle Versionsnummer
        Einstellungen.mPreferenzen.edit().remove("neue_app").putInt("version", 11000).apply();
        TestHilfe.frisch();
        Activity monat = TestHilfe.starte().get();
        // The notice is shown under the same fragment tag as the target-hours info.
        assertTrue(monat.getFragmentManager().findFragmentByTag("SollstundenInfo") instanceof infoNeueApp);
        TestHilfe.frisch();
        // A second start must not show it again.
        assertNull(TestHilfe.starte().get().getFragmentManager().findFragmentByTag("SollstundenInfo"));
    }

    private static View zeige(Activity activity, int menue, String tag) {
        shadowOf(activity).clickMenuItem(menue);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        View inhalt = dialog.getView();
        // The dialog is removed at once, so the next menu click finds a new fragment under the
        // same tag rather than this one.
        dialog.dismiss();
        activity.getFragmentManager().executePendingTransactions();
        return inhalt;
    }

    private static String texte(View view) {
        // Each TextView, including subclasses such as buttons, adds its text and a line break;
        // other views add only their children's texts, depth-first.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(texte(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }
}
