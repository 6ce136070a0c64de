/*
 * Checks the data core on a fresh install: the default job with its 16 absences and weekly soll,
 * and the soll, ist and saldo that Arbeitsmonat derives from entered shifts. It also checks that
 * the saldo carries over into the next month, that an absence with a day deduction lowers the
 * soll, and how Uhrzeit parses times. setUp takes the current year, the 1-based month and its
 * length, which the expected values use.
 */
package dordenex.arbeitszeiterfassung;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** Der Datenkern auf einer neuen Installation: Datenbank, erster Job, Monate, Saldo, Uhrzeit. */
@RunWith(RobolectricTestRunner.class)
public class DatenkernTest {

    private int jahr, monat, tage;

    @Before
    public void setUp() {
        TestHilfe.frisch();
        new Einstellungen(RuntimeEnvironment.getApplication());
        Calendar heute = Calendar.getInstance();
        jahr = heute.get(Calendar.YEAR);
        monat = heute.get(Calendar.MONTH) + 1;
        tage = heute.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void neueInstallationRechnetMonatUndTraegtSaldoWeiter() {
        Arbeitsplatz job = Einstellungen.aktJob;
        Cursor zusatz = Einstellungen.Datenbank.rawQuery(
                "select count(*) from zeitzusatz where arbeitsplatz = ?", new String[]{String.valueOf(job.getId())});
        zusatz.moveToFirst();
        assertEquals(16, zusatz.getInt(0));
        zusatz.close();
        assertEquals("Sturzflug AG", job.getString("name"));
        // 42 h 30 min per week is 2550 minutes.
        assertEquals(42 * 60 + 30, job.getSollstunden());

        Arbeitsmonat m = new Arbeitsmonat(job.getId(), jahr, monat, true, true);
        TestHilfe.schicht(m, 1, 8 * 60, 12 * 60, 0);
        TestHilfe.schicht(m, 2, 8 * 60, 17 * 60, 60);
        // The weekly soll is prorated by days over 7 and rounded; for 30 days, 2550 × 30 / 7 =
        // 10928.57 gives 10929.
        int soll = Math.round(2550f * tage / 7);
        // Day 1 is 8:00 to 12:00 with no pause (240 minutes); day 2 is 8:00 to 17:00 minus 60 (480
        // minutes); together 720.
        assertEquals(4 * 60 + 8 * 60, m.getIst());
        assertEquals(soll, m.getSoll());
        assertEquals(720 - soll, m.getSaldo());

        Calendar naechster = Calendar.getInstance();
        // Starting from day 1 before adding a month avoids clamping on the 31st and moves December
        // into January of the next year.
        naechster.set(jahr, monat - 1, 1);
        naechster.add(Calendar.MONTH, 1);
        Arbeitsmonat n = new Arbeitsmonat(job.getId(), naechster.get(Calendar.YEAR),
                naechster.get(Calendar.MONTH) + 1, true, true);
        assertEquals(720 - soll, n.getSaldoVormonat());
    }

    @Test
    public void abwesenheitMitTagesabzugSenktSoll() {
        Arbeitsmonat m = new Arbeitsmonat(Einstellungen.aktJob.getId(), jahr, monat, true, true);
        TestHilfe.schicht(m, 1, 8 * 60, 16 * 60, 0);
        m.setZusatz(2, 0, Einstellungen.KARENZZEIT);
        m.updateMonat(false);
        // One Karenzzeit day drops one day from the proration: for 30 days, 2550 × 29 / 7 =
        // 10564.29 gives 10564.
        int soll = Math.round(2550f * (tage - 1) / 7);
        assertEquals(soll, m.getSoll());
        assertEquals(480 - soll, m.getSaldo());
    }

    @Test
    public void uhrzeitLiestDoppelpunktUndDezimal() {
        assertEquals(450, new Uhrzeit("7:30").getInt());
        Uhrzeit dezimal = new Uhrzeit(0);
        // Float.parseFloat accepts only a dot, so the comma is replaced; 7.5 h gives 450 minutes.
        dezimal.set(Float.parseFloat("7,5".replace(",", ".")));
        assertEquals(450, dezimal.getInt());
        assertEquals(-90, new Uhrzeit("-1:30").getInt());
    }
}
