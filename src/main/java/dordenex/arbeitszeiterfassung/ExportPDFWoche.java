/*
 * Renders one week of working-time records for the current job as a landscape A4 PDF written to
 * the given stream, using the PDFjet library. The constructor walks seven consecutive days from
 * the start date. It reads each day from an Arbeitsmonat that is reloaded whenever the date
 * crosses into a new month, and builds a list of cell rows: two header rows, one or two rows per
 * day depending on whether a second shift name is set, a total row and, unless the job uses a flat
 * monthly target, target and balance rows. Running totals for gross, pause, net, distance and
 * expenses, plus a weekly target reduced for uncovered or shortened days, build up in local
 * variables while the rows are made, and preferences in Einstellungen decide which optional
 * columns appear. appendMissingCells pads short rows before the table is laid out, widened and
 * drawn page by page with title lines and page numbers, and signature lines go onto the last page
 * before the document is flushed.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;

import com.pdfjet.A4;
import com.pdfjet.Align;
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
 * Holds no fields: all the work happens in the constructor, so creating an instance is what writes
 * the PDF, and any failure from the database, resources or PDF library leaves the constructor as
 * an exception.
 */
public class ExportPDFWoche {

    /**
     * DatumBeginn is a time in epoch milliseconds taken as the first of seven consecutive exported
     * days, and its time of day stays part of every later date comparison. All output goes to fos
     * through the PDF object, and the document is finished only by the flush at the end.
     */
    public ExportPDFWoche(long DatumBeginn, FileOutputStream fos) throws Exception
    {
        ContentValues Tag;
        String sNotiz;
        // Scratch counters and positions reused on every pass of the day loop; each is reassigned
        // before use, so nothing carries over from one day to the next.
        int i,ii,Pos,TagNummer;
        int TagBrutto,TagNetto,PauseEintrag,Position;
        int Zusatz_1,Zusatz_2;
        int SchichtBrutto_1,SchichtBrutto_2;
        float Breite,nBreiteZeit,nPosX;

        new Einsatzorte(Einstellungen.Datenbank, Einstellungen.aktJob.getId());

        // eine Seite erzeugen
        PDF PDFfile = new PDF(fos);
        Page Seite = new Page(PDFfile, A4.LANDSCAPE);

        // Layout in PDF units: a left margin of 32, the title line at y 64 and the table starting
        // at y 96 below it.
        final float
                nLinks = 32,
                nOben = 64,
                nAbstandTabelle = 96; // Tabellenanfang unter dem Kopf
        // Right limit 32 units in from the page edge; the right header text, the signature lines
        // and the widened note column all end here.
        final float nRechts = Seite.getWidth() - 32;

        // Schriften: Titel 12pt fett, Tabellenkopf 8pt fett, Werte 8pt
        Font SchriftTitel = new Font(PDFfile, CoreFont.HELVETICA_BOLD);
        SchriftTitel.setSize(12);
        Font SchriftKopf = new Font(PDFfile, CoreFont.HELVETICA_BOLD);
        SchriftKopf.setSize(8F);
        Font SchriftWert = new Font(PDFfile, CoreFont.HELVETICA);
        SchriftWert.setSize(8F);
        Font SchriftLeer = new Font(PDFfile, CoreFont.HELVETICA);
        SchriftLeer.setSize(2F);

        // Shading flag for the current day: true for the first day and flipped after each day, so
        // both rows of a day share one background and neighbouring days alternate.
        boolean Grau = true;

        // Resolves the site ids stored in eort_1 and eort_2 to names for the site column.
        Einsatzorte EOrte = new Einsatzorte(Einstellungen.Datenbank, Einstellungen.aktJob.getId());

        Calendar Datum = Calendar.getInstance();
        // Datum is the day being written; it moves forward by one day at the end of each loop
        // pass.
        Datum.setTimeInMillis(DatumBeginn);
        Uhrzeit Zeit = new Uhrzeit(0);
        // Full weekday name in the device's default language.
        DateFormat fTag = new SimpleDateFormat("EEEE", Locale.getDefault());
        // Month data for the start date; Calendar months count from 0, hence the +1. It is
        // replaced whenever the loop reaches the first of a month, because days are looked up by
        // day of month.
        Arbeitsmonat aktMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), Datum.get(Calendar.YEAR), Datum.get(Calendar.MONTH)+1, true, false);
        // Weekly target taken from the job, then reduced in the loop: by the shortfall on days
        // with a negative-effect addition, and by the daily target on working days outside the job
        // period.
        int wSoll = Einstellungen.aktJob.getSollstunden();
        // An empty second shift name means one table row per day; otherwise each day gets a
        // first-shift row and a second-shift row.
        boolean isEineZeile = Einstellungen.aktJob.getString("schicht_name_2").equals("");
        // Positions of the line breaks in the current day's note, used to split a multi-line note
        // across the two rows of a day.
        ArrayList<Integer> Marker = new ArrayList<Integer>();

        // Week totals; only days inside the job period add to them, in the same units that the
        // Arbeitsmonat day methods return.
        int GesamtBrutto=0,GesamtNetto=0,GesamtPause=0;
        // Distance and expense totals; each day's values are added once, from the only row in
        // one-row mode and from the second row in two-row mode.
        float Strecke=0,Spesen=0;

        // Three header lines share one baseline: the job name at the left margin, the week number
        // centred, and the export label with the stored user name ending at the right limit.
        TextLine Text = new TextLine(SchriftTitel);
        Text.setText(Einstellungen.aktJob.getString("name"));
        Text.setPosition(nLinks, nOben);
        TextLine mKopf = new TextLine(SchriftTitel);
        // The week number and year come from the start date under the default locale's calendar
        // rules. A week 1 that starts in December belongs to the next year.
        mKopf.setText(Einstellungen.res.getString(R.string.woche) + " " + Datum.get(Calendar.WEEK_OF_YEAR)+
                        "/" + (Datum.get(Calendar.YEAR) + (Datum.get(Calendar.WEEK_OF_YEAR) == 1
                        && Datum.get(Calendar.MONTH) == Calendar.DECEMBER ? 1 : 0)));
        // The x value is half of nRechts minus half the text width; with a text 100 wide and
        // nRechts 810 it starts at 355.
        mKopf.setPosition(nRechts / 2 - mKopf.getWidth() / 2, nOben);
        TextLine mKopfRechts=new TextLine(SchriftTitel);
        mKopfRechts.setText(Einstellungen.res.getString(R.string.exp_pdf_postfix_woche)+" "+
                        Einstellungen.mPreferenzen.getString("user",""));
        // Placed so its right end touches nRechts; the width is only known after setText, so the
        // text must be set first.
        mKopfRechts.setPosition(nRechts - mKopfRechts.getWidth(), nOben);

        // data is a list of rows, each a list of cells; pdfjet takes it in setData only after all
        // rows exist.
        Table table = new Table();
        List<List<Cell>> data = new ArrayList<List<Cell>>();
        List<Cell> row = new ArrayList<Cell>();

        // First header row: two blank cells over date and site or shift, a shift title spanning
        // three cells over from, to and hours, and a working-hours title spanning three cells over
        // gross, pause and net. The spanned-over cells stay in the list so the cell indices match
        // the second header row.
        row.add(new Cell(SchriftKopf));
        row.add(new Cell(SchriftKopf));
        if(isEineZeile)
            row.add(new Cell(SchriftKopf, Einstellungen.aktJob.getString("schicht_name_1")));
        else
            row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.schicht)));
        // Centres the shift title just added at index 2.
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        row.add(new Cell(SchriftKopf));
        row.add(new Cell(SchriftKopf));
        row.get(2).setColSpan(3);
        row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.arbeitsstunden)));
        row.add(new Cell(SchriftKopf));
        row.add(new Cell(SchriftKopf));
        // After eight cells, size minus three is index 5, the gross column, so the span covers
        // indices 5 to 7.
        row.get(row.size()-3).setColSpan(3);
        row.get(row.size()-3).setTextAlignment(Align.CENTER);
        // Optional columns follow the eight fixed ones in the order note, distance, expenses, and
        // every row below keeps that order.
        if(Einstellungen.mPreferenzen.getBoolean("opt_notiz",false)) {
            row.add(new Cell(SchriftKopf));
        }
        if(Einstellungen.mPreferenzen.getBoolean("opt_strecke",false)) {
            row.add(new Cell(SchriftKopf, Einstellungen.aktJob.getString("t_km")));
        }
        if(Einstellungen.mPreferenzen.getBoolean("opt_spesen",false)) {
            row.add(new Cell(SchriftKopf, Einstellungen.aktJob.getString("t_spesen")));
        }
        data.add(row);
        row = new ArrayList<Cell>();

        // Second header row with the column titles; indices 0 to 7 are date, site or shift, from,
        // to, shift hours, gross, pause and net. Later code relies on these indices: column 4 sets
        // the common time width and column 8 is widened as the note column.
        row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.datum)));
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        if(Einstellungen.mPreferenzen.getBoolean("opt_eort",false)) {
            row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.einsatzort)));
        } else{
            row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.schicht)));
        }
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.von)));
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.bis)));
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.exp_sunden)));
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.brutto)));
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.k_pause)));
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.netto)));
        row.get(row.size()-1).setTextAlignment(Align.CENTER);
        if(Einstellungen.mPreferenzen.getBoolean("opt_notiz",true)) {
            row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.bemerkung)));
            row.get(row.size()-1).setTextAlignment(Align.CENTER);
        }
        if(Einstellungen.mPreferenzen.getBoolean("opt_strecke",false)){
            row.add(new Cell(SchriftKopf, "km"));
            row.get(row.size()-1).setTextAlignment(Align.CENTER);
        }
        if(Einstellungen.mPreferenzen.getBoolean("opt_spesen",false)) {
            row.add(new Cell(SchriftKopf, Einstellungen.sWaehrung));
            row.get(row.size()-1).setTextAlignment(Align.CENTER);
        }

        data.add(row);
        // Seven passes, one per day from the start date onward.
        for (i=1; i <= 7; i++) {
            // A day is filled from the records only when it lies within the job period, both ends
            // included, with no upper bound when the job has no end date; other days get
            // placeholder rows.
            if (!Datum.getTime().before(Einstellungen.aktJob.getStartDatum()) && (!Einstellungen.aktJob.isEnde() ||
                    !Datum.getTime().after(Einstellungen.aktJob.getEndDatum()))) {
                // The day record comes from aktMonat by day of month, which works only because
                // aktMonat is kept on the month of Datum.
                Tag = aktMonat.getArbeitstag(Datum.get(Calendar.DATE));
                TagNummer = Tag.getAsInteger("tag");
                Zusatz_1 = Tag.getAsInteger("zusatz_1");
                Zusatz_2 = Tag.getAsInteger("zusatz_2");
                // The whole day's gross and net come from the month data by the record's day
                // number, not from the stored shift times.
                TagBrutto = aktMonat.getTagArbeitBrutto(TagNummer);
                TagNetto = aktMonat.getTagArbeitNetto(TagNummer);

                // Pause nur bei Zusatz 1 oder 15
                if (Zusatz_1 != Einstellungen.ARBEITSZEIT && Zusatz_2 != Einstellungen.ARBEITSZEIT && Zusatz_1 != Einstellungen.KURZARBEIT && Zusatz_2 != Einstellungen.KURZARBEIT) {
                    // Without a working or short-time entry in either shift the stored pause is
                    // ignored, so it adds nothing to the pause total or to the pause cells.
                    PauseEintrag = 0;
                } else {
                    PauseEintrag = Tag.getAsInteger("pause");
                }
                // Gross time of shift 1 and shift 2, which use shift indices 0 and 1.
                SchichtBrutto_1 = aktMonat.getSchichtArbeitBrutto(TagNummer, 0);
                SchichtBrutto_2 = aktMonat.getSchichtArbeitBrutto(TagNummer, 1);

                GesamtBrutto += TagBrutto;
                GesamtPause += PauseEintrag;
                GesamtNetto += TagNetto;

                // When either addition's getZusatz_Wirkung is below zero and the day's net stays
                // under the daily target, the shortfall comes off the weekly target: a daily
                // target of 480 and a net of 120 lower wSoll by 360.
                if((Einstellungen.aktJob.getZusatz_Wirkung(Zusatz_1)<0||Einstellungen.aktJob.getZusatz_Wirkung(Zusatz_2)<0)
                        && TagNetto<Einstellungen.aktJob.getTagSoll()){
                    wSoll-=Einstellungen.aktJob.getTagSoll()-TagNetto;
                }

                // In two-row mode with a multi-line note, this variable is later cut down to its
                // second part for the second row.
                sNotiz = Tag.getAsString("bemerkung");

                // Positionen der Zeilenumbrüche in der Notiz, abgeschlossen mit -1
                Marker.clear();
                // For a note of three one-letter lines the breaks sit at 1 and 3, so the list
                // becomes 1, 3, -1; a note without a break gives just -1.
                Marker.add(sNotiz.indexOf("\n"));
                if(sNotiz.indexOf("\n")>=0){
                    Pos = Marker.get(Marker.size()-1)+1;
                    // Each search starts one past the last break; when indexOf returns -1, Pos
                    // becomes 0 and the loop stops with the -1 already stored as terminator.
                    do {
                        Marker.add(sNotiz.indexOf("\n", Pos));
                        Pos = Marker.get(Marker.size() - 1) + 1;
                    } while (Pos > 0);
                }

                row = new ArrayList<Cell>();
                // In one-row mode the first cell holds weekday and date on two lines; in two-row
                // mode the date moves to the first cell of the second row.
                if(isEineZeile)
                    row.add(new Cell(SchriftWert,
                            fTag.format(Datum.getTime())+ "\n"+Einstellungen.datumsformat.format(Datum.getTime())));
                else
                    row.add(new Cell(SchriftWert, fTag.format(Datum.getTime())));
                if (Grau) {
                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                }
                // Site name only when shift 1 is working or short time; with the site option off,
                // the column shows the first shift name instead.
                if (Einstellungen.mPreferenzen.getBoolean("opt_eort", false)) {
                    if (Zusatz_1 == Einstellungen.ARBEITSZEIT || Zusatz_1 == Einstellungen.KURZARBEIT)
                        row.add(new Cell(SchriftWert, EOrte.getName(Tag.getAsInteger("eort_1").intValue())));
                    else
                        row.add(new Cell(SchriftWert));
                } else
                    row.add(new Cell(SchriftWert, Einstellungen.aktJob.getString("schicht_name_1")));
                if (Grau) {
                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                }
                // Shift 1 is working or short time: from, to and shift gross fill indices 2 to 4,
                // followed by the day's gross, pause and net.
                if (Zusatz_1 == Einstellungen.ARBEITSZEIT || Zusatz_1 == Einstellungen.KURZARBEIT) {
                    Zeit.set(Tag.getAsInteger("von_1").intValue());
                    row.add(new Cell(SchriftWert, Zeit.getString(false)));
                    row.get(row.size() - 1).setTextAlignment(Align.CENTER);
                    if (Grau)
                        row.get(row.size() - 1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    Zeit.set(Tag.getAsInteger("bis_1").intValue());
                    row.add(new Cell(SchriftWert, Zeit.getString(false)));
                    row.get(row.size() - 1).setTextAlignment(Align.CENTER);
                    if (Grau)
                        row.get(row.size() - 1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    Zeit.set(SchichtBrutto_1);
                    row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                    row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                    if (Grau) {
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                    // The day figures go on this row only when the second shift's addition has no
                    // positive effect; otherwise three blank cells keep the row at eight cells.
                    if(Einstellungen.aktJob.getZusatz_Wirkung(Zusatz_2)<=0){
                        Zeit.set(TagBrutto);
                        row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                        Zeit.set(PauseEintrag);
                        row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                        Zeit.set(TagNetto);
                        row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                    }else{
                        for (ii = 1; ii <= 3; ii++) {
                            row.add(new Cell(SchriftWert));
                            if (Grau) {
                                row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                            }
                        }
                    }
                } else {
                        // Shift 1 holds another addition with a positive code: its name goes into
                        // index 2 and spans indices 2 and 3.
                        if (Zusatz_1 > 0) {
                            row.add(new Cell(SchriftWert,Einstellungen.aktJob.getZusatz_Name(Zusatz_1)));
                            if (Grau) {
                                row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                            }
                            row.add(new Cell(SchriftWert));
                            if (Grau) {
                                row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                            }
                            row.get(row.size()-2).setColSpan(2);
                            // Shift hours are shown when shift 1 has gross time and either the two
                            // additions differ or shift 2 has no gross time; otherwise the four
                            // remaining cells stay blank.
                            if (SchichtBrutto_1 > 0 && (Zusatz_1!=Zusatz_2 || SchichtBrutto_2==0)) {
                                Zeit.set(SchichtBrutto_1);
                                row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                                if (Grau) {
                                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                }
                                row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                                // With no gross time on shift 2, the day's net value fills index 5
                                // here and index 7 below; otherwise both stay blank.
                                if(SchichtBrutto_2==0) {
                                    Zeit.set(TagNetto);
                                    row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                                    row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                                }else
                                    row.add(new Cell(SchriftWert));

                                if (Grau) {
                                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                }
                                // Index 6, the pause column, stays blank for an addition row.
                                row.add(new Cell(SchriftWert));
                                if (Grau) {
                                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                }
                                if (SchichtBrutto_2==0){
                                    Zeit.set(TagNetto);
                                    row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                                }else
                                    row.add(new Cell(SchriftWert));
                                row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                                if (Grau) {
                                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                }
                            } else {
                                // Four blank cells fill indices 4 to 7, and the name cell at index
                                // 2 (size minus six with eight cells) is widened to span indices 2
                                // to 4.
                                for (ii = 1; ii <= 4; ii++) {
                                    row.add(new Cell(SchriftWert));
                                    if (Grau) {
                                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                    }
                                }
                                row.get(row.size()-6).setColSpan(3);
                            }
                            // With eight cells, size minus six is index 2, the addition name.
                            row.get(row.size()-6).setTextAlignment(Align.CENTER);


                        }else {
                            // No entry for shift 1: six blank cells, with index 2 spanning indices
                            // 2 to 4.
                            for (ii = 1; ii <= 6; ii++){
                                row.add(new Cell(SchriftWert));
                                if (Grau) {
                                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                }
                            }
                            row.get(row.size()-6).setColSpan(3);
                        }
                }
                if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
                    // bei zwei Zeilen pro Tag die Notiz auf beide Zeilen verteilen
                    if (Marker.size() >= 2&& !isEineZeile) {
                        // The -1 terminator counts in the list size, so size/2 - 1 picks the
                        // middle break. For breaks 1, 3 and -1 index 0 is chosen, so the first
                        // line goes here and lines two and three go to the second row; with breaks
                        // 1, 3, 5 and -1 index 1 gives two lines to each row. The break itself
                        // stays at the end of the first part.
                        Position = Marker.get(Marker.size() / 2 - 1);
                        row.add(new Cell(SchriftWert, sNotiz.substring(0, Position + 1)));
                        sNotiz = sNotiz.substring(Position + 1);
                    }else
                        row.add(new Cell(SchriftWert, sNotiz));
                    if (Grau) {
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                }

                // In two-row mode the first row gets blank distance and expense cells; the values
                // are shown and totalled on the second row.
                if(!isEineZeile) {
                    if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
                        row.add(new Cell(SchriftWert));
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
                        row.add(new Cell(SchriftWert));
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                    }
                }else{
                    // In one-row mode values above zero are shown and added to the totals; zero or
                    // negative values leave the cell blank and add nothing.
                    if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
                        if (Tag.getAsFloat("km_privat")>0){
                            row.add(new Cell(SchriftWert,Einstellungen.zahlenformat.format(Tag.getAsFloat("km_privat"))));
                            Strecke += Tag.getAsFloat("km_privat");
                        }else row.add(new Cell(SchriftWert));
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
                        if (Tag.getAsFloat("spesen")>0){
                            row.add(new Cell(SchriftWert,Einstellungen.zahlenformat.format(Tag.getAsFloat("spesen"))));
                            Spesen+=Tag.getAsFloat("spesen");
                        }else
                            row.add(new Cell(SchriftWert));

                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                    }

                }
                data.add(row);


                // Second row of the day: date, second site or shift name, and shift 2 details in
                // the same eight fixed columns.
                if(!isEineZeile){
                    row = new ArrayList<Cell>();
                    row.add(new Cell(SchriftWert,Einstellungen.datumsformat.format(Datum.getTime())));
                    if (Grau) {
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_eort", false)) {
                        if (Zusatz_2 == Einstellungen.ARBEITSZEIT || Zusatz_2 == Einstellungen.KURZARBEIT)
                            row.add(new Cell(SchriftWert, EOrte.getName(Tag.getAsInteger("eort_2").intValue())));
                        else
                            row.add(new Cell(SchriftWert));
                    } else
                        row.add(new Cell(SchriftWert, Einstellungen.aktJob.getString("schicht_name_2")));
                    if (Grau) {
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                    // Shift 2 is working or short time: from, to and shift gross, then the day's
                    // gross, pause and net again.
                    if (Zusatz_2 == Einstellungen.ARBEITSZEIT || Zusatz_2 == Einstellungen.KURZARBEIT) {
                        Zeit.set(Tag.getAsInteger("von_2").intValue());
                        row.add(new Cell(SchriftWert, Zeit.getString(false)));
                        row.get(row.size()-1).setTextAlignment(Align.CENTER);
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                        Zeit.set(Tag.getAsInteger("bis_2").intValue());
                        row.add(new Cell(SchriftWert, Zeit.getString(false)));
                        row.get(row.size()-1).setTextAlignment(Align.CENTER);
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                        Zeit.set(SchichtBrutto_2);
                        row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                        if (Grau)
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        Zeit.set(TagBrutto);
                        row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                        Zeit.set(PauseEintrag);
                        row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                        Zeit.set(TagNetto);
                        row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }

                    } else {
                            // Shift 2 holds another addition: its name spans indices 2 to 4, and
                            // the day's figures follow only when shift 2 has gross time.
                            if (Zusatz_2 > 0) {
                                row.add(new Cell(SchriftWert,Einstellungen.aktJob.getZusatz_Name(Zusatz_2)));
                                if (Grau) {
                                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                }
                                row.add(new Cell(SchriftWert));
                                if (Grau) {
                                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                }
                                row.add(new Cell(SchriftWert));
                                if (Grau) {
                                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                }
                                row.get(row.size()-3).setColSpan(3);
                                if (SchichtBrutto_2 > 0) {
                                    Zeit.set(TagBrutto);
                                    row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                                    row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                                    if (Grau) {
                                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                    }
                                    // The pause cell is blank unless one of the two shifts is
                                    // working or short time, the same rule that decides whether
                                    // PauseEintrag is used.
                                    if (Zusatz_1 != Einstellungen.ARBEITSZEIT && Zusatz_2 != Einstellungen.ARBEITSZEIT && Zusatz_1 != Einstellungen.KURZARBEIT && Zusatz_2 != Einstellungen.KURZARBEIT) {
                                        row.add(new Cell(SchriftWert));
                                        if (Grau)
                                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                    } else {
                                        Zeit.set(PauseEintrag);
                                        row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                                        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                                        if (Grau) {
                                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                        }
                                    }
                                    Zeit.set(TagNetto);
                                    row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
                                    row.get(row.size()-1).setTextAlignment(Align.RIGHT);
                                    if (Grau) {
                                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                    }
                                } else {
                                    // No gross time on shift 2: three blank cells for gross, pause
                                    // and net.
                                    row.add(new Cell(SchriftWert));
                                    if (Grau) {
                                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                    }
                                    row.add(new Cell(SchriftWert));
                                    if (Grau) {
                                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                    }
                                    row.add(new Cell(SchriftWert));
                                    if (Grau) {
                                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                    }

                                }

                            }else {
                                // No entry for shift 2: six blank cells, with index 2 spanning
                                // three.
                                for (ii = 1; ii <= 6; ii++){
                                    row.add(new Cell(SchriftWert));
                                    if (Grau) {
                                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                                    }
                                }
                                row.get(row.size()-6).setColSpan(3);
                            }
                    }
                    // Every branch above leaves eight cells, so size minus six is index 2 here.
                    row.get(row.size()-6).setTextAlignment(Align.CENTER);
                    // Rest of a split note, or a blank cell when the note had no line break and
                    // was shown whole on the first row.
                    if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", false)) {
                        if (Marker.size() >= 2) {
                            row.add(new Cell(SchriftWert, sNotiz));
                        }else
                            row.add(new Cell(SchriftWert));
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                    }

                    if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
                        if (Tag.getAsFloat("km_privat")>0) {
                            row.add(new Cell(SchriftWert, Einstellungen.zahlenformat.format(Tag.getAsFloat("km_privat"))));
                            Strecke+=Tag.getAsFloat("km_privat");
                        }else row.add(new Cell(SchriftWert));
                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
                        if (Tag.getAsFloat("spesen")>0){
                            row.add(new Cell(SchriftWert,Einstellungen.zahlenformat.format(Tag.getAsFloat("spesen"))));
                            Spesen+=Tag.getAsFloat("spesen");
                        }else row.add(new Cell(SchriftWert));

                        if (Grau) {
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                        }
                    }

                    data.add(row);
                }


            } else {
                // Outside the job period the daily target comes off the weekly target for Monday
                // to Friday, and for Saturday as well when the job uses the six-day target type;
                // Sunday never changes it.
                if(Datum.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY &&
                        Einstellungen.aktJob.getStundentyp()==Einstellungen.Soll_Woche_6_1) wSoll -=Einstellungen.aktJob.getTagSoll();
                else if (Datum.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY &&
                        Datum.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) wSoll-=Einstellungen.aktJob.getTagSoll();
                // Placeholder row: weekday name and seven blank cells for the fixed columns, plus
                // blank cells for the optional columns.
                row=new ArrayList<Cell>();
                row.add(new Cell(SchriftWert, fTag.format(Datum.getTime())));
                if (Grau)
                    row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                for(ii=1;ii<=7;ii++){
                    row.add(new Cell(SchriftWert));
                    if (Grau) {
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                }
                if(Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)){
                    row.add(new Cell(SchriftWert));
                    if (Grau)
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                }
                if(Einstellungen.mPreferenzen.getBoolean("opt_strecke", true)){
                    row.add(new Cell(SchriftWert));
                    if (Grau)
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                }
                if(Einstellungen.mPreferenzen.getBoolean("opt_spesen", true)){
                    row.add(new Cell(SchriftWert));
                    if (Grau)
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                }
                data.add(row);


                // In two-row mode a second placeholder row carries the date, matching the layout
                // of filled days.
                if(!isEineZeile) {
                    row=new ArrayList<Cell>();
                    row.add(new Cell(SchriftWert, Einstellungen.datumsformat.format(Datum.getTime())));
                    if (Grau)
                        row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    for (ii = 1; ii <= 7; ii++) {
                        row.add(new Cell(SchriftWert));
                        if (Grau)
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
                        row.add(new Cell(SchriftWert));
                        if (Grau)
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", true)) {
                        row.add(new Cell(SchriftWert));
                        if (Grau)
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                    if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", true)) {
                        row.add(new Cell(SchriftWert));
                        if (Grau)
                            row.get(row.size()-1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
                    }
                    data.add(row);
                }
            }

            Datum.add(Calendar.DATE, +1);
            // Stepping onto the first of a month, for example from the 31st, loads that month's
            // data so the next getArbeitstag call reads the right month; Calendar.add also rolls
            // the year over at the turn of the year.
            if(Datum.get(Calendar.DATE)==1){
                aktMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), Datum.get(Calendar.YEAR), Datum.get(Calendar.MONTH)+1, true, false);
            }
            Grau = !Grau;
        }


        // Total row: the label spans indices 0 to 4, and week gross, pause and net sit under the
        // gross, pause and net columns.
        row=new ArrayList<Cell>();
        row.add(new Cell(SchriftKopf,Einstellungen.res.getString(R.string.total)));
        row.add(new Cell(SchriftKopf));
        row.add(new Cell(SchriftKopf));
        row.add(new Cell(SchriftKopf));
        row.add(new Cell(SchriftKopf));
        row.get(0).setColSpan(5);
        Zeit.set(GesamtBrutto);
        row.add(new Cell(SchriftWert,Zeit.getStundenString(true)));
        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
        Zeit.set(GesamtPause);
        row.add(new Cell(SchriftWert,Zeit.getStundenString(true)));
        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
        Zeit.set(GesamtNetto);
        row.add(new Cell(SchriftWert,Zeit.getStundenString(true)));
        row.get(row.size()-1).setTextAlignment(Align.RIGHT);
        // The note column stays empty and borderless here; distance and expense totals follow in
        // their own columns.
        if(Einstellungen.mPreferenzen.getBoolean("opt_notiz", false)){
            row.add(new Cell(SchriftWert));
            row.get(row.size()-1).setNoBorders();
        }
        if(Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
            row.add(new Cell(SchriftWert,Einstellungen.zahlenformat.format(Strecke)));
        }
        if(Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
            row.add(new Cell(SchriftWert,Einstellungen.zahlenformat.format(Spesen)));
        }
        data.add(row);


        // Soll und Saldo Zeile für die Stundenanzeige
        if(Einstellungen.aktJob.getStundentyp()!= Einstellungen.Soll_Monat_pauschal) {
            // Target row, left out for a flat monthly target: the label spans seven cells and the
            // weekly target sits at index 7 under the net column, with borderless cells for the
            // optional columns.
            row = new ArrayList<Cell>();
            row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.soll)));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.get(0).setColSpan(7);
            Zeit.set(wSoll);
            row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
            row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
            if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", false)) {
                row.add(new Cell(SchriftWert));
                row.get(row.size() - 1).setNoBorders();
            }
            if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)){
                row.add(new Cell(SchriftWert));
                row.get(row.size() - 1).setNoBorders();
            }
            if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)){
                row.add(new Cell(SchriftWert));
                row.get(row.size() - 1).setNoBorders();
            }
            data.add(row);


            // Balance row laid out like the target row, holding net total minus target.
            row = new ArrayList<Cell>();
            row.add(new Cell(SchriftKopf, Einstellungen.res.getString(R.string.diff_h)));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.add(new Cell(SchriftKopf));
            row.get(0).setColSpan(7);
            // With a net total of 2300 and a target of 2400 the balance is -100; getInt reads back
            // this value, so a negative balance draws both the label and the value in red.
            Zeit.set(GesamtNetto - wSoll);
            row.add(new Cell(SchriftWert, Zeit.getStundenString(true)));
            row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
            if (Zeit.getInt() < 0) {
                row.get(row.size() - 1).setBrushColor(Einstellungen.res.getColor(R.color.rot));
                row.get(0).setBrushColor(Einstellungen.res.getColor(R.color.rot));
            }
            if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", false)) {
                row.add(new Cell(SchriftWert));
                row.get(row.size() - 1).setNoBorders();
            }
            if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)){
                row.add(new Cell(SchriftWert));
                row.get(row.size() - 1).setNoBorders();
            }
            if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)){
                row.add(new Cell(SchriftWert));
                row.get(row.size() - 1).setNoBorders();
            }
            data.add(row);
        }


        // Must run before setData so that every row has the cell count of the first header row.
        appendMissingCells(data, SchriftWert);
        // The 2 makes the first two rows the table's header rows.
        table.setData(data, 2);
        table.setCellBordersWidth(0.2f);
        table.setPosition(nLinks,nAbstandTabelle);
        // Drops the line between the two header rows so they read as one header block.
        table.removeLineBetweenRows(0,1);
        table.rightAlignNumbers();
        // Sizes the columns to their contents first; the time columns and the note column are then
        // overridden below.
        table.autoAdjustColumnWidths();
        // The common width of the time columns starts from the shift-hours column and grows by 4
        // each for no distance column, no expense column and the site option being on, and by 16
        // with no note column. For example, 30 with distance and expenses off, site on and notes
        // on becomes 42.
        nBreiteZeit=table.getColumnWidth(4);
        if(!Einstellungen.mPreferenzen.getBoolean("opt_strecke",false))
            nBreiteZeit+=4;
        if(!Einstellungen.mPreferenzen.getBoolean("opt_spesen",false))
            nBreiteZeit+=4;
        if(Einstellungen.mPreferenzen.getBoolean("opt_eort",true))
            nBreiteZeit+=4;
        if(!Einstellungen.mPreferenzen.getBoolean("opt_notiz",true))
            nBreiteZeit+=16;
        // Applies that width to indices 2 to 7: from, to, shift hours, gross, pause and net.
        for(i=2;i<8;i++) {
            table.setColumnWidth(i, nBreiteZeit);
        }
        // die Notizspalte füllt die restliche Seitenbreite
        if(Einstellungen.mPreferenzen.getBoolean("opt_notiz",false)) {
            // Adds the free space so the table ends at nRechts: with a column width of 150, table
            // width 600, nRechts 810 and left margin 32, the note column becomes 150 + 178 = 328.
            Breite=table.getColumnWidth(8);
            Breite+=nRechts-table.getWidth()-nLinks;
            table.setColumnWidth(8,Breite);
            // Called after the width is final, so notes wrap at the widened column.
            table.wrapAroundCellText();
        }
        // Page count for the page-number text, taken before drawing starts.
        int numOfPages = table.getNumberOfPages(Seite);
        int Seitennummer = 1;

        // Each pass draws the header lines and as much of the table as fits on the current page,
        // then numbers the page; a new page is added only while rows remain, so the last page is
        // still current after the loop.
        do {
            Text.drawOn(Seite);
            mKopf.drawOn(Seite);
            mKopfRechts.drawOn(Seite);

            //Zeichnen: Tabelle über X Seiten
            table.drawOn(Seite);
            //Seitenzahl Einfügen
            TextLine Seitenzahl = new TextLine(SchriftWert, String.format(Einstellungen.res.getString(R.string.seiten_nummer),
                    Seitennummer, numOfPages));
            // Centred the same way as the week title, 20 units above the bottom edge.
            Seitenzahl.setPosition((nRechts / 2 - Seitenzahl.getWidth() / 2), Seite.getHeight() - 20);
            Seitenzahl.drawOn(Seite);

            if(!table.hasMoreData()) break;
            Seite = new Page(PDFfile, A4.LANDSCAPE);
            Seitennummer++;
        }while (true);
        table.resetRenderedPagesCount();
        Text=new TextLine(SchriftKopf);
        Text.setText("______________________________________");
        nPosX=nRechts-Text.getWidth();
        Text.setPosition(nPosX,Seite.getHeight()-16-10);
        Text.drawOn(Seite);
        Text.setPosition(nPosX,Seite.getHeight()-16);
        Text.setText(Einstellungen.res.getString(R.string.visum_arbeitgeber));
        Text.drawOn(Seite);
        Text.setText("______________________________________");
        // The line text is set again before measuring, so the step back is one line width plus a
        // gap of 24.
        nPosX-=Text.getWidth()+24;
        Text.setPosition(nPosX,Seite.getHeight()-16-10);
        Text.drawOn(Seite);
        Text.setText(Einstellungen.res.getString(R.string.visum_arbeitnehmer));
        Text.setPosition(nPosX,Seite.getHeight()-16);
        Text.drawOn(Seite);
        // Writes the finished document out to the stream.
        PDFfile.flush();
    }
    /*
     * appendMissingCells: This method checks the data matrix of the table
     * and adds empty cells if any row contains fewer cells than the
     * first row.
     */
    private void appendMissingCells(
            final java.util.List<java.util.List<Cell>> dataList,
            final Font particularFont) {
        // The first row sets the expected cell count, and longer rows are left as they are; data
        // holds at least the two header rows here, so get(0) has a row to read.
        List<Cell> firstRow = dataList.get(0);
        int numOfColumns = firstRow.size();
        for (int i = 0; i < dataList.size(); i++) {
            List<Cell> dataRow = dataList.get(i);
            int dataRowColumns = dataRow.size();
            if (dataRowColumns < numOfColumns) {
                // Add cells to this row as there are fewer columns
                // in this row than there are in the first row:
                for (int j = 0; j < (numOfColumns - dataRowColumns); j++) {
                    // Each padding cell holds a single space; with a first row of 11 cells, a row
                    // of 8 gets three.
                    dataRow.add(new Cell(particularFont, " "));
                }
            }
        }
    }
}
