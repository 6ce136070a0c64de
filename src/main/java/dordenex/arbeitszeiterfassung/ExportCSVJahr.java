/*
 * Writes a year overview as separator-delimited CSV text to the given stream, all within the
 * constructor. It outputs three blocks: monthly target, actual and balance hours; per-month sums
 * of the 15 additional day categories; and, if enabled, distance and expense sums. Each block
 * rebuilds an Arbeitsmonat for every month from the start month through December. The shared
 * Calendar is reset to the start date before each later block. One StringBuilder is cleared and
 * reused for every row.
 */
package dordenex.arbeitszeiterfassung;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/* ----------------------------------------------------------------------------------------
 * Erzeugen einer CSV-Datei mit der Jahresübersicht
 */

class ExportCSVJahr {


    /**
     * Does all its work during construction and closes the stream at the end, so callers must not
     * write to fos afterwards.
     */
    ExportCSVJahr(long DatumBeginn, FileOutputStream fos) {
        PrintWriter pCSV = new PrintWriter(fos);
        boolean isSpesen;
        Calendar cal;
        Arbeitsmonat mMonat;
        DateFormat fMonat;
        StringBuilder wZeile = new StringBuilder(1024);
        // The separator comes from the preferences and falls back to a semicolon. It is also
        // printed alone to make spacer rows.
        String sTrenner = Einstellungen.mPreferenzen.getString("ex_csvtrenner", ";");
        int tSoll = 0, tIst = 0, sSaldo = -1, tbezUeberstunden = 0;
        Uhrzeit mZeit = new Uhrzeit(0);
        // Slots 1 to 15 hold the yearly day totals for each additional category, matching the
        // 1-based indexes passed to getZusatz_Name and getSummeAlternativTage.
        float[] tTage = new float[16];
        float tSpesen = 0.0f;
        float tKilometer = 0.0f;
        int i;

        tTage[0] = 0.0f;
        tTage[1] = 0.0f;
        tTage[2] = 0.0f;
        tTage[3] = 0.0f;
        tTage[4] = 0.0f;
        tTage[5] = 0.0f;
        tTage[6] = 0.0f;
        tTage[7] = 0.0f;
        tTage[8] = 0.0f;
        tTage[9] = 0.0f;
        tTage[10] = 0.0f;
        tTage[11] = 0.0f;
        tTage[12] = 0.0f;
        tTage[13] = 0.0f;
        tTage[14] = 0.0f;
        tTage[15] = 0.0f;


        cal = Calendar.getInstance();
        cal.setTimeInMillis(DatumBeginn);
        // Moves a start date that lies before the job's start date up to the job start. The
        // balance capture at the top of the first loop compares against the adjusted value.
        if (cal.getTime().before(Einstellungen.aktJob.getStartDatum())) {
            DatumBeginn = Einstellungen.aktJob.getStartDatum().getTime();
            cal.setTimeInMillis(DatumBeginn);
        }

        // Formats only the full month name in the device locale, for the first column of every
        // month row.
        fMonat = new SimpleDateFormat("MMMM", Locale.getDefault());

        wZeile.append(Einstellungen.res.getString(R.string.exp_Jahr))
                .append(" ");
        wZeile.append(Einstellungen.mPreferenzen.getString("user", ""));
        wZeile.append(sTrenner);
        wZeile.append(String.valueOf(cal.get(Calendar.YEAR)));
        wZeile.append(sTrenner);
        wZeile.append(Einstellungen.aktJob.getString("name"));

        pCSV.println(wZeile.toString());
        // Replacing the title with a lone separator produces a near-empty spacer row before the
        // column headings.
        wZeile.replace(0, wZeile.length(), sTrenner);
        pCSV.println(wZeile.toString());
        wZeile.delete(0, wZeile.length());
        wZeile.append(Einstellungen.res.getString(R.string.monat))
                .append(sTrenner);
        wZeile.append(Einstellungen.res.getString(R.string.soll))
                .append(sTrenner);
        wZeile.append(Einstellungen.res.getString(R.string.ist))
                .append(sTrenner);
        wZeile.append(Einstellungen.res.getString(R.string.diff_h))
                .append(sTrenner);
        wZeile.append(Einstellungen.res.getString(R.string.saldo_vor_h))
                .append(sTrenner);
        wZeile.append(Einstellungen.res.getString(R.string.TitelUeberMonat))
                .append(sTrenner);
        wZeile.append(Einstellungen.res.getString(R.string.saldo_h));
        pCSV.println(wZeile.toString());

        // The do-while always writes the start month, then stops once adding a month wraps into
        // January. A March start, for example, gives rows March to December, ten in all.
        do {
            // Calendar months are 0-based, so one is added to get the 1 to 12 month that
            // Arbeitsmonat receives.
            mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true, false);

            wZeile.delete(0, wZeile.length());
            wZeile.append(fMonat.format(cal.getTime())).append(sTrenner);
            mZeit.set(mMonat.getSoll());
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            // The running total takes the value back out of mZeit, so the total adds up the same
            // figures shown in the rows.
            tSoll = tSoll + mZeit.getInt();
            mZeit.set(mMonat.getIst());
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            tIst = tIst + mZeit.getInt();
            // The monthly difference is worked out afresh from this month's actual and target, not
            // from the running totals.
            mZeit.set(mMonat.getIst() - mMonat.getSoll());
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);

            mZeit.set(mMonat.getSaldoVormonat());
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            // The carried-over balance is taken from the first exported month only, whatever
            // its sign.
            if (cal.getTimeInMillis() == DatumBeginn) {
                sSaldo = mMonat.getSaldoVormonat();
            }
            mZeit.set(mMonat.getAuszahlung());
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            tbezUeberstunden = tbezUeberstunden + mZeit.getInt();
            mZeit.set(mMonat.getSaldo());
            wZeile.append(mZeit.getStundenString(false));

            pCSV.println(wZeile.toString());

            // Moving a month changes the time in milliseconds, so the equality test above can
            // match only in the first pass.
            cal.add(Calendar.MONTH, 1);
        } while (cal.get(Calendar.MONTH) > 0);
        // The total row is left out when the balance is reset, because a year-end balance built
        // from the opening balance would not apply.
        if (!Einstellungen.mPreferenzen.getBoolean("opt_reset_saldo", false)) {
            wZeile.delete(0, wZeile.length());
            wZeile.append(Einstellungen.res.getString(R.string.total))
                    .append(sTrenner);
            mZeit.set(tSoll);
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            mZeit.set(tIst);
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            mZeit.set(tIst - tSoll);
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            mZeit.set(sSaldo);
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            mZeit.set(tbezUeberstunden);
            wZeile.append(mZeit.getStundenString(false))
                    .append(sTrenner);
            // The year-end balance is actual minus target plus the opening balance minus paid-out
            // hours. For example, 1000 actual, 900 target, 50 carried over and 30 paid gives 120.
            mZeit.set(tIst - tSoll + sSaldo - tbezUeberstunden);
            wZeile.append(mZeit.getStundenString(false));

            pCSV.println(wZeile.toString());
        }
        // Two spacer rows separate the hours block from the day-category block.
        wZeile.replace(0, wZeile.length(), sTrenner);
        pCSV.println(wZeile.toString());

        pCSV.println(wZeile.toString());
        wZeile.delete(0, wZeile.length());
        wZeile.append(Einstellungen.res.getString(R.string.monat))
                .append(sTrenner);
        // The header uses the job's names for the 15 additional categories, in the same order as
        // the value columns below.
        for (i = 1; i <= 15; i++) {
            wZeile.append(Einstellungen.aktJob.getZusatz_Name(i))
                    .append(sTrenner);
        }
        pCSV.println(wZeile.toString());

        // The first loop has moved the calendar into January of the next year, so it must go back
        // to the start date before the months are walked again.
        cal.setTimeInMillis(DatumBeginn);

        do {
            mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true, false);

            wZeile.delete(0, wZeile.length());
            wZeile.append(fMonat.format(cal.getTime())).append(sTrenner);
            for (i = 1; i <= 15; i++) {
                // Each category sum is written to the row and also added to its yearly slot, so
                // the total row matches the printed values.
                float mTage = mMonat.getSummeAlternativTage(i);
                wZeile.append(Einstellungen.zahlenformat.format(mTage)).append(sTrenner);
                tTage[i] = tTage[i] + mTage;
            }
            pCSV.println(wZeile.toString());

            cal.add(Calendar.MONTH, 1);
        } while (cal.get(Calendar.MONTH) > 0);

        wZeile.delete(0, wZeile.length());
        wZeile.append(Einstellungen.res.getString(R.string.total))
                .append(sTrenner);
        for (i = 1; i <= 15; i++) {
            wZeile.append(Einstellungen.zahlenformat
                    .format(tTage[i])).append(sTrenner);
        }
        pCSV.println(wZeile.toString());

        isSpesen = Einstellungen.mPreferenzen.getBoolean("opt_spesen", false);
        // The distance and expense block appears if either option is on. Both columns are always
        // written together.
        if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)
                || isSpesen) {
            cal.setTimeInMillis(DatumBeginn);
            wZeile.delete(0, wZeile.length());
            wZeile.append(Einstellungen.res.getString(R.string.monat))
                    .append(sTrenner);
            wZeile.append(Einstellungen.aktJob.getString("t_km")).append(
                    sTrenner);
            wZeile.append(Einstellungen.aktJob.getString("t_spesen"));

            pCSV.println(wZeile.toString());
            do {
                mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true, false);

                wZeile.delete(0, wZeile.length());
                wZeile.append(fMonat.format(cal.getTime())).append(sTrenner);
                wZeile.append(Einstellungen.zahlenformat.format(mMonat
                        .getSummeStrecke())).append(
                        sTrenner);
                wZeile.append(Einstellungen.zahlenformat.format(mMonat
                        .getSummeSpesen()));

                pCSV.println(wZeile.toString());
                // The totals add the raw monthly sums rather than the formatted text, so any
                // rounding in zahlenformat is applied only once, in the total row.
                tKilometer = tKilometer + mMonat.getSummeStrecke();
                tSpesen = tSpesen + mMonat.getSummeSpesen();
                cal.add(Calendar.MONTH, 1);
            } while (cal.get(Calendar.MONTH) > 0);
            wZeile.delete(0, wZeile.length());
            wZeile.append(Einstellungen.res.getString(R.string.total))
                    .append(sTrenner);
            wZeile.append(Einstellungen.zahlenformat.format(tKilometer))
                    .append(sTrenner);
            wZeile.append(Einstellungen.zahlenformat.format(tSpesen));

            pCSV.println(wZeile.toString());
        }
        // Flushing writes out the buffered text. Closing the PrintWriter also closes the
        // FileOutputStream underneath it.
        pCSV.flush();
        pCSV.close();
    }
}
