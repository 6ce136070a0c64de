/*
 * Writes one week of the current job's time records as CSV to the given stream, starting at the
 * given day. The constructor does all the work. It prints a title line, two header lines, one row
 * per day for seven days, then total, target and difference lines, and finally flushes and closes
 * the writer. Day data comes from an Arbeitsmonat loaded for the month of the current day and
 * reloaded whenever the week crosses into a new month. Which optional columns appear depends on
 * the preferences in Einstellungen, and those preferences and Einstellungen.aktJob must be set up
 * before construction.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Diese Klasse exportiert die Daten einer Woche im CSV-Format
 */
public class ExportCSVWoche {
    private Arbeitsmonat mMonat;

    /**
     * Built when the object is created from the shared database and the current job's id, so
     * Einstellungen.aktJob must already be set. It turns the stored location ids eort_1 and eort_2
     * into names for the rows.
     */
    private Einsatzorte eOrte = new Einsatzorte(Einstellungen.Datenbank, Einstellungen.aktJob.getId());


    /**
     * DatumBeginn is a time in milliseconds, and the rows cover that day and the next six. Closing
     * the PrintWriter at the end also closes fos, so the caller cannot write to the stream
     * afterwards.
     */
    public ExportCSVWoche(long DatumBeginn, FileOutputStream fos) throws Exception {
        int i;
        PrintWriter pCSV = new PrintWriter(fos);

        StringBuilder wZeile = new StringBuilder(1024);
        // Falls back to ";" when no separator is configured. Appending the slice 0..n of sTrenner
        // later emits n separators only when the separator is a single character. The largest
        // slice used below is 10, which fits in the 16 copies.
        String sTrenner = Einstellungen.mPreferenzen.getString("ex_csvtrenner", ";");

        // ein Trennzeichen ist viel zu kurz. Wir machen den Trennstring daher 16 mal so lang
        for (i=1;i<5;i++)
            sTrenner = sTrenner+sTrenner;

        // This calendar walks forward one day per row and also decides when the month data must be
        // reloaded.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(DatumBeginn);

        DateFormat fTag = new SimpleDateFormat("EEEE",Locale.getDefault());

        // The running totals only collect days on or after the job's start date. They feed the
        // total line and the difference line.
        int tBrutto = 0;
        int tNetto = 0;
        int tPause = 0;
        float tStrecke =0.0f;
        float tSpesen =0.0f;
        int wSoll = Einstellungen.aktJob.getWocheSoll();
        // Half a day's target, one per shift. Integer division drops a remainder: a day target of
        // 481 gives 240, so a fully removed day lowers the week target by 480.
        int sSoll = Einstellungen.aktJob.getTagSoll()/2;

        // Marks that the current day has time worth a pause and net cell.
        boolean isPause = false;
        Uhrzeit mZeit = new Uhrzeit(0);
        // Calendar.MONTH counts from 0, hence the +1 for the month number passed here.
        Arbeitsmonat mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(),cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,true,false);

        // Title line: export label and user, then week number/year, then the job name, with empty
        // cells between them.
        wZeile.append(Einstellungen.res.getString(R.string.exp_pdf_postfix_woche)).append(" ");
        wZeile.append(
                Einstellungen.mPreferenzen.getString("user",""));
        wZeile.append(sTrenner,0,5);
        wZeile.append(Einstellungen.res.getString(R.string.woche)).append(" ")
                .append(cal.get(Calendar.WEEK_OF_YEAR)).append("/").append(cal.get(Calendar.YEAR));
        wZeile.append(sTrenner,0,4);
        wZeile.append(Einstellungen.aktJob.getString("name"));
        pCSV.println(wZeile.toString());
        // Clearing and printing the empty builder produces a blank spacer line.
        wZeile.delete(0,wZeile.length());
        pCSV.println(wZeile.toString());
        wZeile.delete(0,wZeile.length());

        // Two empty cells skip the day and date columns. Each shift name then sits over its block,
        // which is four cells wide with locations and three without.
        wZeile.append(sTrenner,0,2);
        wZeile.append(Einstellungen.aktJob.getString("schicht_name_1"));
        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
            wZeile.append(sTrenner,0,4);
        else
            wZeile.append(sTrenner, 0, 3);
        wZeile.append(Einstellungen.aktJob.getString("schicht_name_2"));
        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
            wZeile.append(sTrenner,0,4);
        else
            wZeile.append(sTrenner, 0, 3);
        // After the second shift block the label lands over the gross column. The two separators
        // then move the second copy over the net column.
        wZeile.append(Einstellungen.res.getString(R.string.arbeitszeit));
        wZeile.append(sTrenner,0,2);
        wZeile.append(Einstellungen.res.getString(R.string.arbeitszeit));
        wZeile.append(sTrenner,0,1);

        // With notes enabled one extra empty cell keeps the km and expenses titles over their own
        // columns.
        if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true))
            wZeile.append(sTrenner,0,1);
        if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", true)) {
            wZeile.append(Einstellungen.aktJob.getString("t_km"));
            wZeile.append(sTrenner,0,1);
        }
        if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", true)) {
            wZeile.append(Einstellungen.aktJob.getString("t_spesen"));
        }
        pCSV.println(wZeile.toString());
        wZeile.delete(0, wZeile.length());
        // Column header line, matching the per-day row layout cell for cell.
        wZeile.append(Einstellungen.res.getString(R.string.tag));
        wZeile.append(sTrenner,0,1);
        wZeile.append(Einstellungen.res.getString(R.string.datum));
        wZeile.append(sTrenner,0,1);

        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true)) {
            wZeile.append(Einstellungen.res.getString(R.string.einsatzort));
            wZeile.append(sTrenner,0,1);
        }
        wZeile.append(Einstellungen.res.getString(R.string.von));
        wZeile.append(sTrenner,0,1);
        wZeile.append(Einstellungen.res.getString(R.string.bis));
        wZeile.append(sTrenner,0,1);
        wZeile.append(Einstellungen.res.getString(R.string.exp_sunden));
        wZeile.append(sTrenner,0,1);

        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true)) {
            wZeile.append(Einstellungen.res.getString(R.string.einsatzort));
            wZeile.append(sTrenner,0,1);
        }
        wZeile.append(Einstellungen.res.getString(R.string.von));
        wZeile.append(sTrenner,0,1);
        wZeile.append(Einstellungen.res.getString(R.string.bis));
        wZeile.append(sTrenner,0,1);
        wZeile.append(Einstellungen.res.getString(R.string.exp_sunden));
        wZeile.append(sTrenner,0,1);
        wZeile.append(Einstellungen.res.getString(R.string.brutto));
        wZeile.append(sTrenner,0,1);
        wZeile.append(Einstellungen.res.getString(R.string.k_pause));
        wZeile.append(sTrenner,0,1);
        wZeile.append(Einstellungen.res.getString(R.string.netto));
        wZeile.append(sTrenner, 0, 1);

        if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)){
            wZeile.append(Einstellungen.res.getString(R.string.bemerkung));
            wZeile.append(sTrenner, 0, 1);
        }

        if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", true)){
            wZeile.append("km");
            wZeile.append(sTrenner, 0, 1);
        }
        if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", true)){
            wZeile.append(Einstellungen.sWaehrung);
            wZeile.append(sTrenner, 0, 1);
        }
        pCSV.println(wZeile.toString());
        // Seven rows, one per day starting at DatumBeginn.
        for (i = 1; i <= 7; i++) {
            wZeile.delete(0, wZeile.length());
            // Days before the job started print an empty row and remove the whole day target. For
            // example, a day target of 480 lowers the week target by 2 × 240.
            if(cal.getTime().before(Einstellungen.aktJob.getStartDatum())){
                wSoll =wSoll - 2 * sSoll;
            }
            else {
                // Looked up by day of month in the currently loaded month. Null means the day has
                // no record, and the row is filled with empty cells.
                ContentValues mTag = mMonat.getArbeitstag(cal.get(Calendar.DAY_OF_MONTH));
                wZeile.append(fTag.format(cal.getTime()));
                wZeile.append(sTrenner, 0, 1);
                wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                wZeile.append(sTrenner, 0, 1);
                if (mTag == null) {
                    wZeile.append(sTrenner, 0, 9);
                } else {

                    // A code other than work time, short-time work or empty shift is treated as a
                    // special entry. Its name is printed in place of the shift times.
                    if (
                            mTag.getAsInteger("zusatz_1") != Einstellungen.ARBEITSZEIT
                                    && mTag.getAsInteger("zusatz_1") != Einstellungen.KURZARBEIT
                                    && mTag.getAsInteger("zusatz_1") != Einstellungen.KEINESCHICHT
                                    ) {
                        // A negative effect lowers the target by half a day. If the other shift is
                        // empty, the target also loses the other half. For example, with sSoll
                        // 240, a special entry with negative effect plus an empty second shift
                        // lowers wSoll by 480.
                        if (Einstellungen.aktJob.getZusatz_Wirkung(mTag.getAsInteger("zusatz_1")) < 0) {
                            wSoll -= sSoll;
                            if (mTag.getAsInteger("zusatz_2") == Einstellungen.KEINESCHICHT)
                                wSoll -= sSoll;
                        }
                        // One empty location cell, the name in the "from" cell and three
                        // separators give this branch the same width as a worked shift.
                        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
                            wZeile.append(sTrenner, 0, 1);
                        wZeile.append(Einstellungen.aktJob.getZusatz_Name(mTag.getAsInteger("zusatz_1")));
                        wZeile.append(sTrenner, 0, 3);
                    } else if (mTag.getAsInteger("zusatz_1") == Einstellungen.KEINESCHICHT) {
                        // Code 0 is an empty shift. One separator per cell of the shift block
                        // (four with locations, three without) keeps the later columns aligned.
                        wZeile.append(sTrenner, 0, Einstellungen.mPreferenzen.getBoolean("opt_eort", true) ? 4 : 3);
                    } else {
                        // Worked shift: location, start, end and that shift's gross time, taken
                        // from the month object with shift index 0.
                        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true)) {
                            wZeile.append(eOrte.getName(mTag.getAsLong("eort_1")));
                            wZeile.append(sTrenner, 0, 1);
                        }

                        mZeit.set(mTag.getAsInteger("von_1"));
                        wZeile.append(mZeit.getString(false));
                        wZeile.append(sTrenner, 0, 1);
                        mZeit.set(mTag.getAsInteger("bis_1"));
                        wZeile.append(mZeit.getString(false));
                        wZeile.append(sTrenner, 0, 1);
                        mZeit.set(mMonat.getSchichtArbeitBrutto(mTag.getAsInteger("tag"), 0));
                        wZeile.append(mZeit.getStundenString(true));
                        wZeile.append(sTrenner, 0, 1);
                        // This is set by either shift that printed times and by any day with
                        // gross time (credited absences too), so pause and net are filled on those
                        // days. It is reset after use so the next day starts clean.
                        isPause = true;
                    }
                    // Second shift, handled like the first but with the _2 fields, shift index 1,
                    // and the first shift's code checked for the extra half-day deduction.
                    if (
                            mTag.getAsInteger("zusatz_2") != Einstellungen.ARBEITSZEIT
                                    && mTag.getAsInteger("zusatz_2") != Einstellungen.KURZARBEIT
                                    && mTag.getAsInteger("zusatz_2") != Einstellungen.KEINESCHICHT
                                    ) {
                        if (Einstellungen.aktJob.getZusatz_Wirkung(mTag.getAsInteger("zusatz_2")) < 0) {
                            wSoll -= sSoll;
                            if (mTag.getAsInteger("zusatz_1") == Einstellungen.KEINESCHICHT)
                                wSoll -= sSoll;
                        }
                        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
                            wZeile.append(sTrenner, 0, 1);
                        wZeile.append(Einstellungen.aktJob.getZusatz_Name(mTag.getAsInteger("zusatz_2")));
                        wZeile.append(sTrenner, 0, 3);
                    } else if (mTag.getAsInteger("zusatz_2") == Einstellungen.KEINESCHICHT) {
                        wZeile.append(sTrenner, 0, Einstellungen.mPreferenzen.getBoolean("opt_eort", true) ? 4 : 3);
                    } else {
                        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true)) {
                            wZeile.append(eOrte.getName(mTag.getAsLong("eort_2")));
                            wZeile.append(sTrenner, 0, 1);
                        }

                        mZeit.set(mTag.getAsInteger("von_2"));
                        wZeile.append(mZeit.getString(false));
                        wZeile.append(sTrenner, 0, 1);
                        mZeit.set(mTag.getAsInteger("bis_2"));
                        wZeile.append(mZeit.getString(false));
                        wZeile.append(sTrenner, 0, 1);
                        mZeit.set(mMonat.getSchichtArbeitBrutto(mTag.getAsInteger("tag"), 1));
                        wZeile.append(mZeit.getStundenString(true));
                        wZeile.append(sTrenner, 0, 1);
                        isPause = true;
                    }
                    // The day's total gross time, or one empty cell when it is zero.
                    if (mMonat.getTagArbeitBrutto(cal.get(Calendar.DAY_OF_MONTH)) > 0) {
                        mZeit.set(mMonat.getTagArbeitBrutto(cal.get(Calendar.DAY_OF_MONTH)));
                        wZeile.append(mZeit.getStundenString(false));
                        wZeile.append(sTrenner, 0, 1);
                        // getInt returns the value just set, so the day's gross time is added to
                        // the weekly gross.
                        tBrutto = tBrutto + mZeit.getInt();
                        isPause = true;
                    } else
                        wZeile.append(sTrenner, 0, 1);

                    // Pause and net are filled only when isPause was set for this day. Otherwise
                    // two empty cells hold their place.
                    if (isPause) {
                        mZeit.set(mTag.getAsInteger("pause"));
                        wZeile.append(mZeit.getStundenString(false));
                        wZeile.append(sTrenner, 0, 1);
                        tPause = tPause + mZeit.getInt();

                        // Net normally is gross minus pause, so gross 500 with pause 30 gives 470.
                        // When opt_pause_bez is true the pause is counted as work, and net stays
                        // 500.
                        if (!Einstellungen.mPreferenzen.getBoolean("opt_pause_bez", false))
                            mZeit.set(mMonat.getTagArbeitBrutto(cal.get(Calendar.DAY_OF_MONTH)) - mTag.getAsInteger("pause"));
                        else
                            mZeit.set(mMonat.getTagArbeitBrutto(cal.get(Calendar.DAY_OF_MONTH)));
                        wZeile.append(mZeit.getStundenString(false));
                        wZeile.append(sTrenner, 0, 1);
                        tNetto = tNetto + mZeit.getInt();
                        isPause = false;
                    } else
                        wZeile.append(sTrenner, 0, 2);

                    if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
                        // Line breaks in the note become " - " so each note stays on its CSV row.
                        if (mTag.getAsString("bemerkung") != null)
                            wZeile.append(mTag.getAsString("bemerkung").replaceAll("[\n]", " - "));
                        wZeile.append(sTrenner, 0, 1);
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", true)) {
                        // Distance and expenses print and add to the totals only when positive. A
                        // zero value leaves the cell empty.
                        if (mMonat.getTagStrecke(cal.get(Calendar.DAY_OF_MONTH)) > 0) {
                            wZeile.append(Einstellungen.zahlenformat.format(mMonat.getTagStrecke(cal.get(Calendar.DAY_OF_MONTH))));
                            tStrecke += mMonat.getTagStrecke((cal.get(Calendar.DAY_OF_MONTH)));
                        }
                        wZeile.append(sTrenner, 0, 1);
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", true)) {
                        if (mMonat.getTagSpesen(cal.get(Calendar.DAY_OF_MONTH)) > 0) {
                            wZeile.append(Einstellungen.zahlenformat.format(mMonat.getTagSpesen(cal.get(Calendar.DAY_OF_MONTH))));
                            tSpesen += mMonat.getTagSpesen(cal.get(Calendar.DAY_OF_MONTH));
                        }
                        wZeile.append(sTrenner, 0, 1);
                    }
                    // Two trailing separators end the data row.
                    wZeile.append(sTrenner, 0, 2);
                }
            }
            // Days before the job start also print here, as an empty line.
            pCSV.println(wZeile.toString());
            cal.add(Calendar.DAY_OF_MONTH,1);
            // When the date rolls over to the 1st, the next month is loaded. Without this, a week
            // starting on the 30th of a 30-day month would read the following day from the old
            // month's day 1.
            if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, true, false);
            }
        }
        
        // Total, Soll und Differenz in den letzten Zeilen
        wZeile.delete(0, wZeile.length());
        // Blank line separating the daily rows from the totals.
        pCSV.println(wZeile.toString());
        // Eight separators move to the gross column when there are no locations. Locations add two
        // more cells.
        wZeile.append(Einstellungen.res.getString(R.string.total))
                .append(sTrenner, 0, 8);
        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
            wZeile.append(sTrenner,0,2);
        mZeit.set(tBrutto);
        wZeile.append(mZeit.getStundenString(false))
                .append(sTrenner,0,1);
        mZeit.set(tPause);
        wZeile.append(mZeit.getStundenString(false))
                .append(sTrenner,0,1);
        mZeit.set(tNetto);
        wZeile.append(mZeit.getStundenString(false))
                .append(sTrenner,0,1);
        if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true))
            wZeile.append(sTrenner, 0, 1);

        // The km and expense totals are printed only for the columns that are shown.
        if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", true))
            wZeile.append(Einstellungen.zahlenformat.format(tStrecke))
                    .append(sTrenner,0,1);
        if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", true))
            wZeile.append(Einstellungen.zahlenformat.format(tSpesen))
                    .append(sTrenner,0,1);
        pCSV.println(wZeile.toString());

        wZeile.delete(0, wZeile.length());
        // Ten separators, plus two with locations, place the target under the net column so the
        // two can be compared.
        wZeile.append(Einstellungen.res.getString(R.string.soll))
                .append(sTrenner, 0, 10);
        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
            wZeile.append(sTrenner,0,2);
        mZeit.set(wSoll);
        wZeile.append(mZeit.getStundenString(false));
        pCSV.println(wZeile.toString());

        wZeile.delete(0, wZeile.length());
        wZeile.append(Einstellungen.res.getString(R.string.diff_h))
                .append(sTrenner, 0, 10);
        if (Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
            wZeile.append(sTrenner,0,2);

        // Difference is net minus target and is negative when the week's work falls short of the
        // target.
        mZeit.set(tNetto-wSoll);
        wZeile.append(mZeit.getStundenString(false));

        pCSV.println(wZeile.toString());

        // Flushing before closing makes sure the buffered lines reach the stream.
        pCSV.flush();
        pCSV.close();

    }
}
