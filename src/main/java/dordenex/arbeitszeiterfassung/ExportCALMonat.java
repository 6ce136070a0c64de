/*
 * Writes one month of recorded work days to the given stream as a comma-separated calendar import
 * file: one header row, then up to two event rows per day. The month comes from DatumBeginn, and
 * its days are read through Arbeitsmonat. Each day's two entry slots (zusatz_1 and zusatz_2, with
 * their own times and place ids and one shared note) become separate rows, built in one reused
 * StringBuilder. Times are formatted through Uhrzeit, dates through Einstellungen.datumsformat,
 * and place names come from Einsatzorte. The writer is flushed and closed at the end, which also
 * closes the caller's stream.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

/* gesamter Monat
 * Betreff - Datum - Zeit von - Datum2 - Zeit bis - Ganztägig - Beschreibung - Einsatzort - Privat
 */
public class ExportCALMonat {
    /**
     * The constructor writes the complete file and closes the stream before it returns, so the
     * caller must not write to fos afterwards.
     */
    public ExportCALMonat(long DatumBeginn, FileOutputStream fos) throws Exception {
        Einsatzorte eOrte = new Einsatzorte(Einstellungen.Datenbank, Einstellungen.aktJob.getId());
        String sTRUE = "true";
        String sFALSE = "false";
        PrintWriter pCAL = new PrintWriter(fos);
        StringBuilder wZeile = new StringBuilder(1024);
        String sTrenner = ",";
        // cal walks the days of the month, while calFolgetag holds the day after cal and serves as
        // the end date of entries that run past midnight.
        Calendar cal = Calendar.getInstance();
        Calendar calFolgetag = Calendar.getInstance();
        cal.setTimeInMillis(DatumBeginn);
        Uhrzeit mZeit = new Uhrzeit(0);
        // Calendar months are zero-based, hence the +1: a DatumBeginn in March gives MONTH 2 and
        // loads month 3.
        Arbeitsmonat mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true,false);

        // The header names the nine columns in the order every data row fills them, and each data
        // row appends exactly eight separators to match.
        wZeile.append("Subject"); // Betreff
        wZeile.append(sTrenner);
        wZeile.append("Start Date"); // Datum
        wZeile.append(sTrenner);
        wZeile.append("Start Time"); // Zeit von
        wZeile.append(sTrenner);
        wZeile.append("End Date"); // Datum 2
        wZeile.append(sTrenner);
        wZeile.append("End Time"); // Zeit bis
        wZeile.append(sTrenner);
        wZeile.append("All Day Event"); // Ganztägig
        wZeile.append(sTrenner);
        wZeile.append("Description"); // Beschreibung
        wZeile.append(sTrenner);
        wZeile.append("Location"); // Einsatzort
        wZeile.append(sTrenner);
        wZeile.append("Private"); // Privat

        pCAL.println(wZeile.toString());
        // Clearing the builder instead of creating a new one keeps its buffer for every following
        // row.
        wZeile.delete(0, wZeile.length());

        // Days without a stored record, where getArbeitstag returns null, produce no rows.
        for (int i = mMonat.getStartTag(); i <= mMonat.getEndTag(); i++) {
            // Only the day field changes, so year and month stay those of DatumBeginn.
            cal.set(Calendar.DAY_OF_MONTH, i);
            // This is recomputed from cal each day, so ends of months and years roll over: the
            // 31st of a month gives the 1st of the next.
            calFolgetag.setTimeInMillis(cal.getTimeInMillis());
            calFolgetag.add(Calendar.DAY_OF_MONTH, 1);
            ContentValues mTag = mMonat.getArbeitstag(i);
            if (mTag != null) {
                int mZusatz_1 = mTag.getAsInteger("zusatz_1");
                int mZusatz_2 = mTag.getAsInteger("zusatz_2");
                String mNotiz = mTag.getAsString("bemerkung");
                // This is the position of the first line break in the original note, and both rows
                // test this same value. A note without a line break (-1) therefore gives neither
                // row a description.
                int mMarker = mNotiz.indexOf("\n");
                // 1.Arbeitseintrag
                if (mZusatz_1> 0) {
                    wZeile.append(Einstellungen.aktJob.getZusatz_Name(mZusatz_1));
                    wZeile.append(sTrenner);
                    wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                    wZeile.append(sTrenner);
                    // Only ARBEITSZEIT entries carry clock times; every other type leaves the
                    // start and end time columns empty.
                    if (mZusatz_1 == Einstellungen.ARBEITSZEIT) {
                        mZeit.set(mTag.getAsInteger("von_1"));
                        wZeile.append(mZeit.getString(false));
                    }
                    wZeile.append(sTrenner);
                    if (mZusatz_1 == Einstellungen.ARBEITSZEIT) {
                        // An end that is not after the start means the shift crosses midnight. For
                        // example, von_1 1320 and bis_1 360 put the end date on calFolgetag, and
                        // equal values count as crossing too.
                        if (mTag.getAsInteger("von_1") >= mTag.getAsInteger("bis_1"))
                            wZeile.append(Einstellungen.datumsformat.format(calFolgetag.getTime()));
                        else
                            wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                    } else
                        wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                    wZeile.append(sTrenner);
                    if (mZusatz_1 == Einstellungen.ARBEITSZEIT) {
                        mZeit.set(mTag.getAsInteger("bis_1"));
                        wZeile.append(mZeit.getString(false));
                    }
                    wZeile.append(sTrenner);
                    // A row is all-day only when both slots hold the same type other than
                    // ARBEITSZEIT. A non-working entry next to a different second entry gets no
                    // times but is still not all-day.
                    if (mZusatz_1 != Einstellungen.ARBEITSZEIT && mZusatz_1 == mZusatz_2)
                        wZeile.append(sTRUE);
                    else
                        wZeile.append(sFALSE);
                    wZeile.append(sTrenner);

                    // This must run before the second entry, because it cuts the first line off
                    // mNotiz. If zusatz_1 is 0, this never runs and the second row gets the whole
                    // note.
                    // The description is quoted, with inner quotes doubled, so commas and line breaks of
                    // the note stay inside its field.
                    if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true) && mMarker >= 0) {
                        wZeile.append('"').append(mNotiz.substring(0, mMarker).replace("\"", "\"\"")).append('"');
                        mNotiz = mNotiz.substring(mMarker + 1);
                    }
                    wZeile.append(sTrenner);
                    // Place names are looked up only for ARBEITSZEIT entries, and only when the
                    // opt_eort preference (default true) is set.
                    if (mZusatz_1 == Einstellungen.ARBEITSZEIT && Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
                        wZeile.append(eOrte.getName(mTag.getAsLong("eort_1")));
                    wZeile.append(sTrenner);
                    wZeile.append(sFALSE);
                    pCAL.println(wZeile.toString());
                    wZeile.delete(0, wZeile.length());

                }
                // 2. Arbeitseintrag
                if (mZusatz_2 > 0) {
                    wZeile.append(Einstellungen.aktJob.getZusatz_Name(mZusatz_2));
                    wZeile.append(sTrenner);
                    wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                    wZeile.append(sTrenner);
                    if (mZusatz_2 == Einstellungen.ARBEITSZEIT) {
                        mZeit.set(mTag.getAsInteger("von_2"));
                        wZeile.append(mZeit.getString(false));
                    }
                    wZeile.append(sTrenner);
                    if (mZusatz_2 == Einstellungen.ARBEITSZEIT) {
                        if (mTag.getAsInteger("von_2") >= mTag.getAsInteger("bis_2"))
                            wZeile.append(Einstellungen.datumsformat.format(calFolgetag.getTime()));
                        else
                            wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                    } else
                        wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                    wZeile.append(sTrenner);
                    if (mZusatz_2 == Einstellungen.ARBEITSZEIT) {
                        mZeit.set(mTag.getAsInteger("bis_2"));
                        wZeile.append(mZeit.getString(false));
                    }
                    wZeile.append(sTrenner);
                    if (mZusatz_2 != Einstellungen.ARBEITSZEIT && mZusatz_1 == mZusatz_2)
                        wZeile.append(sTRUE);
                    else
                        wZeile.append(sFALSE);
                    wZeile.append(sTrenner);

                    // This row uses what is left of mNotiz: the text after the first line break if
                    // the first row ran, otherwise the whole note.
                    if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true) && mMarker >= 0) {
                        wZeile.append('"').append(mNotiz.replace("\"", "\"\"")).append('"');
                    }
                    wZeile.append(sTrenner);
                    if (mZusatz_2 == Einstellungen.ARBEITSZEIT && Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
                        wZeile.append(eOrte.getName(mTag.getAsLong("eort_2")));
                    wZeile.append(sTrenner);
                    wZeile.append(sFALSE);
                    pCAL.println(wZeile.toString());
                    wZeile.delete(0, wZeile.length());
                }
            }
        }
        // Closing the PrintWriter also closes fos.
        pCAL.flush();
        pCAL.close();
    }
}
