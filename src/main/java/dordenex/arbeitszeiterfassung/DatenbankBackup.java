/*
 * Copies the app database to an XML file on external storage and rebuilds it from such a file.
 * backup writes one table element per listed table and one item per row, with one child element
 * per column that is named after the column and holds its text. restore reads the tables back in
 * reverse order, empties each one and reinserts its rows through prepared statements, converting
 * values from older formats as it goes. It then runs upgrade steps chosen by the version read from
 * the file. delete removes a backup file by name.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DatenbankBackup {

    /**
     * Computed once when the class loads, so Einstellungen.res and Einstellungen.backupVerzeichnis
     * must be set before this class is first used.
     */
    static final String BACKUP_PATH = Environment.getExternalStorageDirectory()
            .toString()
            + "/"
            + Einstellungen.res.getString(R.string.app_verzeichnis)
            + Einstellungen.backupVerzeichnis;

    /**
     * Markers written in place of characters, which restore turns back: it's becomes "it &apos;s"
     * in the XML text and it's again on restore, while the XML serializer escapes the ampersand on
     * its own.
     */
    private final String ERSATZ_ZEILENUMBRUCH = "¬nl¬";
    private final String ERSATZ_HOCHKOMMA = " &apos;";
    private final String ERSATZ_ANFUERUNGSSTRICHE = " &quot;";
    private SQLiteDatabase connection;

    public DatenbankBackup(SQLiteDatabase connection) {
        this.connection = connection;
    }

    public boolean backup() throws ParserConfigurationException, IOException, TransformerConfigurationException, TransformerException, TransformerFactoryConfigurationError {
        // Backup file names come from this pattern, with dots between hour, minute and second, so
        // each backup gets its own timestamped name.
        SimpleDateFormat datumsstring = new SimpleDateFormat("dd-MM-yyyy_HH.mm.ss");
        File path = new File(BACKUP_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }
        boolean erg = false;
        // Order matters, because restore walks these tables from last to first.
        String[] tables = {"arbeitsplatz", "monat", "tag", "einstellungen", "einsatzort", "zeitzusatz"};

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        //backup
        Element backuproot = document.createElement("backup");
        document.appendChild(backuproot);
        //für jede Tabelle
        for (String table : tables) {
            //lese alle Daten
            Cursor cursor = connection.rawQuery("select * from " + table, null);
            // erzeuge Tabellen Eintrag
            Element tableElement = document.createElement("table");
            tableElement.setAttribute("name", table);
            backuproot.appendChild(tableElement);
            //für jede gelesene Zeile
            while (cursor.moveToNext()) {
                //lese Inhalte für alle Spalten
                String[] columnNames = cursor.getColumnNames();
                // erzeuge Spalten Eintrag
                Element item = document.createElement("item");
                tableElement.appendChild(item);

                for (int i = 0; i < columnNames.length; i++) {
                    Element column = document.createElement(columnNames[i]);
                    String content;
                    // SQL NULL is written as an empty element, so on restore it comes back as an
                    // empty string rather than NULL.
                    if (cursor.getString(i) == null) {
                        content = "";
                    } else {
                        content = cursor.getString(i).replace("'", ERSATZ_HOCHKOMMA);
                        content = content.replace("\"", ERSATZ_ANFUERUNGSSTRICHE);
                    }
                    column.appendChild(document.createTextNode(content));
                    item.appendChild(column);
                }
            }
            cursor.close();
        }

        DOMSource domSource = new DOMSource(document);
        // The identity Transformer serializes the DOM unchanged into a new file in BACKUP_PATH.
        StreamResult streamResult = new StreamResult(new File(BACKUP_PATH, datumsstring.format(new Date())));
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.transform(domSource, streamResult);
        return erg;
    }

    public void restore(String restore_file) throws Exception {
        ContentValues werte;

        int version = 0;
        // restore_file is a name relative to BACKUP_PATH, as written by backup.
        File file = new File(BACKUP_PATH, restore_file);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        document.getDocumentElement().normalize();
        //lese Tabellen
        NodeList table = document.getElementsByTagName("table");
        // altDaten marks the old time format and addUeber an old module set; once raised, each
        // stays set for all later rows.
        boolean altDaten = false;
        boolean addUeber = false;
        Uhrzeit mZeit = new Uhrzeit(0);
        //für jede Tabelle
        for (int ii = table.getLength() - 1; ii >= 0; ii--) {
            // Walking backwards handles einstellungen, which holds the version, before tag, monat
            // and arbeitsplatz in a file made by backup, so the flags set from it already apply to
            // those rows.
            Node tableNode = table.item(ii);
            if (tableNode.getNodeType() == Node.ELEMENT_NODE) {
                Element tableElement = (Element) tableNode;
                //lösche alle vorhandenen Daten in der Datenbank
                connection.execSQL("DELETE FROM `" + tableElement.getAttribute("name").replace("`", "``") + "`");
                //lese alle Zeilen
                NodeList items = tableElement.getElementsByTagName("item");
                // A settings row with fewer than 8 child nodes counts as the old format even when
                // it has no version column.
                if (tableElement.getAttribute("name").equals("einstellungen")) {
                    //Für Einstellungen:
                    if (items.item(0).getChildNodes().getLength() < 8) {
                        // setze Kenner für Backup im alten Format
                        altDaten = true;
                    }
                }
                for (int x = 0; x < items.getLength(); x++) {
                    // für jede Zeile
                    ArrayList<String> aSpalten = new ArrayList<>();
                    ArrayList<String> aWerte = new ArrayList<>();
                    NodeList spalte = items.item(x).getChildNodes();
                    //für jede Spalte
                    for (int cc = 0; cc < spalte.getLength(); cc++) {
                        Node celle = spalte.item(cc);
                        //Spaltenname bzw. Wert
                        aSpalten.add(celle.getNodeName());
                        if (celle.getNodeName().equals("version")) {
                            // version stays 0 if no version column is found, which makes every
                            // upgrade step below run. E.g. 1750 leaves altDaten false unless the
                            // child count set it, and leaves addUeber false since 1750 >= 1723,
                            // but it still triggers the 1800 and 1900 steps.
                            version = Integer.parseInt(celle.getTextContent());
                            if (version < 1500) {
                                altDaten = true;
                            }
                            // ab 1723 Abrechnungsmodule in Einstellungen
                            if (version < 1723) {
                                addUeber = true;
                            }
                        }
                        //wandle Zeitbug um
                        if (altDaten && (celle.getNodeName().equals("startsaldo")
                                || celle.getNodeName().equals("soll_h")
                                || celle.getNodeName().equals("ist_h")
                                || celle.getNodeName().equals("saldo_h"))) {
                            // For old data the stored float goes through Uhrzeit and is written
                            // back in its int form before it is collected.
                            mZeit.set(Float.parseFloat(celle.getTextContent()));
                            celle.setTextContent(String.valueOf(mZeit.getInt()));
                        }
                        //setze Abrechnungsmodule für "Überstunden"
                        if (addUeber && celle.getNodeName().equals("module")) {
                            // ORing sets the OPT_BEZ_UEBERSTUNDEN bit and keeps the other module
                            // bits.
                            celle.setTextContent(String.valueOf(Integer.parseInt(celle.getTextContent()) | Einstellungen.OPT_BEZ_UEBERSTUNDEN));
                        }

                        // Reads the text after any rewrite above, so the converted value is the
                        // one inserted.
                        aWerte.add(celle.getTextContent());
                    }
                    // erzeuge SQL String
                    String SQL = "INSERT INTO `" + tableElement.getAttribute("name").replace("`", "``") + "`(";
                    // Doubling backticks keeps a table or column name inside its quotes. E.g.
                    // columns id and name give INSERT INTO `einsatzort`(`id`,`name`) VALUES (?,?);
                    String platzhalter = "";
                    for (String spaltenName : aSpalten) {
                        SQL += "`" + spaltenName.replace("`", "``") + "`";
                        platzhalter += "?";
                        // A comma follows each name except one equal to the last column's name.
                        if (!aSpalten.get(aSpalten.size() - 1).equals(spaltenName)) {
                            SQL += ",";
                            platzhalter += ",";
                        }
                    }
                    SQL += ") VALUES (" + platzhalter + ");";

                    SQLiteStatement statement = connection.compileStatement(SQL);
                    int i = 1;
                    for (String wert : aWerte) {
                        // konvertiere Umbrüche, Hochkommata und Anführungsstriche
                        wert = wert.replace(ERSATZ_ZEILENUMBRUCH, "\n");
                        wert = wert.replace(ERSATZ_HOCHKOMMA, "'");
                        wert = wert.replace(ERSATZ_ANFUERUNGSSTRICHE, "\"");
                        // Values are bound as strings, in the same order as the column names,
                        // starting at index 1.
                        statement.bindString(i, wert);
                        i++;
                        if (i <= aWerte.size()) {
                            SQL += ",";
                        }
                    }
                    // füge Zeile of DB hinzu
                    statement.execute();
                    statement.close();
                    aSpalten.clear();
                    aWerte.clear();
                }
            }
        }

        // Upgrade step for backups older than 1800: copy w_kurz and w_trenner from the preferences
        // into settings row 1, give each workplace a fresh mailtext, and rebuild all zeitzusatz
        // rows from the resource arrays.
        if (version < 1800) {
            StringBuilder result = new StringBuilder(64);
            Cursor cursorDatenbank;
            werte = new ContentValues(2);
            werte.put("w_kurz", Einstellungen.mPreferenzen.getString("w_kurz", ""));
            werte.put("w_trenner", Einstellungen.mPreferenzen.getString("w_trenner", ""));

            connection.update("einstellungen", werte, "id=?", new String[]{"1"});

            //aktualisiere evt. vorhandene Mailtexte
            result.append("select ");
            result.append("id").append(" from ");
            result.append("arbeitsplatz");
            cursorDatenbank = connection.rawQuery(result.toString(), null);
            // Each arbeitsplatz row gets the mailtext resource, followed by a space and the stored
            // user preference.
            if (cursorDatenbank.getCount() > 0) {
                cursorDatenbank.moveToFirst();
                werte.clear();
                werte.put("mailtext", Einstellungen.res.getString(R.string.mailtext) + " " + Einstellungen.mPreferenzen.getString("user", ""));
                do {
                    connection.update("arbeitsplatz", werte, "id=?",
                            new String[]{Long.toString(cursorDatenbank.getLong(cursorDatenbank
                                    .getColumnIndex("id")))});
                } while (cursorDatenbank.moveToNext());
            }
            cursorDatenbank.close();
            result.delete(0, result.length());

            //aktualisiere  vorhandene Zeitzusätze
            werte.clear();
            // All existing time extras are dropped, and each workplace then gets one row per index
            // of zusatz_wirkung, so the name, kurz and icon arrays need at least as many entries.
            // E.g. 3 workplaces and 4 entries give 12 rows.
            connection.execSQL("DELETE FROM zeitzusatz");
            String[] Zusatz_Name = Einstellungen.res.getStringArray(R.array.zusatz_name);
            String[] Zusatz_Kurz = Einstellungen.res.getStringArray(R.array.zusatz_kurz);
            int[] Zusatz_Wirkung = Einstellungen.res.getIntArray(R.array.zusatz_wirkung);
            String[] Zusatz_Icon = Einstellungen.res.getStringArray(R.array.zusatz_icon);
            result.append("select id from ");
            result.append("arbeitsplatz");
            cursorDatenbank = connection.rawQuery(result.toString(), null);
            if (cursorDatenbank.getCount() > 0) {
                cursorDatenbank.moveToFirst();
                do {
                    for (int i = 0; i < Zusatz_Wirkung.length; i++) {
                        werte.put("arbeitsplatz", cursorDatenbank.getLong(cursorDatenbank
                                .getColumnIndex("id")));
                        werte.put("zusatz", i);
                        werte.put("name", Zusatz_Name[i]);
                        werte.put("kurz", Zusatz_Kurz[i]);
                        werte.put("wirkung", Zusatz_Wirkung[i]);
                        werte.put("icon", Zusatz_Icon[i]);
                        connection.insert("zeitzusatz", null, werte);
                        // Cleared after each insert so that no column carries over into the next
                        // row.
                        werte.clear();
                    }
                } while (cursorDatenbank.moveToNext());
            }
            cursorDatenbank.close();
        }

        // Backups older than 1900 get the expense and private-km titles from the string resources
        // on every workplace.
        if (version < 1900) {
            Cursor cursor;
            werte = new ContentValues(2);
            cursor = connection.rawQuery("select id from arbeitsplatz", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                werte.put("t_spesen", Einstellungen.res.getString(R.string.titel_spesen));
                werte.put("t_km", Einstellungen.res.getString(R.string.titel_km_privat));
                do {
                    connection.update("arbeitsplatz", werte, "id=?",
                            new String[]{cursor.getString(cursor.getColumnIndex("id"))});
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    public boolean delete(String delete_file) {
        File file = new File(BACKUP_PATH, delete_file);
        // Returns false when the file could not be removed, including when it does not exist.
        return file.delete();
    }
}
