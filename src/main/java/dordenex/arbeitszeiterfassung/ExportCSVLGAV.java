/*
 * Writes a complete month report as CSV. The superclass constructor, called with isLGAV true,
 * writes the title, the day table and the balance rows, and leaves the writer open. This
 * constructor then appends two blocks and closes pCSV. The first block shows how the target hours
 * were derived; for a flat monthly target it shows target, actual and end-of-month balance
 * instead. The second block lists the total days taken for each kind of absence. Every row goes
 * through the inherited zeile, so all rows share the same separator and the same wZeile buffer.
 */
package dordenex.arbeitszeiterfassung;

import static dordenex.arbeitszeiterfassung.Einstellungen.aktJob;
import static dordenex.arbeitszeiterfassung.Einstellungen.res;
import static dordenex.arbeitszeiterfassung.Einstellungen.zahlenformat;

import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Vollständiger Monatsbericht als CSV, mit dem Inhalt von ExportPDFLGAV: die Tagestabelle mit
 * Summen und Salden, danach die Berechnung der Sollstunden und die bezogenen Tage.
 * Der Stream wird am Ende geschlossen.
 */
public class ExportCSVLGAV extends ExportCSVMonat {

    public ExportCSVLGAV(long DatumBeginn, FileOutputStream fos) {
        super(DatumBeginn, fos, true);
        int start = mMonat.getStartTag();
        int ende = mMonat.getEndTag();
        boolean isMinusTage = false;
        boolean isMinusStunden = false;
        // The loop checks additions 1 to 14 and sets a flag if any of them reduces the target by
        // days or by hours. Each flag decides whether its deduction rows are printed below.
        for (int i = 1; i < 15; i++) {
            isMinusTage |= aktJob.getZusatz_Wirkung(i) == Einstellungen.ZUS_SOLL_MINUS_TAGE;
            isMinusStunden |= aktJob.getZusatz_Wirkung(i) == Einstellungen.ZUS_SOLL_MINUS_STUNDEN;
        }

        // An empty row separates the day table from the calculation.
        zeile();
        if (aktJob.getStundentyp() != Einstellungen.Soll_Monat_pauschal) {
            zeile(res.getString(R.string.soll));
            zeile(res.getString(R.string.tage_im_monat), String.valueOf(mMonat.getMonatTagzahl()));
            if (isMinusTage)
                zeile(res.getString(R.string.minus_abwesenheit), zahlenformat.format(0f - mMonat.getSummeAbzugTage(start, ende)));
            // getSummeArbeitsTage zählt schon nur ab dem Starttag des Jobs
            float arbeitstage = mMonat.getSummeArbeitsTage(start, ende);
            // When days are deducted, the working-day count can be fractional, so it is printed
            // with zahlenformat. Otherwise the (int) cast drops the fraction, so 21.0 prints as
            // 21.
            zeile(res.getString(R.string.berechnung_formel_arbeitstage) + ":",
                    isMinusTage ? zahlenformat.format(arbeitstage) : String.valueOf((int) arbeitstage));
            zeile(res.getString(R.string.wochenstunden), stunden(aktJob.getSollstunden()));
            if (isMinusStunden) {
                // This unlabeled row holds berechneSollstunden for the working days, called with 0
                // as its first argument. It is printed just before the row with the deducted
                // hours.
                zeile("", stunden(mMonat.berechneSollstunden(0, arbeitstage)));
                zeile(res.getString(R.string.minus_abwesenheit_bez), stunden(mMonat.getSummeAbzugStunden(start, ende)));
            }
            zeile(res.getString(R.string.sollstunden), stunden(mMonat.getSoll()));
        } else {
            // Calendar months are zero-based, so getMonat() - 1 is needed. The day is set to ende
            // so that the balance row is dated at the last counted day.
            Calendar cal = Calendar.getInstance();
            cal.set(mMonat.getJahr(), mMonat.getMonat() - 1, ende);
            zeile(res.getString(R.string.sollstunden), stunden(mMonat.getSoll()));
            zeile(res.getString(R.string.iststunden), stunden(mMonat.getIst()));
            zeile(res.getString(R.string.saldo_monatsende) + " " + Einstellungen.datumsformat.format(cal.getTime()),
                    stunden(mMonat.getSaldo()));
        }

        // An empty row starts the block of absence totals.
        zeile();
        zeile(res.getString(R.string.in_diesen_monat));
        // Each call writes one row. The text in the second argument is appended to the label, and
        // the sum of days for that addition goes into the second cell.
        tage(R.string.bezogene_ruhetage, "", Einstellungen.RUHETAG);
        tage(R.string.bezogene_urlaubstage, "", Einstellungen.FERIEN);
        tage(R.string.bezogene_feiertage, "", Einstellungen.FEIERTAG);
        tage(R.string.mutterschaft, ":", Einstellungen.MUTTERSCHAFT);
        tage(R.string.krankheitstage, "", Einstellungen.KRANK);
        tage(R.string.karenztage, "", Einstellungen.KARENZZEIT);
        tage(R.string.unfalltage, "", Einstellungen.UNFALL);
        tage(R.string.bezogene_kompensation, "", Einstellungen.KOMPENSATION);
        tage(R.string.freistellung, ":", Einstellungen.FREISTELLUNG);
        tage(R.string.unbezahlt, ":", Einstellungen.UNBEZAHLT);
        tage(R.string.militär, ":", Einstellungen.MILITÄR);
        // Closing the PrintWriter also closes fos. The superclass constructor only flushed, so the
        // rows above could still be appended.
        pCSV.close();
    }

    /**
     * Writes one absence row: the label plus the suffix, then getSummeAlternativTage for the given
     * addition, formatted with zahlenformat.
     */
    private void tage(int titel, String nach, int zusatz) {
        zeile(res.getString(titel) + nach, zahlenformat.format(mMonat.getSummeAlternativTage(zusatz)));
    }
}
