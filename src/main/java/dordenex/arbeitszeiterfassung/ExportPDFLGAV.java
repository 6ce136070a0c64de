/*
 * Builds a one-page landscape A4 PDF time sheet for one month of the current job, using the pdfjet
 * library, and writes it to the given stream. The constructor loads the month into mMonat first,
 * because both table builders read it. getZeitTabelle returns the rows for the left table: per-day
 * shift times or absence names, hours, and optional note, km and expenses columns, then total and
 * balance rows. getBerechnungTabelle returns the rows for the right table: the target-hours
 * calculation and the day counts per absence type. appendMissingCells pads each row list before
 * Table.setData uses it. All settings, texts and job data come from the shared static state in
 * Einstellungen.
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

public class ExportPDFLGAV {

	/**
	 * True when the job's second shift name is empty. The constructor then gives columns 4 and 5
	 * zero width, and getZeitTabelle leaves their header cells blank.
	 */
	private boolean isNoSchicht2;
	/**
	 * Set in the constructor before either table builder runs. The builders take the year, month,
	 * day range, per-day values and all sums from it.
	 */
	private Arbeitsmonat mMonat;

	/**
	 * DatumBeginn may be any instant within the wanted month, because only its year and month are
	 * used (Calendar months are 0-based, hence the +1). The stream is flushed at the end but not
	 * closed here.
	 */
	public ExportPDFLGAV(long DatumBeginn, FileOutputStream fos)
			throws Exception {
		isNoSchicht2 = Einstellungen.aktJob.getString("schicht_name_2")
				.equals("");
		PDF PDFfile = new PDF(fos);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(DatumBeginn);
		mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(),
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true, false);
		// Neue Seite
		Page page = new Page(PDFfile, A4.LANDSCAPE);
		// The leading space in the pattern separates the month name from the left edge of the
		// centred title text.
		final DateFormat dFormat = new SimpleDateFormat(" MMMM yyyy",
				Locale.getDefault());

		// Schriftarten festelegen
		Font fTitel = new Font(PDFfile, CoreFont.HELVETICA_BOLD);
		fTitel.setSize(12f);
		final Font fKopf = new Font(PDFfile, CoreFont.HELVETICA_BOLD);
		fKopf.setSize(8f);
		final Font fWert = new Font(PDFfile, CoreFont.HELVETICA);
		fWert.setSize(8f);

		// Tabellen mit daten erzeugen
		Table table_links = new Table();
		// The 2 tells pdfjet that the first two rows are header rows: the shift-name row and the
		// von/bis/brutto row.
		table_links.setData(getZeitTabelle(fKopf, fWert), 2);
		Table table_rechts = new Table();
		// The right table has a single header row, the Soll or blank title row built first in
		// getBerechnungTabelle.
		table_rechts.setData(getBerechnungTabelle(fTitel, fKopf, fWert), 1);
		table_rechts.setNoCellBorders();

		/*
		 * Formatierung der Tabelle und des kompletten dokuments
		 * 
		 * links: Monatsdaten rechts: Berechnung des Monatssaldos
		 */

		table_rechts.autoAdjustColumnWidths();
		// The right table is measured first so that the left table's note column can take whatever
		// width is left. Example: an A4 landscape page is 842 points wide, so mRechts is 830. With
		// a right-table width of 200, mStart_Zusammenfassung is 830-200-12 = 618 and mEnde_Max is
		// 610.
		float mLinks = 12f;
		float mOben = 36f;
		float mRechts = page.getWidth() - mLinks;
		float mStart_Zusammenfassung =
				mRechts - table_rechts.getWidth() - mLinks;
		final float mEnde_Max = mStart_Zusammenfassung - 8f;

		// Kopfzeile Ueberschrift
		TextLine mText = new TextLine(fTitel);
		mText.setPosition(mLinks, mOben);
		mText.setText(Einstellungen.res.getString(R.string.mail_arbeitszeit)
				+ " " + Einstellungen.mPreferenzen.getString("user", ""));
		mText.drawOn(page);
		// Kopfzeile Monat
		TextLine mText1 = new TextLine(fTitel);
		mText1.setText(dFormat.format(cal.getTime()));
		// The month title is centred on mRechts/2, which is 415 in the example above, rather than
		// on the exact page centre.
		mText1.setPosition(mRechts/2f-mText1.getWidth() / 2f, mOben);
		mText1.drawOn(page);
		// Kopfzeile Jobname
		TextLine mText2 = new TextLine(fTitel);
		mText2.setText(Einstellungen.aktJob.getString("name"));
		// Right-aligns the job name so that it ends at the right margin.
		mText2.setPosition(mRechts-mText2.getWidth(), mOben);
		mText2.drawOn(page);
		// Moves the tables 12 points below the header line, which is drawn on the same baseline
		// for all three texts.
		mOben += 12f;
		
		table_links.setCellBordersWidth(0.2f);
		table_links.setPosition(mLinks, mOben);
		// Removes the rule between the two header rows so that the shift names in row 0 read as
		// titles over their von/bis columns in row 1.
		table_links.removeLineBetweenRows(0, 1);
		table_links.autoAdjustColumnWidths();
		// Breiten fuer Schichten berechnen
		float mBreiteZeit = table_links.getColumnWidth(2) + 12f;
		if (!Einstellungen.mPreferenzen.getBoolean("opt_strecke", false))
			mBreiteZeit += 6f;
		if (!Einstellungen.mPreferenzen.getBoolean("opt_spesen", false))
			mBreiteZeit += 6f;
		if (!Einstellungen.mPreferenzen.getBoolean("opt_notiz", true))
			mBreiteZeit += 10f;

		// Columns 2 to 7 are shift 1 von/bis, shift 2 von/bis, brutto and pause. Columns 4 and 5
		// collapse to zero width when there is no second shift name.
		for (int i = 2; i < 8; i++) {
			if ((i == 4 || i == 5) && isNoSchicht2) {
				table_links.setColumnWidth(i, 0f);
			} else {
				table_links.setColumnWidth(i, mBreiteZeit);
			}

		}
		// Column 8 holds the net hours and the summary values, so it gets 4 points more than the
		// auto width.
		table_links.setColumnWidth(8, table_links.getColumnWidth(8) + 4f);
		// Notiz Breite anpassen
		if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
			// Column 9 is zeroed first so that getWidth returns the table width without the notes.
			// The note column then fills up to mEnde_Max. Example: 610 - 400 - 12 = 198 points.
			table_links.setColumnWidth(9, 0f);
			final float mNotiz_breite =
					mEnde_Max - table_links.getWidth() - mLinks;
			table_links.setColumnWidth(9, mNotiz_breite);
			// Day rows start at row 2, after the two header rows. With days 1 to 30 this gives 32,
			// so the loop covers rows 2 to 31 for the days and row 32, the total row.
			final int mMaxTag = mMonat.getEndTag() - mMonat.getStartTag() + 3;
			for (int i = 2; i <= mMaxTag; i++) {
				Cell mCell = table_links.getCellAt(i, 9);
				// A note wider than the column is cut to the characters that fit in 5 points less
				// than the width, leaving room for the appended ellipsis character.
				if (mCell.getText() != null
						&& fWert.stringWidth(mCell.getText()) >= mNotiz_breite)
					mCell.setText(mCell.getText().substring(
							0,
							fWert.getFitChars(mCell.getText(), mNotiz_breite
									- 5f))
							+ "\u2026");
			}
		}

		// Linke Tabelle Zeichnen
		table_links.rightAlignNumbers();
		// Drawing happens only after every width is final, because the note truncation above
		// depends on the column widths.
		table_links.drawOn(page);
		// Rechte Tabelle zeichnen
		table_rechts.setPosition(mStart_Zusammenfassung, mOben + 24f);
		table_rechts.rightAlignNumbers();
		// Right-aligns both value columns of the right table, in addition to the numeric
		// alignment.
		table_rechts.setTextAlignInColumn(2, Align.RIGHT);
		table_rechts.setTextAlignInColumn(1, Align.RIGHT);
		table_rechts.drawOn(page);
		
		// Unterschriftslinie 1
		TextLine mText3 = new TextLine(fKopf);
		// The signature lines and captions are placed relative to the page bottom (80/70 and 26/16
		// points above it), so they do not depend on the table heights.
		mText3.setPosition(mStart_Zusammenfassung, page.getHeight() - 80f);
		mText3.setText("____________________________________");
		mText3.drawOn(page);
		// Unterzeile 1
		TextLine mText4 = new TextLine(fKopf);
		mText4.setPosition(mStart_Zusammenfassung, page.getHeight() - 70f);
		mText4.setText(Einstellungen.res.getString(R.string.visum_arbeitnehmer));
		mText4.drawOn(page);
		// Unterschriftslinie 2
		TextLine mText5 = new TextLine(fKopf);
		mText5.setText("____________________________________");
		mText5.setPosition(mStart_Zusammenfassung, page.getHeight() - 26f);
		mText5.drawOn(page);
		// Unterzeile 2
		TextLine mText6 = new TextLine(fKopf);
		mText6.setText(Einstellungen.res.getString(R.string.visum_arbeitgeber));
		mText6.setPosition(mStart_Zusammenfassung, page.getHeight() - 16f);
		mText6.drawOn(page);

		// Writes the finished document to the stream passed to the constructor.
		PDFfile.flush();
	}

	/**
	 * Column layout for every row: 0 weekday, 1 day, 2-3 shift 1, 4-5 shift 2, 6 brutto, 7 pause,
	 * 8 net, then the optional note, km and expense columns in that order. Rows made of spanned
	 * cells still add placeholder cells so that column indexes line up. The summary rows let cell
	 * 0 span 8 columns, so their value lands in column 8.
	 */
	private List<List<Cell>> getZeitTabelle(final Font fK, final Font fW) {
		List<List<Cell>> list = new ArrayList<List<Cell>>();
		final Calendar cal = Calendar.getInstance();
		// The day is set inside the loop. After the loop the calendar stays on the last day, and
		// the month-end balance label below uses that date.
		cal.set(Calendar.YEAR, mMonat.getJahr());
		cal.set(Calendar.MONTH, mMonat.getMonat() - 1);
		final Locale locale = Locale.getDefault();
		final DateFormat fd = new SimpleDateFormat("E", locale);

		// Set when either shift shows clock times. It decides whether brutto, pause and net get
		// their own cells. It is cleared again after use, so it does not carry over into the next
		// day.
		boolean isPause = false;
		// A single Uhrzeit instance is reused to format every time and hours value in the table.
		Uhrzeit mZeit = new Uhrzeit(0);
		float tStrecke = 0f;
		float tSpesen = 0f;

		// erste Zeile bauen: Titel Schichten
		List<Cell> row = new ArrayList<Cell>();
		list.add(row);
		// Wochentag
		row.add(new Cell(fK));
		// Tag
		row.add(new Cell(fK));
		// 1. Schicht
		String name = Einstellungen.aktJob.getString("schicht_name_1");
		row.add(new Cell(fK, name));
		// This empty cell fills the second column covered by the colSpan of 2, keeping row 0 at
		// one cell per column.
		row.add(new Cell(fK));
		row.get(2).setColSpan(2);
		row.get(2).setTextAlignment(Align.CENTER);
		// 2. Schicht
		name = Einstellungen.aktJob.getString("schicht_name_2");
		row.add(new Cell(fK, name));
		row.add(new Cell(fK));
		row.get(4).setColSpan(2);
		row.get(4).setTextAlignment(Align.CENTER);
		// Arbeitszeit
		name = Einstellungen.res.getString(R.string.arbeitsstunden);
		row.add(new Cell(fK, name));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		// size()-3 is index 6, so the hours title spans brutto, pause and net (columns 6 to 8).
		row.get(row.size() - 3).setColSpan(3);
		row.get(row.size() - 3).setTextAlignment(Align.CENTER);
		// The note column has no title in row 0, but it still needs a cell so that the optional
		// columns that follow stay aligned.
		if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
			// Notizzelle
			row.add(new Cell(fK));
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
			name = Einstellungen.aktJob.getString("t_km");
			row.add(new Cell(fK, name));
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
			name = Einstellungen.aktJob.getString("t_spesen");
			row.add(new Cell(fK, name));
		}
		// zweite Zeile bauen: Titel Arbeitszeit
		row = new ArrayList<Cell>();
		list.add(row);
		// Wochentag
		name = Einstellungen.res.getString(R.string.tag);
		row.add(new Cell(fK, name));
		row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		// Datum
		name = Einstellungen.res.getString(R.string.datum);
		row.add(new Cell(fK, name));
		row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		// 1. Schicht
		name = Einstellungen.res.getString(R.string.von);
		row.add(new Cell(fK, name));
		row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		name = Einstellungen.res.getString(R.string.bis);
		row.add(new Cell(fK, name));
		row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		// 2. Schicht
		if (isNoSchicht2) {
			row.add(new Cell(fK));
			row.add(new Cell(fK));
		}else{
			name = Einstellungen.res.getString(R.string.von);
			row.add(new Cell(fK, name));
			row.get(row.size() - 1).setTextAlignment(Align.CENTER);
			name = Einstellungen.res.getString(R.string.bis);
			row.add(new Cell(fK, name));
		}
		// Centres the last shift 2 cell in both branches, whether it is blank or holds the "bis"
		// label.
		row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		
		// Arbeitsstunden Brutto
		name = Einstellungen.res.getString(R.string.brutto);
		row.add(new Cell(fK, name));
		row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		// Arbeitsstunden Pausen
		name = Einstellungen.res.getString(R.string.k_pause);
		row.add(new Cell(fK, name));
		row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		// Arbeitsstunden Netto
		name = Einstellungen.res.getString(R.string.netto);
		row.add(new Cell(fK, name));
		row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
			// Notizzelle
			name = Einstellungen.res.getString(R.string.bemerkung);
			row.add(new Cell(fK, name));
			row.get(row.size() - 1).setTextAlignment(Align.CENTER);
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
			name = "km";
			row.add(new Cell(fK, name));
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
			name = Einstellungen.sWaehrung;
			row.add(new Cell(fK, name));
		}

		// ab der dritten Zeile: Tageswerte
		for (int start = mMonat.getStartTag(), i = start; i <= mMonat
				.getEndTag(); i++) {
			cal.set(Calendar.DATE, i);
			final ContentValues wTag = mMonat.getArbeitstag(i);
			final int mBrutto = mMonat.getTagArbeitBrutto(i);
			final int mNetto = mMonat.getTagArbeitNetto(i);
			// Both shift codes are unboxed to int, so each day's values must contain zusatz_1 and
			// zusatz_2; a missing value would throw on unboxing.
			final int mZusatz_1 = wTag.getAsInteger("zusatz_1");
			final int mZusatz_2 = wTag.getAsInteger("zusatz_2");

			row = new ArrayList<Cell>();
			list.add(row);
			// Wochentag
			String s = fd.format(cal.getTime());
			row.add(new Cell(fK, s));
			// Monatstag
			s = String.valueOf(i);
			row.add(new Cell(fK, s));
			// Schicht 1

			// Zusatz fuer die erste Schicht als Zusatz anzeigen
			if (mZusatz_1 == Einstellungen.KEINESCHICHT) {
				row.add(new Cell(fK));
				row.add(new Cell(fK));
			} else if ((mZusatz_1 != Einstellungen.ARBEITSZEIT)
					&& (mZusatz_1 != Einstellungen.KURZARBEIT)) {
				s = Einstellungen.aktJob.getZusatz_Name(mZusatz_1);
				row.add(new Cell(fW, s));
				row.get(row.size() - 1).setTextAlignment(Align.CENTER);
				row.add(new Cell(fW));
				row.get(row.size() - 2).setColSpan(2);
			} else { // Schichtzeiten anzeigen
				mZeit.set(wTag.getAsInteger("von_1").intValue());
				s = mZeit.getString(false);
				row.add(new Cell(fW, s));
				row.get(row.size() - 1).setTextAlignment(Align.CENTER);
				mZeit.set(wTag.getAsInteger("bis_1").intValue());
				s = mZeit.getString(false);
				row.add(new Cell(fW, s));
				row.get(row.size() - 1).setTextAlignment(Align.CENTER);
				isPause = true;
			}
			// Schicht 2
			// Zusatz fuer die zweite Schicht als Zusatz anzeigen
			if (mZusatz_2 == Einstellungen.KEINESCHICHT) {
				row.add(new Cell(fW));
				row.add(new Cell(fW));
				// When shift 2 is empty and shift 1 shows a code name, that name cell (index
				// size()-4, which is 2) is widened to span all four shift columns.
				if (mZusatz_1 > Einstellungen.ARBEITSZEIT && mZusatz_1 != Einstellungen.KURZARBEIT)
					row.get(row.size() - 4).setColSpan(4);
			} else if ((mZusatz_2 != Einstellungen.ARBEITSZEIT)
					&& (mZusatz_2 != Einstellungen.KURZARBEIT)) {
				// For the same code in both shifts, the name already in column 2 spans all four
				// columns. If shift 1 was empty, its blank cell takes shift 2's name and spans
				// four. Otherwise shift 2's name spans only columns 4 and 5.
				if(mZusatz_1 == mZusatz_2){
					row.add(new Cell(fW));
					row.add(new Cell(fW));
					row.get(row.size() - 4).setColSpan(4);
				}else if (mZusatz_1 ==Einstellungen.KEINESCHICHT){
					row.add(new Cell(fW));
					row.add(new Cell(fW));
					s = Einstellungen.aktJob.getZusatz_Name(mZusatz_2);
					row.get(row.size() - 4).setText(s);
					row.get(row.size() - 4).setColSpan(4);
					row.get(row.size() - 4).setTextAlignment(Align.CENTER);
				}else{
					s = Einstellungen.aktJob.getZusatz_Name(mZusatz_2);
					row.add(new Cell(fW, s));
					row.add(new Cell(fW));
					row.get(row.size() - 2).setColSpan(2);
					row.get(row.size() - 2).setTextAlignment(Align.CENTER);
				}
			} else { // Schichtzeiten anzeigen
				mZeit.set(wTag.getAsInteger("von_2").intValue());
				s = mZeit.getString(false);
				row.add(new Cell(fW, s));
				row.get(row.size() - 1).setTextAlignment(Align.CENTER);
				mZeit.set(wTag.getAsInteger("bis_2").intValue());
				s = mZeit.getString(false);
				row.add(new Cell(fW, s));
				row.get(row.size() - 1).setTextAlignment(Align.CENTER);
				isPause = true;
			}
			// Arbeitszeiten nur eintragen wenn min eine Schicht gearbeitet wird
			if (isPause) {
				// Brutto-Arbeitszeit.
				mZeit.set(mBrutto);
				s = mZeit.getStundenString(true);
				row.add(new Cell(fW, s));
				row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
				// Zusatz-Pausenzeit.
				mZeit.set(wTag.getAsInteger("pause").intValue());
				s = mZeit.getStundenString(true);
				row.add(new Cell(fW, s));
				row.get(7).setTextAlignment(Align.RIGHT);

				// Nett-Arbeitszeit berechnen.
				mZeit.set(mNetto);
				s = mZeit.getStundenString(true);
				row.add(new Cell(fW, s));
				row.get(8).setTextAlignment(Align.RIGHT);
				isPause = false;
			} else {
				// Without clock times, brutto and pause stay blank, and a positive brutto value is
				// shown in column 8, the net column. Zero shows an empty cell.
				row.add(new Cell(fW));
				row.add(new Cell(fW));
				if (mBrutto > 0) {
					mZeit.set(mBrutto);
					s = mZeit.getStundenString(true);
					row.add(new Cell(fW, s));
					row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
				} else {
					row.add(new Cell(fK));
				}
			}
			// Arbeitszeiten grau hinterlegen
			row.get(8).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
			// Notizzelle
			if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
				s = wTag.getAsString("bemerkung");
				row.add(new Cell(fW, s));
			}
			// Eintrag Streckenkilometer
			if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
				// Only positive km values are printed and added to tStrecke. Zero leaves the cell
				// blank and adds nothing to the sum.
				if (wTag.getAsFloat("km_privat")
						.floatValue() > 0) {
					s = Einstellungen.zahlenformat.format(wTag.getAsFloat(
							"km_privat").floatValue());
							row.add(new Cell(fW, s));
					tStrecke += wTag.getAsFloat(
									"km_privat")
							.floatValue();
				} else
					row.add(new Cell(fW));
			}
			// Eintrag Spesen
			if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
				// Expenses follow the same rule as km: positive values are printed and summed into
				// tSpesen, while other values give a blank cell.
				if (wTag.getAsFloat("spesen")
						.floatValue() > 0) {
					s = Einstellungen.zahlenformat.format(wTag.getAsFloat(
							"spesen").floatValue());
					row.add(new Cell(fW, s));
					tSpesen += wTag.getAsFloat(
									"spesen")
							.floatValue();
				} else
					row.add(new Cell(fW));
			}
		}
		// Tabellen Abschluss
		// Summenzeile
		row = new ArrayList<Cell>();
		list.add(row);
		// Text Total: Monatsarbeitsstunden
		String s = Einstellungen.res.getString(R.string.total) + " ";
		// Cell 0 spans 8 columns and is followed by 7 placeholders, so the monthly net total from
		// getIst sits under the net column.
		row.add(new Cell(fK, s));
		row.get(row.size() - 1).setNoBorders();
		row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.get(0).setColSpan(8);
		// Monatsarbeitsstunden (Netto)
		mZeit.set(mMonat.getIst());
		s = mZeit.getStundenString(true);
		row.add(new Cell(fW, s));
		row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
		// Optional Notiz, Spesen, Streckenkilomeer
		if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}
		// Km and expense totals appear only in the total row. The later summary rows get
		// borderless blanks in these columns.
		if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
			s = Einstellungen.zahlenformat.format(tStrecke);
			row.add(new Cell(fK, s));
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
			s = Einstellungen.zahlenformat.format(tSpesen);
			row.add(new Cell(fK, s));
		}
		// Aktueller Gesamtsaldo
		row = new ArrayList<Cell>();
		list.add(row);
		s = Einstellungen.res.getString(R.string.saldo_aktuell_h);
		row.add(new Cell(fK, s));
		row.get(row.size() - 1).setNoBorders();
		row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.get(0).setColSpan(8);
		mZeit.set(mMonat.getSaldoMonat());
		s = mZeit.getStundenString(true);
		row.add(new Cell(fW, s));
		// Negative balances are drawn in red. The sign is read from the Uhrzeit after it is set to
		// the value.
		if (mZeit.getInt() < 0)
			row.get(row.size() - 1).setBrushColor(
			Einstellungen.res.getColor(R.color.rot));
		row.get(row.size() - 1).setBgColor(
				Einstellungen.res.getColor(R.color.hellgrau));
		row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
		if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}

		// Saldo Vormonat
		row = new ArrayList<Cell>();
		list.add(row);
		s = Einstellungen.res.getString(R.string.saldo_vor_h) + " ";
		row.add(new Cell(fK, s));
		row.get(row.size() - 1).setNoBorders();
		row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.get(0).setColSpan(8);
		mZeit.set(mMonat.getSaldoVormonat());
		s = mZeit.getStundenString(true);
		row.add(new Cell(fW, s));
		if (mZeit.getInt() < 0)
			row.get(row.size() - 1).setBrushColor(
			Einstellungen.res.getColor(R.color.rot));
		row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
		if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}
		// Optional: Auszahlung im Monat
		if (Einstellungen.mPreferenzen.getBoolean("opt_ueber", false)) {
			row = new ArrayList<Cell>();
			list.add(row);
			s = Einstellungen.res.getString(R.string.TitelUeberMonat) + " ";
			row.add(new Cell(fK, s));
			row.get(row.size() - 1).setNoBorders();
			row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
			row.add(new Cell(fK));
			row.add(new Cell(fK));
			row.add(new Cell(fK));
			row.add(new Cell(fK));
			row.add(new Cell(fK));
			row.add(new Cell(fK));
			row.add(new Cell(fK));
			row.get(0).setColSpan(8);
			mZeit.set(mMonat.getAuszahlung());
			s = mZeit.getStundenString(true);
			row.add(new Cell(fW, s));
			row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
			if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
				row.add(new Cell(fK));
				row.get(row.size() - 1).setNoBorders();
			}
			if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
				row.add(new Cell(fK));
				row.get(row.size() - 1).setNoBorders();
			}
			if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
				row.add(new Cell(fK));
				row.get(row.size() - 1).setNoBorders();
			}
		}
		// Saldo Monat
		row = new ArrayList<Cell>();
		list.add(row);
		s = Einstellungen.res.getString(R.string.saldo_monatsende) + " "
				+ Einstellungen.datumsformat.format(cal.getTime());
		row.add(new Cell(fK, s));
		row.get(row.size() - 1).setNoBorders();
		row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.add(new Cell(fK));
		row.get(0).setColSpan(8);
		mZeit.set(mMonat.getSaldo());
		s = mZeit.getStundenString(true);
		row.add(new Cell(fW, s));
		if (mZeit.getInt() < 0)
			row.get(row.size() - 1).setBrushColor(
			Einstellungen.res.getColor(R.color.rot));
		row.get(row.size() - 1).setTextAlignment(Align.RIGHT);
		if (Einstellungen.mPreferenzen.getBoolean("opt_notiz", true)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_strecke", false)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}
		if (Einstellungen.mPreferenzen.getBoolean("opt_spesen", false)) {
			row.add(new Cell(fK));
			row.get(row.size() - 1).setNoBorders();
		}

		// Pads any row shorter than row 0 with " " cells in the value font.
		appendMissingCells(list, fW);
		
		return list;
	}

	/**
	 * Builds a two-column label/value table. f_H is used for titles, f_N for labels and f_W for
	 * values. Both branches give row 0 exactly two cells, so appendMissingCells pads every row,
	 * including the empty spacer rows, to two cells.
	 */
	private List<List<Cell>> getBerechnungTabelle(final Font f_H,
			final Font f_N, final Font f_W) {
		List<List<Cell>> list = new ArrayList<List<Cell>>();
		List<Cell> row = new ArrayList<Cell>();
		boolean isSoll_Minus_Tage = false;
		boolean isSoll_Minus_Stunden = false;
		Calendar cal = Calendar.getInstance();
		
		cal.set(Calendar.YEAR, mMonat.getJahr());
		cal.set(Calendar.MONTH, mMonat.getMonat() - 1);
		// Set to the last day of the range. This date is used for the month-end label and for
		// getActualMaximum below.
		cal.set(Calendar.DATE, mMonat.getEndTag());
		Uhrzeit mZeit = new Uhrzeit(0);
		
		// Zusaetze mit Abzug von Tagen (-1) bzw. Stunden (-2) suchen
		for (int i = 1; i < 15; i++) {
			if (Einstellungen.aktJob.getZusatz_Wirkung(i) == Einstellungen.ZUS_SOLL_MINUS_TAGE)
				isSoll_Minus_Tage = true;
			if (Einstellungen.aktJob.getZusatz_Wirkung(i) == Einstellungen.ZUS_SOLL_MINUS_STUNDEN)
				isSoll_Minus_Stunden = true;
			if (isSoll_Minus_Tage && isSoll_Minus_Stunden)
				i = 15;
		}
			
		// Ueberschrift der rechten Tabelle
		// Zweite Zeile nur tragen wenn stundensaetze gefuehrt werden
		if (Einstellungen.aktJob.getStundentyp() != Einstellungen.Soll_Monat_pauschal) {
			row.add(new Cell(f_H, Einstellungen.res.getString(R.string.soll)));
			row.get(0).setColSpan(2);
		} else {
			row.add(new Cell(f_H));
		}
		row.add(new Cell(f_H));
		list.add(row);

		// leere Zeile
		row = new ArrayList<Cell>();
		list.add(row);

		// Soll/1. Datensatz Anzahl Tag im Monat
		if (Einstellungen.aktJob.getStundentyp() != Einstellungen.Soll_Monat_pauschal) {
			row = new ArrayList<Cell>();
			row.add(new Cell(f_N, Einstellungen.res.getString(R.string.tage_im_monat)));
			// getActualMaximum gives the calendar length of the month, for example 28 or 29 for
			// February, independent of the start and end day range.
			row.add(new Cell(f_W, String.valueOf(cal.getActualMaximum(Calendar.DATE))));
			list.add(row);

			// Minus Abwesenheit Tage
			if (isSoll_Minus_Tage) {
				row = new ArrayList<Cell>();
				row.add(new Cell(f_N, Einstellungen.res.getString(R.string.minus_abwesenheit)));
				// Subtracting from 0f prints the deducted days as a negative number.
				row.add(new Cell(f_W, Einstellungen.zahlenformat.format(0f - mMonat
						.getSummeAbzugTage(mMonat.getStartTag(),
								mMonat.getEndTag()))));
				list.add(row);
			}

			// Anzahl arbeitstage im Monat
			final float mArbeitstage = mMonat.getSummeArbeitsTage(
					mMonat.getStartTag(), mMonat.getEndTag());
			row = new ArrayList<Cell>();
			row.add(new Cell(f_N, Einstellungen.res
					.getString(R.string.berechnung_formel_arbeitstage) + ":"));

			// Variante 1 Anzahl als Kommazahl
			if (isSoll_Minus_Tage) {
				// mArbeitstage already counts from startTag. With day deductions the value is
				// formatted with its fraction; otherwise the cast truncates, e.g. 21.0 becomes 21.
				row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mArbeitstage)));
			// Variante 2 Anzahl als Ganzzahl
			} else {
				row.add(new Cell(f_W, String.valueOf((int) mArbeitstage)));
			}

			list.add(row);

			// Wochenstunden
			row = new ArrayList<Cell>();
			row.add(new Cell(f_N, Einstellungen.res
					.getString(R.string.wochenstunden)));
			mZeit.set(Einstellungen.aktJob.getSollstunden());
			row.add(new Cell(f_W, mZeit.getStundenString(false)));
			list.add(row);

			// abwesenheit in std
			if (isSoll_Minus_Stunden) {
				row = new ArrayList<Cell>();
				// This row has no label. It shows berechneSollstunden(0, mArbeitstage) above the
				// deducted-hours row.
				row.add(new Cell(f_N));
				mZeit.set(mMonat.berechneSollstunden(0, mArbeitstage));
				row.add(new Cell(f_W, mZeit.getStundenString(false)));
				list.add(row);
				// Bei Minus anwesenheit
				row = new ArrayList<Cell>();
				mZeit.set(mMonat.getSummeAbzugStunden(mMonat.getStartTag(),
						mMonat.getEndTag()));
				row.add(new Cell(f_N, Einstellungen.res
						.getString(R.string.minus_abwesenheit_bez)));
				row.add(new Cell(f_W, mZeit.getStundenString(false)));
				list.add(row);
			}

			// Sollarbeitsstunden
			row = new ArrayList<Cell>();
			row.add(new Cell(f_N, Einstellungen.res.getString(R.string.sollstunden)));
			mZeit.set(mMonat.getSoll());
			row.add(new Cell(f_W, mZeit.getStundenString(false)));
			// The resulting target hours are shaded, like the net column of the left table.
			row.get(1).setBgColor(
				Einstellungen.res.getColor(R.color.hellgrau));
			list.add(row);
		} else {
			row = new ArrayList<Cell>();
			row.add(new Cell(f_N, Einstellungen.res.getString(R.string.sollstunden)));
			mZeit.set(mMonat.getSoll());
			row.add(new Cell(f_W, mZeit.getStundenString(true)));
			row.get(row.size() - 1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
			list.add(row);
			
			row = new ArrayList<Cell>();
			row.add(new Cell(f_N, Einstellungen.res.getString(R.string.iststunden)));
			mZeit.set(mMonat.getIst());
			row.add(new Cell(f_W, mZeit.getStundenString(true)));
			row.get(row.size() - 1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
			list.add(row);
			
			row = new ArrayList<Cell>();
			list.add(row);
			
			row = new ArrayList<Cell>();
			row.add(new Cell(f_N, Einstellungen.res.getString(R.string.saldo_monatsende) + 
					" " + Einstellungen.datumsformat.format(cal.getTime())));
			mZeit.set(mMonat.getSaldo());
			row.add(new Cell(f_W, mZeit.getStundenString(true)));
			row.get(row.size() - 1).setBgColor(Einstellungen.res.getColor(R.color.hellgrau));
			row.get(row.size() - 1).setUnderline(true);
			if(mZeit.getInt()<0)
				row.get(row.size() - 1).setBrushColor(Einstellungen.res.getColor(R.color.rot));
			list.add(row);
			
			// The same empty list is added three times. Padding it on its first visit gives it two
			// cells, so the later visits need no padding.
			row = new ArrayList<Cell>();
			list.add(row);
			list.add(row);
			list.add(row);
		}
		
		// Leerzeile
		row = new ArrayList<Cell>();
		list.add(row);

		row = new ArrayList<Cell>();
		list.add(row);

		// Zeile 2. Block
		row = new ArrayList<Cell>();
		// The title cell spans both columns and is followed by one placeholder cell.
		row.add(new Cell(f_H, Einstellungen.res.getString(R.string.in_diesen_monat)));
		row.add(new Cell(f_H));
		row.get(0).setColSpan(2);
		list.add(row);

		// Leerzeile
		row = new ArrayList<Cell>();
		list.add(row);

		//  bezogene Ruhetage
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res
				.getString(R.string.bezogene_ruhetage)));
		// Each of the following rows shows getSummeAlternativTage for one code, formatted with
		// zahlenformat.
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.RUHETAG))));
		list.add(row);
		//  bezogene Urlaubstage
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res
				.getString(R.string.bezogene_urlaubstage)));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.FERIEN))));
		list.add(row);
		// bezogene feiertage
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res
				.getString(R.string.bezogene_feiertage)));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.FEIERTAG))));
		list.add(row);
		// in Mutterschaft
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res.getString(R.string.mutterschaft)+":"));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.MUTTERSCHAFT))));
		list.add(row);
		// in Krankheit
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res
				.getString(R.string.krankheitstage)));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.KRANK))));
		list.add(row);
		// in Karenz
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res.getString(R.string.karenztage)));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.KARENZZEIT))));
		list.add(row);
		// in Unfall
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res.getString(R.string.unfalltage)));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.UNFALL))));
		list.add(row);
		// Anzahl bezogene Kompensationstage
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res
				.getString(R.string.bezogene_kompensation)));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.KOMPENSATION))));
		list.add(row);
		// Anzahl freigestellte tage
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res
				.getString(R.string.freistellung) + ":"));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.FREISTELLUNG))));
		list.add(row);		
		// Anzahl unbezahiler Urlaub
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res
				.getString(R.string.unbezahlt) + ":"));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.UNBEZAHLT))));
		list.add(row);
		// militär
		row = new ArrayList<Cell>();
		row.add(new Cell(f_N, Einstellungen.res.getString(R.string.militär)+":"));
		row.add(new Cell(f_W, Einstellungen.zahlenformat.format(mMonat
				.getSummeAlternativTage(Einstellungen.MILITÄR))));
		list.add(row);
		
		// Pads rows with " " cells in the label font. Every empty spacer row ends up with two such
		// cells.
		appendMissingCells(list, f_N);
		
		return list;
	}

	/**
	 * Takes the cell count of row 0 as the column count and appends " " cells to shorter rows.
	 * Example: row 0 with 12 cells and a row with 9 cells means 3 cells are added. Longer rows are
	 * left unchanged. An empty list would fail at get(0), but both builders add row 0 first.
	 */
	private void appendMissingCells(List<List<Cell>> list, Font fW) {
		List<Cell> firstRow = list.get(0);
		int numOfColumns = firstRow.size();
		for (int i = 0; i < list.size(); i++) {
			List<Cell> dataRow = list.get(i);
			int dataRowColumns = dataRow.size();
			if (dataRowColumns < numOfColumns) {
				for (int j = 0; j < numOfColumns - dataRowColumns; j++) {
					dataRow.add(new Cell(fW, " "));
				}

			}
		}
	}
}
