/*
 * Robolectric tests that write each export to a cache file through the export classes and read it
 * back: CSV, PDF and calendar CSV for the week, month, LGAV month and year. The @Before method
 * builds one fixed week, which every test reads through the fields montag, tag, mo and mi. It
 * enters Monday and Tuesday shifts, a sick Wednesday, and on Monday a remark, expenses, kilometres
 * and a work location. datei() runs the chosen export. csv() splits its lines at the '#'
 * separator, and pdf() turns it into layout text with pdftotext. zeile, zeileMit and spalte then
 * find rows and columns by their content, so the asserts do not depend on column positions.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Die zehn Exportdateien, wie ExportActivity sie schreibt, auf einem Job mit einer eingetragenen Woche. */
@RunWith(RobolectricTestRunner.class)
public class ExportDateienTest {

    /**
     * Monday of the test week: copied from Einstellungen.aktDatum, then moved to the first Monday
     * on or after the 8th.
     */
    private final Calendar montag = Calendar.getInstance();
    /**
     * Day of month of that Monday; Tuesday, Wednesday and Thursday are tag+1, tag+2 and tag+3, and
     * at most day 17, so they stay in the same month.
     */
    private int tag;
    /**
     * Monday and Wednesday in the app's date format; CSV rows are found by these in column 1.
     */
    private String mo, mi;

    /** Neuer Job; Module Einsatzort, Spesen, Kilometer eingeschaltet; Mo/Di Arbeit, Mi krank (zwischen dem 8. und 16.). */
    @Before
    public void eintragen() {
        TestHilfe.frisch();
        TestHilfe.einrichten();
        // The three modules add the location, expenses and kilometre columns checked later, and
        // csv() splits at the '#' separator stored here; commit() writes at once, before any
        // export reads the settings.
        Einstellungen.mPreferenzen.edit().putBoolean("opt_eort", true).putBoolean("opt_spesen", true)
                .putBoolean("opt_strecke", true).putString(Einstellungen.KEY_EXPORT_CSV_TRENNER, "#").commit();
        montag.setTimeInMillis(Einstellungen.aktDatum.getTimeInMillis());
        montag.set(Calendar.DAY_OF_MONTH, 8);
        // Days to the next Monday, from 0 to 6: if the 8th is a Wednesday (DAY_OF_WEEK 4), (2 - 4
        // + 7) % 7 = 5 gives the 13th; so Monday always falls on the 8th to 14th.
        montag.add(Calendar.DAY_OF_MONTH, (Calendar.MONDAY - montag.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        tag = montag.get(Calendar.DAY_OF_MONTH);
        mo = Einstellungen.datumsformat.format(montag.getTime());
        Calendar mittwoch = (Calendar) montag.clone();
        mittwoch.add(Calendar.DAY_OF_MONTH, 2);
        mi = Einstellungen.datumsformat.format(mittwoch.getTime());
        // Calendar months count from 0, Arbeitsmonat from 1, hence the +1.
        Arbeitsmonat monat = new Arbeitsmonat(Einstellungen.aktJob.getId(), montag.get(Calendar.YEAR),
                montag.get(Calendar.MONTH) + 1, true, true);
        // Times in minutes: 8:00 to 16:30 with a 30-minute break gives 8.5 h gross and 8 h net,
        // the values the tests expect for Monday.
        TestHilfe.schicht(monat, tag, 8 * 60, 16 * 60 + 30, 30);
        // 7:00 to 15:15 with a 45-minute break gives 7.5 h net; 915 minutes is the end time
        // checked in the calendar file.
        TestHilfe.schicht(monat, tag + 1, 7 * 60, 15 * 60 + 15, 45);
        // The day's values are read, changed and written back with updateTag, so only the first
        // entry's code changes.
        ContentValues krank = monat.getArbeitstag(tag + 2);
        krank.put("zusatz_1", Einstellungen.KRANK);
        monat.updateTag(krank);
        // Remark, expenses, kilometres and location go on Monday only, so each appears in exactly
        // one row.
        monat.setBemerkung(tag, "Material geholt");
        monat.setSpesen(tag, 12.5f);
        monat.setKilometer(tag, 42f);
        monat.setEinsatzort(tag, 0, new Einsatzort(-1, "Baustelle Nord", 1).getId());
    }

    @Test
    public void csvDateienZeigenDieEintraegeUnterIhrenSpalten() throws Exception {
        // typ 0 to 2 share one layout check; the year CSV (typ 3) has other columns and is checked
        // after the loop.
        for (int typ = 0; typ < 3; typ++) {   // Woche, Monat, LGAV-Monat
            List<String[]> csv = csv(typ);
            // The header row is the one whose first cell is the "day" title; every column below is
            // found by its title in it.
            String[] kopf = zeile(csv, 0, str(R.string.tag));
            String[] zeileMo = zeile(csv, 1, mo);
            assertEquals(zahl(8.5f), zeileMo[spalte(kopf, str(R.string.brutto))]);
            assertEquals(zahl(8), zeileMo[spalte(kopf, str(R.string.netto))]);
            assertEquals("Material geholt", zeileMo[spalte(kopf, str(R.string.bemerkung))]);
            assertEquals(zahl(42), zeileMo[spalte(kopf, "km")]);
            assertEquals(zahl(12.5f), zeileMo[spalte(kopf, Einstellungen.sWaehrung)]);
            // Only the week and month CSVs are checked for the location column.
            if (typ < 2) assertEquals("Baustelle Nord", zeileMo[spalte(kopf, str(R.string.einsatzort))]);
            // Wednesday has no times, and its "from" column carries the sick label instead.
            assertEquals("Krank", zeile(csv, 1, mi)[spalte(kopf, str(R.string.von))]);
            // 8 + 7,5 + 8,5 gutgeschriebene Stunden (krank), wie Woche und Monat in der App
            assertEquals(zahl(24), zeile(csv, 0, str(R.string.total))[spalte(kopf, str(R.string.netto))]);
        }
        // In the LGAV CSV the sick-days row holds the count in its second cell: one sick
        // Wednesday.
        assertEquals(zahl(1), zeile(csv(2), 0, str(R.string.krankheitstage))[1]);
        List<String[]> jahr = csv(3);
        String monat = new SimpleDateFormat("MMMM", Locale.getDefault()).format(montag.getTime());
        // Year CSV: the row of the test month, found by its name in the default locale, holds 24 h
        // under the "actual" column of the row headed by the month title.
        assertEquals(zahl(24), zeile(jahr, 0, monat)[spalte(zeile(jahr, 0, str(R.string.monat)), str(R.string.ist))]);
        // ohne Einsatzort-Modul (Vorgabe eines neuen Jobs) bleiben die Stunden der Woche unter ihren Spalten
        Einstellungen.mPreferenzen.edit().putBoolean("opt_eort", false).commit();
        List<String[]> woche = csv(0);
        assertEquals(zahl(8), zeile(woche, 1, mo)[spalte(zeile(woche, 0, str(R.string.tag)), str(R.string.netto))]);
        Calendar donnerstag = (Calendar) montag.clone();   // beide Schichten leer
        donnerstag.add(Calendar.DAY_OF_MONTH, 3);
        // Thursday has no entries at all; its row must still have as many cells as Monday's, or
        // the following columns would shift.
        assertEquals(zeile(woche, 1, mo).length, zeile(woche, 1, Einstellungen.datumsformat.format(donnerstag.getTime())).length);
    }

    @Test
    public void pdfDateienZeigenJobTageUndStunden() throws Exception {
        // 480 minutes, Monday's 8 h net as the PDFs print it.
        String acht = new Uhrzeit(480).getStundenString(true);
        // How each PDF marks Monday's row: the week PDF by the weekday name, the month and LGAV
        // PDFs by the day number between spaces.
        String[] tagKennung = {new SimpleDateFormat("EEEE", Locale.getDefault()).format(montag.getTime()),
                " " + tag + " ", " " + tag + " "};
        String[] texte = new String[4];
        for (int typ = 0; typ < 4; typ++) {   // Woche, Monat, LGAV-Monat, Jahr
            // Stores the text for the checks after the loop as well.
            String text = texte[typ] = pdf(typ);
            assertTrue(text, text.contains("Sturzflug AG"));
            // The year PDF (typ 3) has no day rows; only its month line is checked below.
            if (typ < 3) {
                // pdftotext -layout keeps a table row on one text line, so Monday's row is the
                // line that holds the remark.
                assertTrue(text, zeileMit(text, "Material geholt").contains(acht));
                assertTrue(text, zeileMit(text, "Material geholt").contains(tagKennung[typ]));
                assertTrue(text, text.contains("Krank"));
                assertTrue(text, zeileMit(text, str(R.string.total)).contains(new Uhrzeit(24 * 60).getStundenString(true)));
            }
        }
        // In the LGAV PDF the sick-days line ends with the count 1.
        assertTrue(zeileMit(texte[2], str(R.string.krankheitstage)).endsWith(zahl(1)));
        String monat = new SimpleDateFormat("MMMM", Locale.getDefault()).format(montag.getTime());
        assertTrue(zeileMit(texte[3], monat + " ").contains(new Uhrzeit(24 * 60).getStundenString(true)));
    }

    /** Job seit dem 1. Januar mit einem Minus von 10 h: das Jahr beginnt mit diesem Saldo */
    @Test
    public void csvJahrBeginntMitNegativemSaldo() throws Exception {
        Calendar jan = (Calendar) montag.clone();
        // Keeps the year and time of day and sets 1 January, so the job covers the whole year of
        // the export.
        jan.set(jan.get(Calendar.YEAR), Calendar.JANUARY, 1);
        Einstellungen.aktJob.set("start_datum", Einstellungen.datumsformat.format(jan.getTime()));
        // Start balance in minutes, -600 = -10 h; the total row's "balance before" column must
        // show exactly this.
        Einstellungen.aktJob.set("startsaldo", "-600");
        List<String[]> jahr = csv(3);
        String[] kopf = zeile(jahr, 0, str(R.string.monat));
        assertEquals(new Uhrzeit(-600).getStundenString(false), zeile(jahr, 0, str(R.string.total))[spalte(kopf, str(R.string.saldo_vor_h))]);
    }

    /** Kurzarbeit (Code 15) zeigt Zeiten: bei leerer zweiter Schicht stehen Beginn und Ende in der Zeile des Tages */
    @Test
    public void pdfMonatZeigtEndeDerKurzarbeit() throws Exception {
        Arbeitsmonat monat = new Arbeitsmonat(Einstellungen.aktJob.getId(), montag.get(Calendar.YEAR),
                montag.get(Calendar.MONTH) + 1, true, true);
        // Thursday (tag+3) is free in the setup, so only this entry shows in its row.
        ContentValues kurz = monat.getArbeitstag(tag + 3);
        kurz.put("zusatz_1", Einstellungen.KURZARBEIT);
        // 6:15 = 375 and 11:45 = 705 minutes; the row found by the start time must also hold the
        // end time.
        kurz.put("von_1", 6 * 60 + 15);
        kurz.put("bis_1", 11 * 60 + 45);
        monat.updateTag(kurz);
        // Only the month and LGAV PDFs are checked.
        for (int typ = 1; typ < 3; typ++) {   // Monat, LGAV-Monat
            String zeile = zeileMit(pdf(typ), new Uhrzeit(375).getString(false));
            assertTrue(zeile, zeile.contains(new Uhrzeit(705).getString(false)));
        }
    }

    @Test
    public void kalenderDateienHabenJeSchichteintragEineZeile() throws Exception {
        for (int typ = 0; typ < 2; typ++) {   // Woche, Monat
            List<String> zeilen = Files.readAllLines(datei("cal", typ).toPath(), StandardCharsets.UTF_8);
            // The header must match character for character.
            assertEquals("Subject,Start Date,Start Time,End Date,End Time,All Day Event,Description,Location,Private",
                    zeilen.get(0));
            // Header plus Monday, Tuesday and sick Wednesday: Thursday without entries gives no
            // line.
            assertEquals(4, zeilen.size());
            // Monday's entry from 8:00 (480) to 16:30 (990), not all day, with an empty
            // description and the location entered in the setup.
            assertEquals(str(R.string.arbeitszeit) + "," + mo + "," + new Uhrzeit(480).getString(false) + "," + mo + ","
                    + new Uhrzeit(990).getString(false) + ",false,,Baustelle Nord,false", zeilen.get(1));
            // Tuesday has no location, so its location field is empty.
            assertTrue(zeilen.get(2), zeilen.get(2).endsWith(new Uhrzeit(915).getString(false) + ",false,,,false"));
            assertTrue(zeilen.get(3), zeilen.get(3).startsWith("Krank," + mi + ","));
        }
    }

    /** Kommas und weitere Zeilen der Notiz bleiben in der Beschreibung, auch beim zweiten Eintrag des Tages */
    @Test
    public void kalenderNotizBleibtInIhremFeld() throws Exception {
        // Names the second shift of the job before its entry is written.
        Einstellungen.aktJob.set("schicht_name_2", "Abend");
        Arbeitsmonat monat = new Arbeitsmonat(Einstellungen.aktJob.getId(), montag.get(Calendar.YEAR),
                montag.get(Calendar.MONTH) + 1, true, true);
        // Adds to Tuesday a second entry, from 17:00 to 19:00, as work time.
        ContentValues di = monat.getArbeitstag(tag + 1);
        di.put("zusatz_2", Einstellungen.ARBEITSZEIT);
        di.put("von_2", 17 * 60);
        di.put("bis_2", 19 * 60);
        monat.updateTag(di);
        // A remark with commas and two line breaks: its first line must land in the first entry's
        // description and the rest in the second's, each quoted.
        monat.setBemerkung(tag + 1, "Leiter, Seil\nAbladen, Lager\nRückfahrt");
        for (int typ = 0; typ < 2; typ++) {   // Woche, Monat
            // Read as one string rather than line by line, because a quoted field here contains a
            // line break.
            String text = new String(Files.readAllBytes(datei("cal", typ).toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains(",false,\"Leiter, Seil\",,false"));
            assertTrue(text, text.contains(",false,\"Abladen, Lager\nRückfahrt\",,false"));
        }
    }

    /** schreibt die Datei wie ExportActivity (Datum: Montag der Woche, beim Jahr der 1. Januar); typ 0 Woche, 1 Monat, 2 LGAV, 3 Jahr */
    private File datei(String art, int typ) throws Exception {
        // One file per kind and type in the cache folder; a later call for the same pair
        // overwrites it.
        File datei = new File(RuntimeEnvironment.getApplication().getCacheDir(), art + typ);
        long d = montag.getTimeInMillis();
        Calendar jan = (Calendar) montag.clone();
        // Same year and time of day as montag; the year exports start here instead of at Monday.
        jan.set(jan.get(Calendar.YEAR), Calendar.JANUARY, 1);
        // Each export writes in its constructor; try-with-resources closes the stream before the
        // file is read.
        try (FileOutputStream fos = new FileOutputStream(datei)) {
            switch (art + typ) {
                case "csv0": new ExportCSVWoche(d, fos); break;
                case "csv1": new ExportCSVMonat(d, fos); break;
                case "csv2": new ExportCSVLGAV(d, fos); break;
                case "csv3": new ExportCSVJahr(jan.getTimeInMillis(), fos); break;
                case "pdf0": new ExportPDFWoche(d, fos); break;
                case "pdf1": new ExportPDFMonat(d, fos); break;
                case "pdf2": new ExportPDFLGAV(d, fos); break;
                case "pdf3": new ExportPDFJahr(jan.getTimeInMillis(), fos); break;
                case "cal0": new ExportCALWoche(d, fos); break;
                // Takes "cal1" and any other key.
                default: new ExportCALMonat(d, fos);
            }
        }
        return datei;
    }

    /** CSV-Zeilen, geteilt am eingestellten Trenner */
    private List<String[]> csv(int typ) throws Exception {
        List<String[]> zeilen = new ArrayList<>();
        for (String z : Files.readAllLines(datei("csv", typ).toPath(), StandardCharsets.UTF_8)) zeilen.add(z.split("#", -1));
        return zeilen;
    }

    /** prüft den PDF-Kopf und liefert den Text, wie pdftotext ihn liest */
    private String pdf(int typ) throws Exception {
        File datei = datei("pdf", typ);
        // Checks the first five bytes; copyOf pads a shorter file with zero bytes, so an empty
        // file fails the assert instead of throwing.
        assertArrayEquals("%PDF-".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(Files.readAllBytes(datei.toPath()), 5));
        // Needs pdftotext on the PATH; "-" sends the text to standard output, and stderr is merged
        // into it so that a failure message shows it.
        Process p = new ProcessBuilder("pdftotext", "-layout", datei.getPath(), "-").redirectErrorStream(true).start();
        // The output is read fully before waitFor, so the process cannot block on a full pipe.
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(text, 0, p.waitFor());
        return text;
    }

    private static String zeileMit(String text, String teil) {
        // Returns the first matching line, trimmed of the layout's leading and trailing spaces.
        for (String z : text.split("\n")) if (z.contains(teil)) return z.trim();
        throw new AssertionError("keine Zeile mit " + teil + " in\n" + text);
    }

    private static String[] zeile(List<String[]> csv, int spalte, String wert) {
        // Rows too short to have the column are skipped, not indexed.
        for (String[] z : csv) if (z.length > spalte && z[spalte].equals(wert)) return z;
        throw new AssertionError("keine Zeile mit " + wert);
    }

    private static int spalte(String[] kopf, String titel) {
        // Titles must match exactly; a missing title fails with its name rather than returning -1.
        int i = Arrays.asList(kopf).indexOf(titel);
        assertTrue("Spalte " + titel, i >= 0);
        return i;
    }

    private static String str(int id) {
        // Resources come through Einstellungen, so the titles equal the ones the exports write.
        return Einstellungen.res.getString(id);
    }

    private static String zahl(float wert) {
        // Numbers are formatted with the app's number format, so the expected text has the same
        // decimal separator as the files.
        return Einstellungen.zahlenformat.format(wert);
    }
}
