/*
 * Checks the launcher start on a fresh install. MainActivity first opens EinstellungenActivity in
 * new-job mode, showing only the job preferences. Leaving it lands on MonatActivity at the current
 * month. After the view preference is set to "2", the next MainActivity start applies its reset
 * and opens ArbeitstagActivity. The steps share state only through the static fields of
 * Einstellungen, which setUp clears first.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Der Start wie vom Launcher: erst die Job-Einrichtung, danach Monats- oder Tagesansicht. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestHilfe.frisch();
    }

    @Test
    public void ersterStartRichtetJobEinDannMonatsansicht() {
        ActivityController<? extends Activity> setup = TestHilfe.starte();
        assertTrue(setup.get() instanceof EinstellungenActivity);
        // The extra "neuer_job" marks the first-start setup; its default false makes the check
        // fail when the extra is absent.
        assertTrue(setup.get().getIntent().getBooleanExtra("neuer_job", false));
        EinstellungenActivity.ArbeitsplatzSettingsFragment fragment = (EinstellungenActivity.ArbeitsplatzSettingsFragment)
                setup.get().getFragmentManager().findFragmentById(android.R.id.content);
        // nur der Job-Teil (pref_arbeitsplatz_solo), ohne die allgemeinen Einstellungen
        assertTrue(fragment.findPreference("name") != null);
        assertTrue(fragment.findPreference("anzeige_view") == null);

        Activity monat = TestHilfe.verlasse(setup);
        assertTrue(monat instanceof MonatActivity);
        Calendar heute = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.setTime(Einstellungen.aktJob.getStartDatum());
        // The pager index is the count of months from the job's start month to today, e.g. start
        // in month 2 of year Y and today month 0 of year Y+1 gives (Y+1)*12+0 − Y*12 − 2 = 10.
        assertEquals(heute.get(Calendar.YEAR) * 12 + heute.get(Calendar.MONTH)
                - start.get(Calendar.YEAR) * 12 - start.get(Calendar.MONTH), ((MonatActivity) monat).mViewPager.getCurrentItem());
        assertEquals("Sturzflug AG", ((TextView) monat.findViewById(R.id.textJobName)).getText().toString());

        // Ansicht "Tag" in den Einstellungen wählen; das Verlassen speichert und startet die App neu
        ActivityController<EinstellungenActivity> einstellungen =
                Robolectric.buildActivity(EinstellungenActivity.class).setup();
        ((ListPreference) ((PreferenceFragment) einstellungen.get().getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("anzeige_view")).setValue("2");
        // Destroying the settings activity is what saves the choice and sets the flag "reset_m"
        // checked next.
        einstellungen.pause().stop().destroy();
        assertTrue(Einstellungen.mPreferenzen.getBoolean("reset_m", false));
        // Emptying the month table lets the count below show how many month rows MainActivity
        // writes back on its reset.
        Einstellungen.Datenbank.delete("monat", null, null);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default true makes this fail unless MainActivity actually stored false.
        assertFalse(Einstellungen.mPreferenzen.getBoolean("reset_m", true));
        assertEquals(1, DatabaseUtils.queryNumEntries(Einstellungen.Datenbank, "monat"));
        assertTrue(TestHilfe.folgende(main).get() instanceof ArbeitstagActivity);
    }
}
