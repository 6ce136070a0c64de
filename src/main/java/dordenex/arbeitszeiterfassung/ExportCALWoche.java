/*
 * Writes seven consecutive days, starting at DatumBeginn, as a comma-separated calendar import
 * file with the same column layout as the monthly export: one header row and up to two event rows
 * per recorded day. cal and calFolgetag advance together by one day per pass. The Arbeitsmonat is
 * reloaded whenever cal enters a new month, because day records are looked up by day of month.
 * KURZARBEIT entries also carry their recorded times, and other entry types take default times
 * from the current job when the two slots differ. Days before the job's start date are skipped,
 * and the writer is closed at the end, which also closes fos.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

/*
 * woechentlicher Datensatz
 * Betreff - Datum - Zeit von - Datum2 - Zeit bis - Ganztägig - Beschreibung - Einsatzort - Privat
 */
public class ExportCALWoche {
    /**
     * The constructor writes the whole file and closes the stream before returning. cal keeps the
     * time of day of DatumBeginn, and that time takes part in the start-date comparison below.
     */
    public ExportCALWoche(long DatumBeginn, FileOutputStream fos) throws Exception {
        Einsatzorte eOrte = new Einsatzorte(Einstellungen.Datenbank, Einstellungen.aktJob.getId());
        String sTRUE = "true";
        String sFALSE = "false";
        PrintWriter pCAL = new PrintWriter(fos);
        StringBuilder wZeile = new StringBuilder(1024);
        String sTrenner = ",";
        Calendar cal = Calendar.getInstance();
        Calendar calFolgetag = Calendar.getInstance();
        cal.setTimeInMillis(DatumBeginn);
        // calFolgetag starts one day ahead of cal and is advanced in step at the end of each pass,
        // so it always holds the following day.
        calFolgetag.setTimeInMillis(DatumBeginn);
        calFolgetag.add(Calendar.DAY_OF_MONTH,1);
        Uhrzeit mZeit = new Uhrzeit(0);
        // This loads only the month of the first day; later months are loaded inside the loop.
        Arbeitsmonat mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true,false);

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
        wZeile.delete(0, wZeile.length());

        // There are exactly seven passes, one per day, whether a day is skipped, empty or written.
        for (int i = 1 ; i<=7;i++){
            // Days before the job's start date produce no rows but still advance both calendars at
            // the end of the pass.
            if (!cal.getTime().before(Einstellungen.aktJob.getStartDatum())) {
                // The lookup is by day of month, so it is correct only while mMonat belongs to
                // cal's month, which the reload at the end of each pass ensures.
                ContentValues mTag = mMonat.getArbeitstag(cal.get(Calendar.DAY_OF_MONTH));
                if (mTag != null) {
                    int mZusatz_1 = mTag.getAsInteger("zusatz_1");
                    int mZusatz_2 = mTag.getAsInteger("zusatz_2");
                    String mNotiz = mTag.getAsString("bemerkung");
                    // This line-break position of the original note is shared by both rows, so a
                    // note without a line break gives neither row a description.
                    int mMarker = mNotiz.indexOf("\n");
                    // 1.Arbeitseintrag
                    if (mZusatz_1 > 0) {
                        wZeile.append(Einstellungen.aktJob.getZusatz_Name(mZusatz_1));
                        wZeile.append(sTrenner);
                        wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                        wZeile.append(sTrenner);
                        // Working time and short-time work use the times stored for the day.
                        if (mZusatz_1 == Einstellungen.ARBEITSZEIT || mZusatz_1 == Einstellungen.KURZARBEIT) {
                            mZeit.set(mTag.getAsInteger("von_1"));
                            wZeile.append(mZeit.getString(false));
                        } else if (mZusatz_1 != mZusatz_2) {
                            mZeit.set(Einstellungen.aktJob.getInt("von_1"));
                            wZeile.append(mZeit.getString(false));
                        }
                        wZeile.append(sTrenner);
                        if (mZusatz_1 == Einstellungen.ARBEITSZEIT || mZusatz_1 == Einstellungen.KURZARBEIT) {
                            // An end that is not after the start means the entry runs past
                            // midnight: von_1 1320 with bis_1 360 dates the end on calFolgetag.
                            // Entries without their own times always end on the same date, even
                            // when job default times were written.
                            if (mTag.getAsInteger("von_1") >= mTag.getAsInteger("bis_1"))
                                wZeile.append(Einstellungen.datumsformat.format(calFolgetag.getTime()));
                            else
                                wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                        } else
                            wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                        wZeile.append(sTrenner);
                        if (mZusatz_1 == Einstellungen.ARBEITSZEIT || mZusatz_1 == Einstellungen.KURZARBEIT) {
                            mZeit.set(mTag.getAsInteger("bis_1"));
                            wZeile.append(mZeit.getString(false));
                        } else if (mZusatz_1 != mZusatz_2) {
                            mZeit.set(Einstellungen.aktJob.getInt("bis_1"));
                            wZeile.append(mZeit.getString(false));
                        }
                        wZeile.append(sTrenner);
                        // A row is all-day only when both slots share one type that is neither
                        // ARBEITSZEIT nor KURZARBEIT, which is exactly the case in which the time
                        // branches above write nothing.
                        if (mZusatz_1 != Einstellungen.ARBEITSZEIT && mZusatz_1 != Einstellungen.KURZARBEIT && mZusatz_1 == mZusatz_2)
                            wZeile.append(sTRUE);
                        else
                            wZeile.append(sFALSE);
                        wZeile.append(sTrenner);

                        // The first line of the note is cut off mNotiz here, so the second entry
                        // gets only the rest. If there is no first entry, the second row gets the
                        // whole note.
                        // The description is quoted, with inner quotes doubled, so commas and line breaks of
                        // the note stay inside its field.
                        if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true) && mMarker >= 0) {
                            wZeile.append('"').append(mNotiz.substring(0, mMarker).replace("\"", "\"\"")).append('"');
                            mNotiz = mNotiz.substring(mMarker + 1);
                        }
                        wZeile.append(sTrenner);
                        // Place names are written only for the two timed types, and only when
                        // opt_eort (default true) is set.
                        if ((mZusatz_1 == Einstellungen.ARBEITSZEIT || mZusatz_1 == Einstellungen.KURZARBEIT) && Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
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
                        if (mZusatz_2 == Einstellungen.ARBEITSZEIT || mZusatz_2 == Einstellungen.KURZARBEIT) {
                            mZeit.set(mTag.getAsInteger("von_2"));
                            wZeile.append(mZeit.getString(false));
                        } else if (mZusatz_1 != mZusatz_2) {
                            mZeit.set(Einstellungen.aktJob.getInt("von_2"));
                            wZeile.append(mZeit.getString(false));
                        }
                        wZeile.append(sTrenner);
                        if (mZusatz_2 == Einstellungen.ARBEITSZEIT || mZusatz_2 == Einstellungen.KURZARBEIT) {
                            if (mTag.getAsInteger("von_2") >= mTag.getAsInteger("bis_2"))
                                wZeile.append(Einstellungen.datumsformat.format(calFolgetag.getTime()));
                            else
                                wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                        } else
                            wZeile.append(Einstellungen.datumsformat.format(cal.getTime()));
                        wZeile.append(sTrenner);
                        if (mZusatz_2 == Einstellungen.ARBEITSZEIT || mZusatz_2 == Einstellungen.KURZARBEIT) {
                            mZeit.set(mTag.getAsInteger("bis_2"));
                            wZeile.append(mZeit.getString(false));
                        } else if (mZusatz_1 != mZusatz_2) {
                            mZeit.set(Einstellungen.aktJob.getInt("bis_2"));
                            wZeile.append(mZeit.getString(false));
                        }
                        wZeile.append(sTrenner);
                        if (mZusatz_2 != Einstellungen.ARBEITSZEIT && mZusatz_2 != Einstellungen.KURZARBEIT && mZusatz_1 == mZusatz_2)
                            wZeile.append(sTRUE);
                        else
                            wZeile.append(sFALSE);
                        wZeile.append(sTrenner);

                        // This row gets the rest of the note after the first row's cut, or the
                        // whole note if slot 1 was empty.
                        if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true) && mMarker >= 0) {
                            wZeile.append('"').append(mNotiz.replace("\"", "\"\"")).append('"');
                        }
                        wZeile.append(sTrenner);
                        if ((mZusatz_2 == Einstellungen.ARBEITSZEIT || mZusatz_2 == Einstellungen.KURZARBEIT) && Einstellungen.mPreferenzen.getBoolean("opt_eort", true))
                            wZeile.append(eOrte.getName(mTag.getAsLong("eort_2")));
                        wZeile.append(sTrenner);
                        wZeile.append(sFALSE);
                        pCAL.println(wZeile.toString());
                        wZeile.delete(0, wZeile.length());
                    }
                }
            }
            // cal advances after the day is written. Starting on the 29th of a 30-day month, the
            // passes cover the 29th, the 30th, then the 1st to the 5th of the next month.
            cal.add(Calendar.DAY_OF_MONTH,1);
            // Reaching day 1 means cal has crossed into the next month, so that month's records
            // are loaded before the next pass reads them. Seven days can cross at most one month
            // end.
            if (cal.get(Calendar.DAY_OF_MONTH)==1) { // neuer Monat
                mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true, false);
            }
            calFolgetag.add(Calendar.DAY_OF_MONTH,1);
        }
        // Closing the PrintWriter also closes fos.
        pCAL.flush();
        pCAL.close();
    }
}
