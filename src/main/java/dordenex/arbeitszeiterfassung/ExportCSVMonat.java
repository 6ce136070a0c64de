/*
 * Writes one month of the current job as CSV rows into a PrintWriter around the given stream. The
 * constructor loads the Arbeitsmonat for the year and month of DatumBeginn and reads the optional
 * columns from the preferences. It then writes a title row, two header rows, one row per recorded
 * day, and finally the totals and balances. Every row is built in the shared wZeile list and
 * emitted by zeile, which joins the cells with the separator from the preferences (";" if none is
 * set). leer pads with empty cells so that values stay in fixed columns measured from nettoSpalte.
 * The public constructor closes the stream; the protected one leaves it open so a subclass can
 * append rows.
 */
package dordenex.arbeitszeiterfassung;

import static dordenex.arbeitszeiterfassung.Einstellungen.aktJob;
import static dordenex.arbeitszeiterfassung.Einstellungen.mPreferenzen;
import static dordenex.arbeitszeiterfassung.Einstellungen.res;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Diese Klasse exportiert die Daten eines Monats im CSV-Format: die Spalten und Summen der
 * Monatstabelle aus ExportPDFMonat, eine Zeile je Tag. Der Stream wird am Ende geschlossen.
 */
public class ExportCSVMonat {
    protected final PrintWriter pCSV;
    protected final Arbeitsmonat mMonat;
    /**
     * Shared scratch value. stunden and the day loop set it before each use, to format both clock
     * times and hour amounts.
     */
    protected final Uhrzeit mZeit = new Uhrzeit(0);
    /**
     * The row being built. zeile empties it after each write, so every row starts from an empty
     * list.
     */
    protected final List<String> wZeile = new ArrayList<String>();
    /**
     * The separator is read once, when the object is created, so a changed preference takes effect
     * from the next export.
     */
    private final String sTrenner = mPreferenzen.getString(Einstellungen.KEY_EXPORT_CSV_TRENNER, ";");
    /**
     * Zero-based index of the Netto column. Totals and balance rows are padded up to it.
     */
    private final int nettoSpalte;

    /**
     * Writes the whole report through the protected constructor and then closes the writer, which
     * also closes fos.
     */
    public ExportCSVMonat(long DatumBeginn, FileOutputStream fos) {
        this(DatumBeginn, fos, false);
        pCSV.close();
    }

    /**
     * Schreibt Titel, Tagestabelle und Saldozeilen; mit isLGAV ohne Einsatzorte und ohne Sollzeile
     * (die steht dort in der Berechnung). Der Stream bleibt offen.
     */
    protected ExportCSVMonat(long DatumBeginn, FileOutputStream fos, boolean isLGAV) {
        pCSV = new PrintWriter(fos);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(DatumBeginn);
        // Calendar.MONTH is zero-based, so 1 is added to get the month number that Arbeitsmonat
        // expects.
        mMonat = new Arbeitsmonat(aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true, false);
        // For LGAV the place columns are always off, whatever the preference says.
        boolean oEort = !isLGAV && mPreferenzen.getBoolean("opt_eort", true);
        boolean oNotiz = mPreferenzen.getBoolean("opt_notiz", true);
        boolean oStrecke = mPreferenzen.getBoolean("opt_strecke", false);
        boolean oSpesen = mPreferenzen.getBoolean("opt_spesen", false);
        Einsatzorte eOrte = new Einsatzorte(Einstellungen.Datenbank, aktJob.getId());
        SimpleDateFormat fTag = new SimpleDateFormat("EEEE", Locale.getDefault());
        // Each shift takes von and bis, plus an einsatzort column when places are shown.
        int schichtSpalten = oEort ? 3 : 2;
        // The columns are Tag, Datum, two shifts, Brutto and Pause, then Netto. With places this
        // gives 2 + 6 + 2 = 10; without them, 2 + 4 + 2 = 8.
        nettoSpalte = 2 + 2 * schichtSpalten + 2;

        // The title row holds the user name from the preferences, the month and year, and the job
        // name.
        zeile(res.getString(R.string.mail_arbeitszeit) + " " + mPreferenzen.getString("user", ""),
                new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.getTime()),
                aktJob.getString("name"));
        zeile();
        // Kopf 1: Schichtnamen und Arbeitsstunden über ihren Spalten
        Collections.addAll(wZeile, "", "", aktJob.getString("schicht_name_1"));
        // Pads to the first column of shift 2. With places, the 3 cells are padded to 5, so the
        // name of shift 2 sits at index 5.
        leer(2 + schichtSpalten);
        wZeile.add(aktJob.getString("schicht_name_2"));
        // Pads to the Brutto column, so the working-hours heading sits above Brutto, Pause and
        // Netto.
        leer(2 + 2 * schichtSpalten);
        wZeile.add(res.getString(R.string.arbeitsstunden));
        // Pads one past Netto. The remark column then gets an empty heading, and the km and
        // expense headings fall into their own columns.
        leer(nettoSpalte + 1);
        if (oNotiz) wZeile.add("");
        if (oStrecke) wZeile.add(aktJob.getString("t_km"));
        if (oSpesen) wZeile.add(aktJob.getString("t_spesen"));
        zeile();
        // Kopf 2
        wZeile.add(res.getString(R.string.tag));
        wZeile.add(res.getString(R.string.datum));
        for (int s = 0; s < 2; s++) {
            wZeile.add(res.getString(R.string.von));
            wZeile.add(res.getString(R.string.bis));
            if (oEort) wZeile.add(res.getString(R.string.einsatzort));
        }
        wZeile.add(res.getString(R.string.brutto));
        wZeile.add(res.getString(R.string.k_pause));
        wZeile.add(res.getString(R.string.netto));
        if (oNotiz) wZeile.add(res.getString(R.string.bemerkung));
        if (oStrecke) wZeile.add("km");
        if (oSpesen) wZeile.add(Einstellungen.sWaehrung);
        zeile();

        // Only days whose getArbeitstag is not null get a row, so the table can have fewer rows
        // than the month has days.
        for (int t = mMonat.getStartTag(); t <= mMonat.getEndTag(); t++) {
            ContentValues wTag = mMonat.getArbeitstag(t);
            if (wTag == null) continue;
            cal.set(Calendar.DAY_OF_MONTH, t);
            wZeile.add(fTag.format(cal.getTime()));
            wZeile.add(Einstellungen.datumsformat.format(cal.getTime()));
            boolean isZeiten = false;
            for (int s = 1; s <= 2; s++) {
                int zusatz = wTag.getAsInteger("zusatz_" + s);
                // Only working time and short-time work show clock times. Any such shift sets
                // isZeiten, which controls the Brutto and Pause cells.
                if (zusatz == Einstellungen.ARBEITSZEIT || zusatz == Einstellungen.KURZARBEIT) {
                    mZeit.set(wTag.getAsInteger("von_" + s));
                    wZeile.add(mZeit.getString(false));
                    mZeit.set(wTag.getAsInteger("bis_" + s));
                    wZeile.add(mZeit.getString(false));
                    if (oEort) wZeile.add(eOrte.getName(wTag.getAsLong("eort_" + s)));
                    isZeiten = true;
                } else {
                    // Zusatzbezeichnung (Urlaub, Krank...) in der Von-Spalte, 0 = leere Schicht
                    wZeile.add(zusatz == Einstellungen.KEINESCHICHT ? "" : aktJob.getZusatz_Name(zusatz));
                    // The label fills the von cell, so wZeile.size() - 1 is that cell's index, and
                    // the rest of the shift is padded. Without places: Tag, Datum and the label
                    // make 3 cells, leer(4) adds the empty bis cell, and shift 2 starts at index
                    // 4.
                    leer(wZeile.size() - 1 + schichtSpalten);
                }
            }
            // Ohne Schichtzeiten steht nur die gutgeschriebene Zeit unter Netto (wie im PDF)
            int netto = mMonat.getTagArbeitNetto(t);
            wZeile.add(isZeiten ? stunden(mMonat.getTagArbeitBrutto(t)) : "");
            wZeile.add(isZeiten ? stunden(wTag.getAsInteger("pause")) : "");
            // Netto is shown when there are shift times, and also when time is credited without
            // them (netto > 0); otherwise the cell stays empty.
            wZeile.add(isZeiten || netto > 0 ? stunden(netto) : "");
            if (oNotiz) {
                String notiz = wTag.getAsString("bemerkung");
                // Runs of CR and LF become " - ", so a multi-line remark stays in one CSV row.
                wZeile.add(notiz == null ? "" : notiz.replaceAll("[\r\n]+", " - "));
            }
            // zahl leaves zero and negative values empty.
            if (oStrecke) wZeile.add(zahl(wTag.getAsFloat("km_privat")));
            if (oSpesen) wZeile.add(zahl(wTag.getAsFloat("spesen")));
            zeile();
        }

        zeile();
        // Only the plain monthly report writes the target row here; ExportCSVLGAV writes it in its
        // calculation block.
        if (!isLGAV) summe(res.getString(R.string.sollstunden), mMonat.getSoll());
        wZeile.add(res.getString(R.string.total));
        // The actual hours go under Netto in the total row.
        leer(nettoSpalte);
        wZeile.add(stunden(mMonat.getIst()));
        // The empty remark cell is added only when km or expense totals follow, so that those
        // totals line up under their headings.
        if (oNotiz && (oStrecke || oSpesen)) wZeile.add("");
        if (oStrecke) wZeile.add(zahl(mMonat.getSummeStrecke()));
        if (oSpesen) wZeile.add(zahl(mMonat.getSummeSpesen()));
        zeile();
        summe(res.getString(R.string.saldo_aktuell_h), mMonat.getSaldoMonat());
        summe(res.getString(R.string.saldo_vor_h), mMonat.getSaldoVormonat());
        // The payout row is written only when opt_ueber is set.
        if (mPreferenzen.getBoolean("opt_ueber", false))
            summe(res.getString(R.string.TitelUeberMonat), mMonat.getAuszahlung());
        // cal is still in the month of DatumBeginn. Setting the day to getEndTag dates the final
        // balance label.
        cal.set(Calendar.DAY_OF_MONTH, mMonat.getEndTag());
        summe(res.getString(R.string.saldo_monatsende) + " " + Einstellungen.datumsformat.format(cal.getTime()),
                mMonat.getSaldo());
        // Flushes without closing, so that a subclass can keep writing; the public constructor
        // does the closing.
        pCSV.flush();
    }

    /** Zeile mit der Bezeichnung in der ersten Spalte und den Stunden in der Netto-Spalte. */
    private void summe(String titel, int minuten) {
        // The label goes in the first cell and padding follows up to nettoSpalte, so the minutes
        // value lands in the Netto column.
        wZeile.add(titel);
        leer(nettoSpalte);
        zeile(stunden(minuten));
    }

    /** Füllt die offene Zeile mit leeren Zellen bis vor die Spalte 'spalte'. */
    private void leer(int spalte) {
        // Does nothing when the row already reaches spalte, so it never removes cells.
        if (spalte > wZeile.size()) wZeile.addAll(Collections.nCopies(spalte - wZeile.size(), ""));
    }

    /** Hängt die Zellen an die offene Zeile und schreibt sie mit dem eingestellten Trennzeichen. */
    protected void zeile(String... zellen) {
        Collections.addAll(wZeile, zellen);
        // With no cells, TextUtils.join of the empty list yields "", so zeile() writes a blank
        // line.
        pCSV.println(TextUtils.join(sTrenner, wZeile));
        wZeile.clear();
    }

    /**
     * Converts minutes to the hour text through the shared mZeit, which overwrites its previous
     * value.
     */
    protected String stunden(int minuten) {
        mZeit.set(minuten);
        return mZeit.getStundenString(false);
    }

    /** Nur positive Werte, wie in den PDF-Tabellen. */
    protected String zahl(float wert) {
        return wert > 0 ? Einstellungen.zahlenformat.format(wert) : "";
    }
}
