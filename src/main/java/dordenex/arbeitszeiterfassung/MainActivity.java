/*
 * Start activity that picks the first screen and then finishes itself. With a stored "jobid" and
 * no "neuer_job" extra it may first rebuild every month of the current job, passing each month's
 * saldo on to the next, and then opens the last chosen view with a display date. Otherwise it
 * opens EinstellungenActivity to set up a new job.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Einsprungpunkt in die Applikation.
 * Startet je nach Einstellung die passende Ansicht oder die Einrichtung
 * eines neuen Jobs und beendet sich danach selbst.
 */
public class MainActivity
        extends Activity {
    private Einstellungen mEinstellungen;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Created before any of the static Einstellungen fields below are read.
        mEinstellungen = new Einstellungen(this);
        // A new job is set up when no job id is stored or the caller asks for one with the
        // "neuer_job" extra.
        if (Einstellungen.mPreferenzen.contains("jobid") &&
                !intent.getBooleanExtra("neuer_job",
                        false)) {
            //--Reset nötig-----------------------------
            if (Einstellungen.mPreferenzen.getBoolean("reset_m", false) || Einstellungen.mPreferenzen.getInt("version",
                    1400) < 11141) {
                // Runs when "reset_m" is set or the stored version is below 11141; a missing
                // version counts as 1400 and so also starts it.
                EinstellungenActivity.reset();
                //--alle Monate des aktuellen Jobs wiederherstellen
                // start und endadtum erzeugen------
                Calendar calStart = Calendar.getInstance();
                calStart.setTime(Einstellungen.aktJob.getStartDatum());
                Calendar calEnd = Calendar.getInstance();
                calEnd.setTimeInMillis(Einstellungen.aktDatum.getTimeInMillis());
                calEnd.add(Calendar.MONTH, Einstellungen.aktJob.getMonate_Zukunft());
                // Moving the end to the last day of its month keeps that month in the loop even
                // when the start's day of month is later than today's, e.g. a start on the 20th
                // against an end on the 5th.
                calEnd.set(Calendar.DAY_OF_MONTH, calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
                int mSaldo = Einstellungen.aktJob.getStartsaldo();

                // One month per step from the job start to the end month; each takes the previous
                // month's saldo, beginning with the job's start saldo, so the order matters.
                while (!calStart.after(calEnd)) {
                    Arbeitsmonat mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(),
                            calStart.get(Calendar.YEAR),
                            (calStart.get(Calendar.MONTH) + 1),
                            true, false);
                    mMonat.setSaldoVormonat(mSaldo);
                    mMonat.updateMonat(false);
                    mSaldo = mMonat.getSaldo();
                    calStart.add(Calendar.MONTH, 1);
                }
                SharedPreferences.Editor editor = Einstellungen.mPreferenzen.edit();
                if (!Einstellungen.mPreferenzen.contains("neue_app")) editor.putBoolean("neue_app", true);
                // Clearing "reset_m" stops the rebuild on the next start; an existing "neue_app"
                // value is kept.
                editor.putBoolean("reset_m", false).apply();
            }
            startErfassung();
        } else {//---noch kein job vorhanden, alle_neu!
            // With "neue_app" false, MonatActivity will not show its new-version dialog after a
            // fresh setup.
            Einstellungen.mPreferenzen.edit().putBoolean("neue_app", false).apply();
            Intent neuerJobIntent = new Intent();
            neuerJobIntent.putExtra("neuer_job", true);
            neuerJobIntent.setClass(this, EinstellungenActivity.class);
            startActivity(neuerJobIntent);
        }
        // Both paths end here, so this activity never stays in the back stack.
        finish();
    }
    /**
     * Ein String aus den Preferenzen wird herausgesucht
     * und die dazugehörige Activitiy gestartet
     */
    private void startErfassung()
    {
        final Intent intent = new Intent();
        // The view setting is stored as a string, "1" by default; 3 means reuse the last active
        // view from "anzeige_aktuell", which MonatActivity writes as 1 when paused.
        int ansicht =Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1)));
        //--Optional das aktuelle Datum setzten-----------
        final SharedPreferences.Editor editor = Einstellungen.mPreferenzen.edit();
        if (ansicht != 3){
            // Every view setting other than 3 starts on today's date.
            editor.putLong("anzeige_datum", Einstellungen.aktDatum.getTimeInMillis()).apply();
        } else {
            ansicht = Einstellungen.mPreferenzen.getInt("anzeige_aktuell",1);
        }
        //---Das Anzeigedatum darf nicht hinter dem Enddatum liegen, falls es eines gibt
        if ( Einstellungen.aktJob.isEnde() &&
                Einstellungen.mPreferenzen.getLong("anzeige_datum",Einstellungen.aktDatum.getTimeInMillis())
                > Einstellungen.aktJob.getEndDatum().getTime())
        {
           // A job with an end date never shows a later day.
           editor.putLong("anzeige_datum", Einstellungen.aktJob.getEndDatum().getTime()).apply();
        }
        // 2 opens the day view; 1 and any other value open the month view.
        switch (ansicht) {
            case 2:
                intent.setClass(this, ArbeitstagActivity.class);
                break;
            case 1:
                intent.setClass(this, MonatActivity.class);
                break;
            default:
                intent.setClass(this, MonatActivity.class);
                break;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("anzeige_datum", Einstellungen.mPreferenzen.getLong("anzeige_datum", Einstellungen.aktDatum.getTimeInMillis()));
        startActivity(intent);
    }
}
