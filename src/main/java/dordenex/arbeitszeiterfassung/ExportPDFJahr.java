/*
 * Renders a one-page landscape A4 PDF year report for the current job into the given stream. The
 * months run from the start date, or the job's start date if that is later, through December of
 * that year. Each month is loaded once as an Arbeitsmonat and feeds three tables built in
 * parallel. One holds hours (target, actual, difference, balances, payout). One holds sums of 15
 * alternative-day categories. An optional one holds distance and expenses. Total rows are
 * appended, zero-total category columns are dropped and short rows are padded. The tables and
 * signature lines are then drawn and the PDF is flushed.
 */
package dordenex.arbeitszeiterfassung;

import com.pdfjet.A4;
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
 * All the work happens in the constructor, so creating an instance writes the whole report to the
 * stream.
 */
public class ExportPDFJahr {
	//Konstruktor
		public ExportPDFJahr( long DatumBeginn, FileOutputStream fos) throws Exception {
			Boolean isSpesen = Einstellungen.mPreferenzen.getBoolean("opt_spesen", false);
			Boolean isKilometer	= Einstellungen.mPreferenzen.getBoolean("opt_strecke", false);
			// The cost table exists when at least one of the two options is enabled, and gets one
			// column per enabled option.
			Boolean isKostentabelle = isKilometer || isSpesen;
			// Einstellungen PDF
			PDF PDFfile = new PDF(fos);
			Calendar cEnde = Calendar.getInstance();
			Calendar cBeginn = Calendar.getInstance();
			float mLinks;		//linke Spalte
			float mOben;		//oberer Rand
			float mRechts;		//rechte Seite
			DateFormat fMonat;
			cBeginn.setTimeInMillis(DatumBeginn);
			// Soll-Beginn ignorieren, wenn liegt vor dem Jobbeginn
			if(cBeginn.getTime().before(Einstellungen.aktJob.getStartDatum())){
				// DatumBeginn is moved as well as cBeginn, so the printed period in the header
				// also starts at the job start.
				DatumBeginn	= Einstellungen.aktJob.getStartDatum().getTime();
				cBeginn.setTime(Einstellungen.aktJob.getStartDatum());
			}
			// December 31, 23:59:59 of the start year; used only for the period text in the
			// header, while the month loop stops on the year change itself.
			cEnde.set(cBeginn.get(Calendar.YEAR),Calendar.DECEMBER,31,23,59,59);

			// Reused as a converter: each value is set, then read back both as formatted hours
			// text and as an int for sums and sign checks.
			Uhrzeit mZeit = new Uhrzeit(0);
			// neue Seite A4 quer;
			Page page = new Page(PDFfile, A4.LANDSCAPE);
			// Startwerte für Position
			mLinks = 32f;
			mOben = 64f;
			mRechts = page.getWidth() - 32f;
			// Monatsname
			fMonat = new SimpleDateFormat("MMMM",Locale.getDefault());
			int tSoll = 0;
			int tIst = 0;
			// The -1 is only a placeholder, because the do-while always runs once and sets sSaldo
			// from the first month.
			int sSaldo = -1;
			boolean isSaldoGesetzt = false;
			int tbezUeberstunden = 0;

			// Sixteen slots so that categories 1..15 index the array directly; slot 0 stays
			// unused.
			float tTage[] = { 0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
			float tSpesen = 0;
			float tKilometer = 0;
			
			Font fTitel = new Font(PDFfile, CoreFont.HELVETICA_BOLD);
			fTitel.setSize(12F);
			Font fKopf = new Font(PDFfile, CoreFont.HELVETICA_BOLD);
			fKopf.setSize(8F);
			Font fWert = new Font(PDFfile, CoreFont.HELVETICA);
			fWert.setSize(8F);
			Font fLeer = new Font(PDFfile, CoreFont.HELVETICA);
			fLeer.setSize(2F);
			TextLine mText ;
			//Jobname
			mText = new TextLine(fTitel);
			mText.setText(Einstellungen.aktJob.getString("name"));
			mText.setPosition(mLinks, mOben);
			mText.drawOn(page);
			//bezahlter Zeitraum
			mText = new TextLine(fTitel);
			mText.setText(
				Einstellungen.datumsformat.format(DatumBeginn) 
				+ " - " +  Einstellungen.datumsformat.format(cEnde.getTime()));
			// Centered on mRechts/2, i.e. half of (page width - 32). With a page width of 842 this
			// gives x=405, slightly left of the page middle at 421.
			mText.setPosition(mRechts/2f - mText.getWidth()/2f, mOben);
			mText.drawOn(page);
			//Ausgabe: Jahresabrechnung
			mText = new TextLine(fTitel);
			mText.setText(Einstellungen.res.getString(R.string.exp_Jahr)
					+" " + Einstellungen.mPreferenzen.getString("user", ""));
			mText.setPosition(mRechts - mText.getWidth(), mOben);
			mText.drawOn(page);
			
			
			// Both upper tables start 16 points below the title line.
			mOben +=16;
			
			// Untertabelle mit Soll/Ist/... erstellen
			Table sTable =new Table();
			List<List<Cell>> sTableData = new ArrayList<List<Cell>>();

			// Tabelle mit den einzelnen Zuschlägen
			Table tTable =new Table();
			List<List<Cell>> tTableData = new ArrayList<List<Cell>>();
			
			// Tabelle mit den Kilometer-Geld - Einträgen
			Table kTable =new Table();
			List<List<Cell>> kTableData = new ArrayList<List<Cell>>();

			// Überschrift Untertabelle
			List<Cell> sRow =new ArrayList<Cell>();
			// The seven header cells define the column count that every month row and the total
			// row must match.
			sRow.add(new Cell(fKopf, Einstellungen.res.getString(R.string.monat)));
			sRow.add(new Cell(fKopf, Einstellungen.res.getString(R.string.soll)));
			sRow.add(new Cell(fKopf, Einstellungen.res.getString(R.string.ist)));
			sRow.add(new Cell(fKopf, Einstellungen.res.getString(R.string.diff_h)));
			sRow.add(new Cell(fKopf, Einstellungen.res.getString(R.string.saldo_vor_h)));
			sRow.add(new Cell(fKopf, Einstellungen.res.getString(R.string.TitelUeberMonat)));
			sRow.add(new Cell(fKopf, Einstellungen.res.getString(R.string.saldo_h)));
			sTableData.add(sRow);
			
			// Überschriften Tabelle mit Alternativen erstellen
			List<Cell> tRow = new ArrayList<Cell>();
			// The header is "month" plus the 15 category names, so list index a holds category a;
			// the column-removal loop relies on this.
			tRow.add(new Cell(fKopf,Einstellungen.res.getString(R.string.monat)));
			//Spaltennamen
			for(int i = 1; i <= 15; i++)
				tRow.add(new Cell(fKopf, Einstellungen.aktJob.getZusatz_Name(i)));
			//Zeile anfügen
			tTableData.add(tRow);
			
			// Überschriften Kilometergeld Tabelle erstellen
			if(isKostentabelle){
				List<Cell> kRow = new ArrayList<Cell>();
				kRow.add(new Cell(fKopf,Einstellungen.res.getString(R.string.monat)));
				//Spaltennamen
				if(isKilometer){
					// Header order (distance, then expenses) must match the order in the month and
					// total rows.
					kRow.add(new Cell(fKopf, Einstellungen.aktJob.getString("t_km")));
				}
				if(isSpesen){
					kRow.add(new Cell(fKopf, Einstellungen.aktJob.getString("t_spesen")));
				}
				//Zeile anfügen
				kTableData.add(kRow);
			}
			// Toggled after each month so rows alternate between shaded and unshaded, starting
			// unshaded.
			Boolean mGrau = false;
			int cHintergrund = Einstellungen.res.getColor(R.color.hellgrau);
			int cTotal = Einstellungen.res.getColor(R.color.eingabe);
			int cNegativ = Einstellungen.res.getColor(R.color.rot);
			Arbeitsmonat mMonat;
			// Tabelleninhalt anfügen
			do{
				// Calendar months are 0-based, but Arbeitsmonat receives the 1-based month, hence
				// the +1.
				mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cBeginn.get(Calendar.YEAR), cBeginn.get(Calendar.MONTH)+1,true,false);
				//Datum Monat/Jahr
				sRow = new ArrayList<Cell>();
				sRow.add(new Cell(fKopf, fMonat.format(cBeginn.getTime())));
				if(mGrau)
					sRow.get(sRow.size()-1).setBgColor(cHintergrund);
				//Soll
				mZeit.set(mMonat.getSoll());
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
				if(mGrau)
					sRow.get(sRow.size()-1).setBgColor(cHintergrund);
				tSoll += mZeit.getInt();
				//Ist
				mZeit.set(mMonat.getIst());
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
				if(mGrau)
					sRow.get(sRow.size()-1).setBgColor(cHintergrund);
				tIst += mZeit.getInt();
				//Saldo ohne Tilgung
				mZeit.set(mMonat.getIst()-mMonat.getSoll());
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
				if(mZeit.getInt() < 0)
					sRow.get(sRow.size()-1).setFgColor(cNegativ);
				if(mGrau)
					sRow.get(sRow.size()-1).setBgColor(cHintergrund);
				//Saldo Vormonat
				mZeit.set(mMonat.getSaldoVormonat());
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
				if(mZeit.getInt() < 0)
					sRow.get(sRow.size()-1).setFgColor(cNegativ);
				if(mGrau)
					sRow.get(sRow.size()-1).setBgColor(cHintergrund);
				// Saldo des Vormonats nur im ersten Monat übernehmen
				if(!isSaldoGesetzt){
					sSaldo = mMonat.getSaldoVormonat();
					isSaldoGesetzt = true;
				}
				//Abgebaut
				mZeit.set(mMonat.getAuszahlung());
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
				if(mGrau)
					sRow.get(sRow.size()-1).setBgColor(cHintergrund);
				// Payout sum for the year, later subtracted in the total balance.
				tbezUeberstunden += mZeit.getInt();
				//Saldo
				mZeit.set(mMonat.getSaldo());
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
				if(mZeit.getInt() < 0)
					sRow.get(sRow.size()-1).setFgColor(cNegativ);
				if(mGrau)
					sRow.get(sRow.size()-1).setBgColor(cHintergrund);
				//Zeile anfügen
				sTableData.add(sRow);
 
				// Tabelle mit den Tagen
				tRow = new ArrayList<Cell>();
				tRow.add(new Cell(fKopf, fMonat.format(cBeginn.getTime())));
				if(mGrau)
					tRow.get(tRow.size()-1).setBgColor(cHintergrund);
				int i;
				for(i = 1; i <= 15  ; i++){
					// The total in tTage[i] decides later whether column i is shown at all.
					float mTage = mMonat.getSummeAlternativTage(i);
					tRow.add(new Cell(fWert, Einstellungen.zahlenformat.format(mTage)));
					if(mGrau)
						tRow.get(tRow.size()-1).setBgColor(cHintergrund);
					tTage[i] += mTage;
				}
				//Zeile anfügen
				tTableData.add(tRow);
				// Kilometer-Geld Tabelle
				if(isKostentabelle) {
					List<Cell> kRow = new ArrayList<Cell>();
					kRow.add(new Cell(fKopf, fMonat.format(cBeginn.getTime())));
					if(mGrau)
						kRow.get(kRow.size()-1).setBgColor(cHintergrund);
					if(isKilometer){
						kRow.add(new Cell(fWert, Einstellungen.zahlenformat.format(mMonat.getSummeStrecke())));
						if(mGrau)
							kRow.get(kRow.size()-1).setBgColor(cHintergrund);
						tKilometer += mMonat.getSummeStrecke();
					}
					if(isSpesen)	{
						kRow.add(new Cell(fWert, Einstellungen.zahlenformat.format(mMonat.getSummeSpesen())));
						if(mGrau)
							kRow.get(kRow.size()-1).setBgColor(cHintergrund);
						tSpesen += mMonat.getSummeSpesen();
						}
					//Zeile anfügen
					kTableData.add(kRow);
				}

				// The loop continues until adding a month reaches January. The do-while makes a
				// January start month still produce its row before the first check.
				cBeginn.add(Calendar.MONTH, 1);
				mGrau = !mGrau;
			} while(cBeginn.get(Calendar.MONTH)>0); //Ende, wenn der Januar des Folgejahres erreicht ist
			// With opt_reset_saldo enabled, the hours table gets no total row.
			if(!Einstellungen.mPreferenzen.getBoolean("opt_reset_saldo", false)){
				// Summe Soll-Ist-..
				sRow = new ArrayList<Cell>();
				sRow.add(new Cell(fKopf, Einstellungen.res.getString(R.string.total)));
					sRow.get(sRow.size()-1).setBgColor(cTotal);
				//Soll
				mZeit.set(tSoll);
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
					sRow.get(sRow.size()-1).setBgColor(cTotal);
				//Ist
				mZeit.set(tIst);
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
					sRow.get(sRow.size()-1).setBgColor(cTotal);
				//Saldo ohne Tilgung
				mZeit.set(tIst-tSoll);
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
					sRow.get(sRow.size()-1).setBgColor(cTotal);
					if(mZeit.getInt()< 0)
						sRow.get(sRow.size()-1).setFgColor(cNegativ);
				//Saldo Vormonat
				mZeit.set(sSaldo);
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
					sRow.get(sRow.size()-1).setBgColor(cTotal);
					if(mZeit.getInt()< 0)
						sRow.get(sRow.size()-1).setFgColor(cNegativ);
				//Abgebaut
				mZeit.set(tbezUeberstunden);
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
					sRow.get(sRow.size()-1).setBgColor(cTotal);
				//Saldo
				mZeit.set(tIst-tSoll+sSaldo-tbezUeberstunden);
				sRow.add(new Cell(fWert, mZeit.getStundenString(true)));
					sRow.get(sRow.size()-1).setBgColor(cTotal);
					if(mZeit.getInt() < 0)
						sRow.get(sRow.size()-1).setFgColor(cNegativ);
				//Zeile anfügen
				sTableData.add(sRow);
			}
			tRow = new ArrayList<Cell>();
			tRow.add(new Cell(fKopf,Einstellungen.res.getString(R.string.total)));
				tRow.get(tRow.size()-1).setBgColor(cTotal);
			// Summe der Zuschläge
			for(int i = 1; i <= 15  ; i++){
				tRow.add(new Cell(fWert, Einstellungen.zahlenformat.format(tTage[i])));
					tRow.get(tRow.size()-1).setBgColor(cTotal);
			}
			//Zeile anfügen
			tTableData.add(tRow);
			// leere Spalten finden und Spalte dann löschen
			for(int m = 0; m < tTableData.size();m++){
				// Going from 15 down keeps lower indices valid after a removal. If categories 3
				// and 7 are empty, 7 is removed first and 3 still points at category 3; ascending
				// order would have moved 7 to index 6.
				for(int a = 15; a >= 1 ; a--){
					if( tTage[a] <= 0){
						tTableData.get(m).remove(a);
					}
				}
			}
			// Summenzeile Kilometer-Geld Tabelle
			if(isKostentabelle){
				List<Cell> kRow = new ArrayList<Cell>();
				kRow.add(new Cell(fKopf,Einstellungen.res.getString(R.string.total)));
					kRow.get(kRow.size()-1).setBgColor(cTotal);
				if(isKilometer){
					kRow.add(new Cell(fWert, Einstellungen.zahlenformat.format(tKilometer)));
						kRow.get(kRow.size()-1).setBgColor(cTotal);
				}
				if(isSpesen){
					kRow.add(new Cell(fWert, Einstellungen.zahlenformat.format(tSpesen)));
						kRow.get(kRow.size()-1).setBgColor(cTotal);
				}
				//Zeile anfügen
				kTableData.add(kRow);
			}
			// Fehlende Zellen anfügen
			appendMissingCells(sTableData, fWert);
			appendMissingCells(tTableData, fWert);
			if(isKostentabelle){
				appendMissingCells(kTableData, fWert);
			}
			//Tabellen anpassen
			//Saldo-Tabelle
			sTable.setData(sTableData, 1);
			sTable.setCellBordersWidth(0.2f);
			sTable.setPosition(mLinks, mOben);
			sTable.autoAdjustColumnWidths();
			sTable.rightAlignNumbers();
			//Zuschlags-Tabelle
			tTable.setData(tTableData, 1);
			tTable.setCellBordersWidth(0.2f);
			// Placed at half the page height regardless of how tall the hours table turns out.
			tTable.setPosition(mLinks, page.getHeight() / 2);
			tTable.autoAdjustColumnWidths();
			tTable.rightAlignNumbers();
			// Kilometer-Geld Tabelle
			if(isKostentabelle){
				kTable.setData(kTableData, 1);
				kTable.setCellBordersWidth(0.2f);
				// Placed 64 points to the right of the hours table. This uses sTable.getWidth()
				// after its autoAdjustColumnWidths call above, so that order must be kept.
				kTable.setPosition(sTable.getWidth() + mLinks + 64f, mOben);
				kTable.autoAdjustColumnWidths();
				kTable.rightAlignNumbers();
			}

			//Tabelle zeichnen
			sTable.drawOn(page);
			tTable.drawOn(page);
			// Kilometer-Geld Tabelle
			if(isKostentabelle){
				kTable.drawOn(page);
			}
			// Unterschriften
			//Arbeitnehmer
			mText = new TextLine(fKopf);
			// Each signature block has its label 90 points above the bottom edge and two
			// underlines at 55 and 15 points.
			mText.setPosition(mLinks,page.getHeight() - 90f);
			mText.setText(Einstellungen.res.getString(R.string.visum_arbeitnehmer));
			mText.drawOn(page);
			mText = new TextLine(fKopf);
			mText.setPosition(mLinks, page.getHeight() - 55f);
			mText.setText("_______________________________________________");
			mText.drawOn(page);
			// Arbeitnehmer 2
			mText = new TextLine(fKopf);
			mText.setPosition(mLinks, page.getHeight() - 15f);
			mText.setText("_______________________________________________");
			mText.drawOn(page);
			// The employer block starts one underline width plus 64 points to the right, so it
			// sits beside the employee lines.
			float mBreite = mText.getWidth() + 64f;
			//Arbeitgeber
			mText = new TextLine(fKopf);
			mText.setText(Einstellungen.res.getString(R.string.visum_arbeitgeber));
			mText.setPosition(mLinks + mBreite, page.getHeight() - 90f);
			mText.drawOn(page);
			mText = new TextLine(fKopf);
			mText.setText("_______________________________________________");
			mText.setPosition(mLinks + mBreite, page.getHeight() - 55f);
			mText.drawOn(page);
			//Arbeitgeber 2
			mText = new TextLine(fKopf);
			mText.setText("_______________________________________________");
			mText.setPosition(mLinks + mBreite, page.getHeight() - 15f);
			mText.drawOn(page);
			//Datei schreiben
			PDFfile.flush();
		}

		/**
		 * Adds missing cells in a row in a list of rows
		 * @param tableData List<List<Cell>> to which cells should be added
		 * @param font Font to set for cell
		 */
		private void appendMissingCells(List<List<Cell>> tableData, Font font) {
			// The first row defines the target width, so the list must not be empty (get(0) would
			// throw). Rows longer than the header are left as they are.
			List<Cell> firstRow = tableData.get(0);
			int numOfColumns = firstRow.size();

			for (int i = 0; i < tableData.size(); i++) {
				List<Cell> dataRow = tableData.get(i);
				int dataRowColumns = dataRow.size();

				if (dataRowColumns < numOfColumns) {
					// Adds the difference as blank cells; for example, a 5-cell row under a 7-cell
					// header gains 2 cells.
					for (int j = 0; j < (numOfColumns - dataRowColumns); j++) {
						dataRow.add(new Cell(font," "));
					}
				}
			}
		}

}
