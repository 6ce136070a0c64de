/*
 * Renders one month of recorded work times for the current job as a single landscape A4 PDF page
 * and writes it to the given stream. The constructor loads the month into mMonat, draws a title
 * line, and asks getZeitTabelle for the cell grid. It then resizes and trims columns, draws the
 * table and two signature fields, and flushes. getZeitTabelle reads mMonat, eOrte and isNoSchicht2
 * and builds two header rows, one row per day that has an entry, and closing summary and balance
 * rows; appendMissingCells then pads every row to the length of the first. Which columns exist
 * depends on the preferences opt_eort, opt_notiz, opt_strecke, opt_spesen and opt_ueber, so the
 * column indices the constructor resizes must match the order in which getZeitTabelle adds cells.
 */
package dordenex.arbeitszeiterfassung;

import static dordenex.arbeitszeiterfassung.Einstellungen.Datenbank;
import static dordenex.arbeitszeiterfassung.Einstellungen.aktJob;
import static dordenex.arbeitszeiterfassung.Einstellungen.mPreferenzen;
import static dordenex.arbeitszeiterfassung.Einstellungen.res;

import android.content.ContentValues;

import com.pdfjet.A4;
import com.pdfjet.Align;
import com.pdfjet.Border;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;
import com.pdfjet.TextLine;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Diese Klasse erstellt die PDF-Datei der Arbeitsmonats-Tabelle
 * und schreibt sie in den übergebenen Stream
 */
public class ExportPDFMonat {

    /**
     * Field initializers run before the constructor body, so Datenbank and aktJob must already be
     * set when an instance is created. eOrte turns each day's stored eort_1 and eort_2 values into
     * the text of the location cells.
     */
    private Einsatzorte eOrte = new Einsatzorte(Datenbank, aktJob.getId());
    /**
     * True when the job's second shift has an empty name. The second header row then gets blank
     * cells in place of the shift-2 titles, and the constructor sets the shift-2 columns to width
     * 0.
     */
    private boolean isNoSchicht2 = aktJob.getString("schicht_name_2").equals("");
    /**
     * Assigned in the constructor before table.setData calls getZeitTabelle, which takes every day
     * value and every balance from it.
     */
    private Arbeitsmonat mMonat;

    /**
     * Only the year and month of DatumBeginn (epoch milliseconds) are used: they select the month
     * to load and are printed in the title. Everything is drawn on one page in a single pass, and
     * any exception from the data access or the PDF library leaves the constructor before flush.
     */
    public ExportPDFMonat(long DatumBeginn, FileOutputStream fos) throws Exception {
        // PDF-Datei erstellen
        PDF PDFfile = new PDF(fos);
        // Calendar.MONTH is zero-based, hence the +1 when building Arbeitsmonat: January gives 1.
        // getZeitTabelle subtracts 1 again when it sets its own calendar.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(DatumBeginn);
        mMonat = new Arbeitsmonat(aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true, false);
        // Seite im A4-Format im Querformat erstellen
        Page page = new Page(PDFfile, A4.LANDSCAPE);
        // The leading space in the pattern is part of the printed title; the month name follows
        // the device locale.
        DateFormat dFormat = new SimpleDateFormat(" MMMM yyyy", Locale.getDefault());
// Schriften festlegen
        Font fTitel = new Font(PDFfile, CoreFont.HELVETICA_BOLD);
        fTitel.setSize(12f);
        Font fKopf = new Font(PDFfile, CoreFont.HELVETICA_BOLD);
        fKopf.setSize(8f);
        Font fWert = new Font(PDFfile, CoreFont.HELVETICA);
        fWert.setSize(8f);

// drucken der Kopfzeile
        // Jobname
        float mLinks = 12f;
        // The title baseline is 36 pt from the top, with a 12 pt margin on each side. mRechts is
        // the x position where right-aligned items end.
        float mOben = 36f;
        float mRechts = page.getWidth() - mLinks;
        TextLine mText = new TextLine(fTitel);
        mText.setPosition(mLinks, mOben);
        mText.setText(aktJob.getString("name"));
        mText.drawOn(page);
        // Datum Monat
        TextLine mText1 = new TextLine(fTitel);
        mText1.setText(dFormat.format(cal.getTime()));
        // The text is centred on mRechts / 2, that is half of (page width - 12), by subtracting
        // half of its own width.
        mText1.setPosition(mRechts / 2 - mText1.getWidth() / 2, mOben);
        mText1.drawOn(page);
        // Username
        TextLine mText2 = new TextLine(fTitel);
        mText2.setText(res.getString(R.string.mail_arbeitszeit) + " " + mPreferenzen.getString("user", ""));
        // Right-aligned: the text starts its own width before the right margin, so its end touches
        // mRechts.
        mText2.setPosition(mRechts - mText2.getWidth(), mOben);
        mText2.drawOn(page);
// Tabelle unterhalb der Kopfzeile beginnen
        mOben = mOben + 12f;

        // Tabelle der Arbeitszeiten einsetzen
        Table table = new Table();
        // The second argument tells the table that the first two rows are header rows. The data
        // must be set before any width or cell access below.
        table.setData(getZeitTabelle(fKopf, fWert), 2);
        table.setCellBordersWidth(.2f);
        table.setPosition(mLinks, mOben);
        table.rightAlignNumbers();
        // Removes the rule between the group titles in row 0 and the column titles in row 1, so
        // the two rows read as one header.
        table.removeLineBetweenRows(0, 1);
        // Widths must be computed here, because the next step reads the automatic width of column
        // 2, the first start-time column.
        table.autoAdjustColumnWidths();
        // Die Spaltengröße für Start, Ende und Stunden neu setzen
        float mBreiteZeit = table.getColumnWidth(2) + 4f;
        // The default values passed to getBoolean here must match those used in getZeitTabelle
        // (opt_eort and opt_notiz true, opt_strecke and opt_spesen false). Otherwise the indices
        // resized here would point at different cells.
        if (!mPreferenzen.getBoolean("opt_strecke", false))
            mBreiteZeit += 8f;
        if (!mPreferenzen.getBoolean("opt_spesen", false))
            mBreiteZeit += 8f;
        if (!mPreferenzen.getBoolean("opt_eort", true))
            mBreiteZeit += 16f;
        if (!mPreferenzen.getBoolean("opt_notiz",true))
            mBreiteZeit += 16f;

        table.setColumnWidth(2,mBreiteZeit);
        table.setColumnWidth(3,mBreiteZeit);
        // Indices follow getZeitTabelle. With locations, columns 2-4 are shift 1, 5-7 are shift 2
        // and 8-10 are gross, break and net. Without locations, these groups are 2-3, 4-5 and 6-8.
        if (mPreferenzen.getBoolean("opt_eort", true)) {
            if (isNoSchicht2) {
                // Width 0 hides all three shift-2 columns, including its location column, when no
                // second shift is named.
                table.setColumnWidth(5, 0f);
                table.setColumnWidth(6, 0f);
                table.setColumnWidth(7, 0f);
            } else {
                table.setColumnWidth(5, mBreiteZeit);
                table.setColumnWidth(6, mBreiteZeit);
            }
            table.setColumnWidth(8, mBreiteZeit);
            table.setColumnWidth(9, mBreiteZeit);
            table.setColumnWidth(10, table.getColumnWidth(10) + 6f); // Netto vergrößern
        } else {
            // Without location columns, shift 2 has only start and end, at indices 4 and 5.
            if (isNoSchicht2) {
                table.setColumnWidth(4, 0f);
                table.setColumnWidth(5, 0f);
            } else {
                table.setColumnWidth(4, mBreiteZeit);
                table.setColumnWidth(5, mBreiteZeit);
            }
            table.setColumnWidth(6, mBreiteZeit);
            table.setColumnWidth(7, mBreiteZeit);
            table.setColumnWidth(8, table.getColumnWidth(8) + 6f); // Netto vergrößern
        }

        if (mPreferenzen.getBoolean("opt_notiz",true)) {
            // Bemerkungsspalte füllt die restliche Breite, zu lange Texte werden gekürzt
            int spaltenIndex;
            if (mPreferenzen.getBoolean("opt_eort", true)) {
                spaltenIndex = 11;
            } else {
                spaltenIndex = 9;
            }
            // The notes column directly follows net (index 11 with locations, 9 without). It grows
            // by the width left over after the table: mRechts - table width - mLinks, which equals
            // page width minus 24 minus the table width.
            float mBreite = table.getColumnWidth(spaltenIndex) + (mRechts - table.getWidth() - mLinks);
            table.setColumnWidth(spaltenIndex, mBreite);
            // Rows 0 and 1 are headers, so the first day row has index 2. The upper bound is the
            // number of days in the range plus 2: days 1 to 31 give rows 2 to 33. Rows exist only
            // for days that have an entry, so row indices do not equal day numbers.
            int mMaxTag = mMonat.getEndTag() - mMonat.getStartTag() + 3;
            for (int zeile = 2; zeile <= mMaxTag; zeile++) {
                Cell mCell = table.getCellAt(zeile, spaltenIndex);
                // A note is shortened when it is wider than the column minus 5 pt. It is then cut
                // to the number of leading characters that fit in the column minus 10 pt, and an
                // ellipsis is appended. The null check covers days whose bemerkung value is null.
                if (mCell.getText() != null && fWert.stringWidth(mCell.getText()) > mBreite - 5f) {
                    mCell.setText(mCell.getText().substring(0, fWert.getFitChars(mCell.getText(), mBreite - 10f)) + "…");
                }
            }
        }
        // All width and text changes must happen before this call, since drawing uses the table's
        // state at this moment.
        table.drawOn(page);
// Visenfeld Arbeitgeber
        TextLine mText3 = new TextLine(fKopf);
        // The underscore line is the signature line. Its measured width sets the start so that the
        // line ends at the right margin.
        mText3.setText("______________________________________");
        float mTextStart = mRechts - mText3.getWidth();
        // The line sits 26 pt above the page bottom and its label 10 pt lower, 16 pt above the
        // bottom. The same TextLine is reused for each piece because every drawOn paints its
        // current text at its current position.
        mText3.setPosition(mTextStart, page.getHeight() - 26f);
        mText3.drawOn(page);
        mText3.setPosition(mTextStart, page.getHeight() - 16f);
        mText3.setText(res.getString(R.string.visum_arbeitgeber));
        mText3.drawOn(page);
// Visenfeld Arbeitnehmer
        mText3.setText("______________________________________");
        // With location columns, the employee field starts at the left margin. Otherwise it sits
        // to the left of the employer field with a 24 pt gap. Its width is known because mText3
        // holds the underscore line again at this point.
        if (mPreferenzen.getBoolean("opt_eort", true)) {
            mTextStart = mLinks;
        } else {
            mTextStart = mTextStart - mText3.getWidth() - 24f;
        }
        mText3.setPosition(mTextStart, page.getHeight() - 26f);
        mText3.drawOn(page);
        mText3.setText(res.getString(R.string.visum_arbeitnehmer));
        mText3.setPosition(mTextStart, page.getHeight() - 16f);
        mText3.drawOn(page);
// zum Abschluss Datei flushen
        PDFfile.flush();
    }

    // Erstelle die Tabelle mit den Daten des Monats
    private List<List<Cell>> getZeitTabelle(Font fKopf, Font fWert) {
        // Rows are lists of cells in drawing order. A cell given setColSpan(n) is followed by the
        // n-1 cells it covers, so every row keeps the same index for each column. mMonat must be
        // set before this runs.
        List<List<Cell>> tableData = new ArrayList<List<Cell>>();
        //Datumsobjekt zum Speichern des bearbeiteten Tages im Monat
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mMonat.getJahr());
        cal.set(Calendar.MONTH, mMonat.getMonat() - 1);
        Locale locale = Locale.getDefault();
        DateFormat wochentagFormat = new SimpleDateFormat("E", locale);
        // Marks that at least one shift of the current day has times. It is set in the shift
        // branches and reset after the hour cells, so it does not carry over into the next day.
        boolean isPause = false;
        boolean oEinsatzorte = mPreferenzen.getBoolean("opt_eort", true);
        // One Uhrzeit is reused for every time and hour value: each use first sets it, then reads
        // its string.
        Uhrzeit mZeit = new Uhrzeit(0);
        // Running totals over the printed days, counting only positive values, shown in the
        // summary row.
        float tStrecke = 0;
        float tSpesen = 0;

        // Spalten-Kopf1: Schicht1, Schicht2, Arbeitsstunden, (Bemerkung,) (Strecke,) (Spesen)
        List<Cell> row = new ArrayList<Cell>();
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        String schicht1Name = aktJob.getString("schicht_name_1");
        row.add(new Cell(fKopf, schicht1Name)); // Schicht1 Eingabe1
        row.add(new Cell(fKopf));
        if (oEinsatzorte) {
            row.add(new Cell(fKopf));
            // With locations, shift 1 covers start, end and location (columns 2-4), so its title
            // spans 3 columns; without locations it spans columns 2-3.
            row.get(2).setColSpan(3);// Schicht1 Eingabe über 3 Spalten
        } else {
            row.get(2).setColSpan(2);// Schicht1 Eingabe über 2 Spalten
        }
        row.get(2).setTextAlignment(Align.CENTER);
        String schicht2Name = aktJob.getString("schicht_name_2");
        // The shift-2 title lands on the first shift-2 column, index 5 with locations and 4
        // without. It is added even when its name is empty.
        row.add(new Cell(fKopf, schicht2Name)); // Schicht2 beginn
        row.add(new Cell(fKopf));
        if (oEinsatzorte) {
            row.add(new Cell(fKopf));
            row.get(5).setColSpan(3); // Schicht2 Eingabe über 3 Spalten
            row.get(5).setTextAlignment(Align.CENTER);
        } else {
            row.get(4).setColSpan(2); // Schicht2 Eingabe über 2 Spalten
            row.get(4).setTextAlignment(Align.CENTER);
        }
        String arbeitsstundenTitel = res.getString(R.string.arbeitsstunden);
        row.add(new Cell(fKopf, arbeitsstundenTitel));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        // size() - 3 is the hours title just added, which spans the gross, break and net columns.
        row.get(row.size() - 3).setColSpan(3); // Arbeitsstunden über 3 Spalten
        row.get(row.size() - 3).setTextAlignment(Align.CENTER);
        // die Bemerkung dient hier zum Auffüllen auf volle Breite
        if (mPreferenzen.getBoolean("opt_notiz",true)) {
            row.add(new Cell(fKopf));
        }
        if (mPreferenzen.getBoolean("opt_strecke", false)) {
            String kmName = aktJob.getString("t_km");
            row.add(new Cell(fKopf, kmName));
        }
        if (mPreferenzen.getBoolean("opt_spesen", false)) {
            String spesenName = aktJob.getString("t_spesen");
            row.add(new Cell(fKopf, spesenName));
        }
        // Kopfzeile in Tabelle schreiben
        tableData.add(row);
        // Spalten-Kopf2 Tag, Datum, Start, Ende, (Einsatzort,) Start, Ende,
// (Einsatzort,) Brutto, Pause, Netto, Bemerkung, Strecke, Spesen
        row = new ArrayList<Cell>();
        String tagTitel = res.getString(R.string.tag);
        row.add(new Cell(fKopf, tagTitel)); // Tag
        row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        String datumTitel = res.getString(R.string.datum);
        row.add(new Cell(fKopf, datumTitel)); // Datum
        row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        String vonTitel = res.getString(R.string.von);
        row.add(new Cell(fKopf, vonTitel)); // Schicht1 beginn
        row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        String bisTitel = res.getString(R.string.bis);
        row.add(new Cell(fKopf, bisTitel)); // Schicht1 ende
        row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        if (oEinsatzorte) {
            String einsatzortTitel = res.getString(R.string.einsatzort);
            row.add(new Cell(fKopf, einsatzortTitel));
            row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        }
        // Blank cells still fill the shift-2 columns when there is no second shift, keeping every
        // later index the same. The constructor then sets these columns to width 0.
        if (isNoSchicht2) {
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            if (oEinsatzorte) {
                row.add(new Cell(fKopf));
            }
        } else {
            String von2Titel = res.getString(R.string.von);
            row.add(new Cell(fKopf, von2Titel)); // Schicht2 beginn
            row.get(row.size() - 1).setTextAlignment(Align.CENTER);
            String bis2Titel = res.getString(R.string.bis);
            row.add(new Cell(fKopf, bis2Titel)); // Schicht2 ende
            row.get(row.size() - 1).setTextAlignment(Align.CENTER);
            if (oEinsatzorte) {
                String einsatzort2Titel = res.getString(R.string.einsatzort);
                row.add(new Cell(fKopf, einsatzort2Titel));
                row.get(row.size() - 1).setTextAlignment(Align.CENTER);
            }
        }
        String bruttoTitel = res.getString(R.string.brutto);
        row.add(new Cell(fKopf, bruttoTitel));
        row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        String pauseTitel = res.getString(R.string.k_pause);
        row.add(new Cell(fKopf, pauseTitel));
        row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        String nettoTitel = res.getString(R.string.netto);
        row.add(new Cell(fKopf, nettoTitel));
        row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        if (mPreferenzen.getBoolean("opt_notiz",true)) {
            String bemerkungTitel = res.getString(R.string.bemerkung);
            row.add(new Cell(fKopf, bemerkungTitel));
            row.get(row.size() - 1).setTextAlignment(Align.CENTER);
        }
        if (mPreferenzen.getBoolean("opt_strecke", false)) {
            row.add(new Cell(fKopf, "km"));
        }
        if (mPreferenzen.getBoolean("opt_spesen", false)) {
            String sWaehrung = Einstellungen.sWaehrung;
            row.add(new Cell(fKopf, sWaehrung));
        }
        // Zeile in die Tabelle einfügen
        tableData.add(row);
        // Zeile der Daten erstellen
        // Schleife über alle Tage im Monat
        for (int tag = mMonat.getStartTag(); tag <= mMonat.getEndTag(); tag++) {
            cal.set(Calendar.DAY_OF_MONTH, tag);
            // Ermitteln ob für diesen Tag Arbeitszeiten eingegeben wurden
            ContentValues wTag = mMonat.getArbeitstag(tag);

            if (wTag != null) {
                int mBrutto = mMonat.getTagArbeitBrutto(tag);
                int mNetto = mMonat.getTagArbeitNetto(tag);
                // Each day row gets weekday and day number, then 3 cells (with locations) or 2
                // cells for each shift, then 3 hour cells, then the optional notes, km and expense
                // cells. Every branch below keeps these counts.
                int mZusatz_1 = wTag.getAsInteger("zusatz_1");
                int mZusatz_2 = wTag.getAsInteger("zusatz_2");
                row = new ArrayList<Cell>();
                // Wochentag formatieren
                row.add(new Cell(fKopf, wochentagFormat.format(cal.getTime())));
                // Tag formatierten String erzeugen
                row.add(new Cell(fKopf, String.valueOf(tag)));
                // Bei Zusatzcode 1 oder 15 werden die Zeiten der ersten Schicht ermittelt
                if (mZusatz_1 == Einstellungen.ARBEITSZEIT || mZusatz_1 == Einstellungen.KURZARBEIT) {
                    //Rückgabe der 1. Zeit für Anfang und Ende von Tag 1
                    mZeit.set(wTag.getAsInteger("von_1"));
                    String vonZeit = mZeit.getString(false);
                    row.add(new Cell(fWert, vonZeit));
                    row.get(row.size() - 1).setTextAlignment(Align.CENTER);
                    mZeit.set(wTag.getAsInteger("bis_1"));
                    String bisZeit = mZeit.getString(false);
                    row.add(new Cell(fWert, bisZeit));
                    row.get(row.size() - 1).setTextAlignment(Align.CENTER);
                    isPause = true;
                    // Ermittlung Einsatzort zur Schicht 1
                    if (oEinsatzorte) {
                        String eortName = eOrte.getName(wTag.getAsLong("eort_1"));
                        row.add(new Cell(fWert, eortName));
                    }
                } else if (mZusatz_1 != Einstellungen.KEINESCHICHT) { // Zusatzbezeichnung über die Spalten der Schicht 1
                    String zusatz_Name = aktJob.getZusatz_Name(mZusatz_1);
                    row.add(new Cell(fWert, zusatz_Name));
                    row.get(row.size() - 1).setTextAlignment(Align.CENTER);
                    row.add(new Cell(fWert));
                    if (oEinsatzorte) {
                        row.add(new Cell(fWert));
                        row.get(row.size() - 3).setColSpan(3);
                    } else row.get(row.size() - 2).setColSpan(2);
                } else {
                    row.add(new Cell(fWert));
                    row.add(new Cell(fWert));
                    if (oEinsatzorte) {
                        row.add(new Cell(fWert));
                    }
                }
                // Bei Zusatzcode 1 oder 15 werden die Zeiten der zweiten Schicht ermittelt
                if (mZusatz_2 == Einstellungen.ARBEITSZEIT || mZusatz_2 == Einstellungen.KURZARBEIT) {
                    mZeit.set(wTag.getAsInteger("von_2"));
                    String vonZeit = mZeit.getString(false);
                    row.add(new Cell(fWert, vonZeit));
                    row.get(row.size() - 1).setTextAlignment(Align.CENTER);
                    mZeit.set(wTag.getAsInteger("bis_2"));
                    String bisZeit = mZeit.getString(false);
                    row.add(new Cell(fWert, bisZeit));
                    row.get(row.size() - 1).setTextAlignment(Align.CENTER);
                    isPause = true;
                    // Ermittlung Einsatzort zur Schicht 2
                    if (oEinsatzorte) {
                        String eortName = eOrte.getName(wTag.getAsLong("eort_2"));
                        row.add(new Cell(fWert, eortName));
                    }
                } else if (mZusatz_2 != Einstellungen.KEINESCHICHT) {
                    // Both shifts carry the same non-time code. The shift-1 name cell at index 2
                    // is widened to span both shifts (6 or 4 columns), so the name appears only
                    // once.
                    if (mZusatz_1 == mZusatz_2) {
                        // gleiche Zusatzbezeichnung über beide Schichten
                        row.add(new Cell(fWert));
                        row.add(new Cell(fWert));
                        if (oEinsatzorte) {
                            row.add(new Cell(fWert));
                        }
                        row.get(2).setColSpan(oEinsatzorte ? 6 : 4);
                    } else if (mZusatz_1 == Einstellungen.KEINESCHICHT) {
                        // Zusatzbezeichnung der Schicht 2 über beide Schichten
                        row.add(new Cell(fWert));
                        row.add(new Cell(fWert));
                        if (oEinsatzorte) {
                            row.add(new Cell(fWert));
                        }
                        row.get(2).setText(aktJob.getZusatz_Name(mZusatz_2));
                        row.get(2).setTextAlignment(Align.CENTER);
                        row.get(2).setColSpan(oEinsatzorte ? 6 : 4);
                    } else {
                        String zusatz_Name = aktJob.getZusatz_Name(mZusatz_2);
                        row.add(new Cell(fWert, zusatz_Name));
                        row.get(row.size() - 1).setTextAlignment(Align.CENTER);
                        row.add(new Cell(fWert));
                        if (oEinsatzorte) {
                            row.add(new Cell(fWert));
                            row.get(row.size() - 3).setColSpan(3);
                        } else row.get(row.size() - 2).setColSpan(2);
                    }
                } else {
                    row.add(new Cell(fWert));
                    row.add(new Cell(fWert));
                    if (oEinsatzorte) {
                        row.add(new Cell(fWert));
                    }
                    // With shift 2 empty and a shift-1 name (mZusatz_1 above 1 and not 15), cell 2
                    // is spread over both shifts' columns.
                    if (mZusatz_1 > Einstellungen.ARBEITSZEIT && mZusatz_1 != Einstellungen.KURZARBEIT) {
                        row.get(2).setColSpan(oEinsatzorte ? 6 : 4);
                    }
                }
                // Gross, break and net hours are printed only when a shift has times. Otherwise
                // the gross and break cells stay empty, and a positive gross value is printed in
                // the net column, lining up with the net hours of working days.
                if (isPause) {
                    mZeit.set(mBrutto);
                    String bruttoStunden = mZeit.getStundenString(true);
                    row.add(new Cell(fWert, bruttoStunden));
                    row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
                    mZeit.set(wTag.getAsInteger("pause"));
                    String pauseStunden = mZeit.getStundenString(true);
                    row.add(new Cell(fWert, pauseStunden));
                    row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
                    mZeit.set(mNetto);
                    String nettoStunden = mZeit.getStundenString(true);
                    row.add(new Cell(fWert, nettoStunden));
                    row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
                    isPause = false;
                } else {
                    row.add(new Cell(fKopf));
                    row.add(new Cell(fKopf));
                    if (mBrutto > 0) {
                        mZeit.set(mMonat.getTagArbeitBrutto(tag));
                        String bruttoStunden = mZeit.getStundenString(true);
                        row.add(new Cell(fWert, bruttoStunden));
                        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
                    } else row.add(new Cell(fKopf));
                }
                //Hintergrundfarbe hellgrau für die letzte Stundenspalte
                row.get(row.size() - 1).setBgColor(res.getColor(R.color.hellgrau));

                // Notiz
                if (mPreferenzen.getBoolean("opt_notiz",true)) {
                    String bemerkung = wTag.getAsString("bemerkung");
                    row.add(new Cell(fWert, bemerkung));
                }
                if (mPreferenzen.getBoolean("opt_strecke", false)) {
                    // A zero or negative value leaves the cell empty and is not added to the
                    // total. The cell is still added, so the following columns stay aligned.
                    if (wTag.getAsFloat("km_privat") > 0) {
                        String kmText = Einstellungen.zahlenformat.format(wTag.getAsFloat("km_privat"));
                        row.add(new Cell(fWert, kmText));
                        tStrecke += wTag.getAsFloat("km_privat");
                    } else row.add(new Cell(fWert)); // Soll immer vorhanden sein
                }
                if (mPreferenzen.getBoolean("opt_spesen", false)) {
                    if (wTag.getAsFloat("spesen") > 0) {
                        String spesenText = Einstellungen.zahlenformat.format(wTag.getAsFloat("spesen"));
                        row.add(new Cell(fWert, spesenText));
                        tSpesen += wTag.getAsFloat("spesen");
                    } else row.add(new Cell(fWert));
                }
                // Zeile der Tabelle Hinzufügen
                tableData.add(row);
            }
        } // Ende Monatsschleife
        // Anzeige der Summenzeile
        row = new ArrayList<Cell>();
        String sollTitel = res.getString(R.string.sollstunden);
        row.add(new Cell(fKopf, sollTitel));
        row.add(new Cell(fKopf));
        // The label spans the Tag and Datum columns. Removing the border between label and value
        // makes them read as one field.
        row.get(0).setColSpan(2);
        mZeit.set(mMonat.getSoll());
        String sollStunden = mZeit.getStundenString(true);
        row.add(new Cell(fWert, sollStunden));
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        row.get(row.size() - 1).setBorder(Border.LEFT, false);
        row.get(0).setBorder(Border.RIGHT, false);
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        if (oEinsatzorte) {
            // 2 Leerspalten wenn mit Einsatzortauswahl
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            // 5 leere Spalten ohne Rahmen
            row.get(row.size() - 5).setColSpan(5);
            row.get(row.size() - 5).setNoBorders();
        } else {
            // 3 leere Spalten ohne Rahmen
            row.get(row.size() - 3).setColSpan(3);
            row.get(row.size() - 3).setNoBorders();
        }
        String totalTitel = res.getString(R.string.total) + " ";
        row.add(new Cell(fKopf, totalTitel)); // ist Stunden
        row.get(row.size() - 1).setNoBorders();
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        row.add(new Cell(fKopf));
        // The label spans gross and break, so the value added next lands in the net column (index
        // 10 with locations, 8 without).
        row.get(row.size() - 2).setColSpan(2);
        mZeit.set(mMonat.getIst());
        String istStunden = mZeit.getStundenString(true);
        row.add(new Cell(fWert, istStunden));
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        if (mPreferenzen.getBoolean("opt_notiz",true)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        if (mPreferenzen.getBoolean("opt_strecke", false)) {
            String streckeSumme = Einstellungen.zahlenformat.format(tStrecke);
            row.add(new Cell(fKopf, streckeSumme));
        }
        if (mPreferenzen.getBoolean("opt_spesen", false)) {
            String spesenSumme = Einstellungen.zahlenformat.format(tSpesen);
            row.add(new Cell(fKopf, spesenSumme));
        }
        // Summenzeile in die Tabelle schreiben
        tableData.add(row);

        // Saldo Zeile
        row = new ArrayList<Cell>();
        // Every balance row shares one layout. A borderless blank cell spans all columns before
        // gross (8 with locations, 6 without). A right-aligned label covers gross and break, the
        // value sits in the net column, and any trailing optional columns get borderless blanks.
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        if (oEinsatzorte) {
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            row.get(0).setColSpan(8);
            row.get(0).setNoBorders();
        } else {
            row.get(0).setColSpan(6);
            row.get(0).setNoBorders();
        }
        String saldoAktuellTitel = res.getString(R.string.saldo_aktuell_h);
        row.add(new Cell(fKopf, saldoAktuellTitel));
        row.get(row.size() - 1).setNoBorders();
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        row.add(new Cell(fKopf));
        row.get(row.size() - 2).setColSpan(2);
        mZeit.set(mMonat.getSaldoMonat());
        String saldoAktuell = mZeit.getStundenString(true);
        row.add(new Cell(fWert, saldoAktuell));
        // A negative balance is drawn in red. Of all the balance rows, only this current-month
        // value also gets the grey background used for the net column.
        if (mZeit.getInt() < 0)
            row.get(row.size() - 1).setBrushColor(res.getColor(R.color.rot));
        row.get(row.size() - 1).setBgColor(res.getColor(R.color.hellgrau));
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        if (mPreferenzen.getBoolean("opt_notiz",true)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        if (mPreferenzen.getBoolean("opt_strecke", false)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        if (mPreferenzen.getBoolean("opt_spesen", false)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        // Saldozeile in Tabelle schreiben
        tableData.add(row);

        // Saldo Zeile
        row = new ArrayList<Cell>();
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        if (oEinsatzorte) {
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            row.get(0).setColSpan(8);
            row.get(0).setNoBorders();
        } else {
            row.get(0).setColSpan(6);
            row.get(0).setNoBorders();
        }
        String saldoVorTitel = res.getString(R.string.saldo_vor_h) + " ";
        row.add(new Cell(fKopf, saldoVorTitel));
        row.get(row.size() - 1).setNoBorders();
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        row.add(new Cell(fKopf));
        row.get(row.size() - 2).setColSpan(2);
        // Previous-month balance; it is also shown in red when negative.
        mZeit.set(mMonat.getSaldoVormonat());
        String saldoVor = mZeit.getStundenString(true);
        row.add(new Cell(fWert, saldoVor));
        if (mZeit.getInt() < 0)
            row.get(row.size() - 1).setBrushColor(res.getColor(R.color.rot));
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        if (mPreferenzen.getBoolean("opt_notiz",true)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        if (mPreferenzen.getBoolean("opt_strecke", false)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        if (mPreferenzen.getBoolean("opt_spesen", false)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        // Saldozeile in Tabelle schreiben
        tableData.add(row);

        //Überschuss Zeile
        if (mPreferenzen.getBoolean("opt_ueber",false)) {
            // This row is added only when opt_ueber is on and shows getAuszahlung in the net
            // column.
            row = new ArrayList<Cell>();
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            if (oEinsatzorte) {
                row.add(new Cell(fKopf));
                row.add(new Cell(fKopf));
                row.get(0).setColSpan(8);
                row.get(0).setNoBorders();
            } else {
                row.get(0).setColSpan(6);
                row.get(0).setNoBorders();
            }
            String ueberTitel = res.getString(R.string.TitelUeberMonat) + " ";
            row.add(new Cell(fKopf, ueberTitel));
            row.get(row.size() - 1).setNoBorders();
            row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
            row.add(new Cell(fKopf));
            row.get(row.size() - 2).setColSpan(2);
            mZeit.set(mMonat.getAuszahlung());
            String auszahlung = mZeit.getStundenString(true);
            row.add(new Cell(fWert, auszahlung));
            row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
            if (mPreferenzen.getBoolean("opt_notiz",true)) {
                row.add(new Cell(fKopf));
                row.get(row.size() - 1).setNoBorders();
            }
            if (mPreferenzen.getBoolean("opt_strecke", false)) {
                row.add(new Cell(fKopf));
                row.get(row.size() - 1).setNoBorders();
            }
            if (mPreferenzen.getBoolean("opt_spesen", false)) {
                row.add(new Cell(fKopf));
                row.get(row.size() - 1).setNoBorders();
            }
            // Überschusszeile in Tabelle schreiben
            tableData.add(row);
        }

        // Saldo Zeile
        row = new ArrayList<Cell>();
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        row.add(new Cell(fKopf));
        if (oEinsatzorte) {
            row.add(new Cell(fKopf));
            row.add(new Cell(fKopf));
            row.get(0).setColSpan(8);
            row.get(0).setNoBorders();
        } else {
            row.get(0).setColSpan(6);
            row.get(0).setNoBorders();
        }
        // After the loop has run, cal holds the last day it set, getEndTag, so the label ends with
        // that date formatted with Einstellungen.datumsformat.
        String saldoEndeTitel = res.getString(R.string.saldo_monatsende) + " " + Einstellungen.datumsformat.format(cal.getTime());
        row.add(new Cell(fKopf, saldoEndeTitel));
        row.get(row.size() - 1).setNoBorders();
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        row.add(new Cell(fKopf));
        row.get(row.size() - 2).setColSpan(2);
        mZeit.set(mMonat.getSaldo());
        String saldoEnde = mZeit.getStundenString(true);
        row.add(new Cell(fWert, saldoEnde));
        if (mZeit.getInt() < 0)
            row.get(row.size() - 1).setBrushColor(res.getColor(R.color.rot));
        row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
        if (mPreferenzen.getBoolean("opt_notiz",true)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        if (mPreferenzen.getBoolean("opt_strecke", false)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        if (mPreferenzen.getBoolean("opt_spesen", false)) {
            row.add(new Cell(fKopf));
            row.get(row.size() - 1).setNoBorders();
        }
        // Saldozeile in Tabelle schreiben
        tableData.add(row);

        // Padding runs last, so every row, summary rows included, is at least as long as the first
        // header row.
        appendMissingCells(tableData, fWert);
        return tableData;
    }
    // This method appends empty cells to every row so every row has same length
// as the first row.

    private void appendMissingCells(List<List<Cell>> tableData, Font fuellFont) {
        // tableData must hold at least one row, and the first row's size is taken as the column
        // count. Shorter rows get single-space cells in fuellFont until they match, and longer
        // rows are left as they are. Example: with 14 cells in the first row, a row of 12 gets 2
        // cells appended.
        List<Cell> firstRow = tableData.get(0);
        int numOfColumns = firstRow.size();

        for (int i = 0; i < tableData.size(); i++) {
            List<Cell> dataRow = tableData.get(i);
            int dataRowColumns = dataRow.size();
            if (dataRowColumns < numOfColumns) {
                // dataRowColumns is read before any cell is added, so the loop bound stays fixed
                // while the row grows.
                for (int j = 0; j < numOfColumns - dataRowColumns; j++) {
                    dataRow.add(new Cell(fuellFont, " "));
                }
            }
        }
    }

}
