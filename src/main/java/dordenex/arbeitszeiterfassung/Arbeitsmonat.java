package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

/**
 * Keeps the saldo chain of one job month in memory. Soll, Ist, Saldo and the carried-over saldo
 * are stored in the 'monat' table, while each day of the month is a row in 'tag'.
 */
@SuppressWarnings("ALL")
public class Arbeitsmonat {

    private final String DB_T_MONAT = "monat";
    private final String DB_T_TAG = "tag";

    //Felder der Tabelle 'monat'
    private final String DB_F_ID = "id";
    protected final String DB_F_JOB = "arbeitsplatz";
    protected final String DB_F_JAHR = "jahr";
    protected final String DB_F_MONAT = "monat";
    protected final String DB_F_TAG = "tag";
    protected final String DB_F_SOLL_H = "soll_h";
    protected final String DB_F_IST_H = "ist_h";
    protected final String DB_F_SALDO_H = "saldo_h";
    protected final String DB_F_VON_1 = "von_1";
    protected final String DB_F_VON_2 = "von_2";
    protected final String DB_F_VON_3 = "von_3";
    protected final String DB_F_BIS_1 = "bis_1";
    protected final String DB_F_BIS_2 = "bis_2";
    protected final String DB_F_BIS_3 = "bis_3";
    protected final String DB_F_PAUSE = "pause";
    protected final String DB_F_ZUSATZ_1 = "zusatz_1";
    protected final String DB_F_ZUSATZ_2 = "zusatz_2";
    protected final String DB_F_ZUSATZ_3 = "zusatz_3";
    protected final String DB_F_BEMERKUNG = "bemerkung";
    protected final String DB_F_AUSZAHLUNG = "auszahlung_ue";
    //Felder der Tabelle 'tag' zusätzlich
    protected final String DB_F_EORT_1 = "eort_1";
    protected final String DB_F_EORT_2 = "eort_2";
    protected final String DB_F_EORT_3 = "eort_3";
    protected final String DB_F_SPESEN = "spesen";
    protected final String DB_F_KM_PRIVAT = "km_privat";

    protected final int SCHICHT_1 = 0;
    protected final int SCHICHT_2 = 1;
    protected final int SCHICHT_3 = 2;
    private long MonatId = -1;
    private long JobId = 1;

    private int Soll = 0;       //Summe der Solltstunden des Monats

    private int Ist = 0;        //Summe der Iststunden des Monats

    private int Saldo = 0;      //Summe des Stundensaldo (HeuteIst - HeuteSoll + Saldo Vortag) für das Monatsende.

    private int Auszahlung = 0;
    //Übernahme des Stundensaldos in den neuen Monat (manuelle Korrektur erlauben, falls Übernahme beim Erstellen nicht möglich)
    private int Saldo_Vormonat = 0;
    private final int Monat;    //Monat, für den der Wert zutrifft
    private final int Jahr;     //Jahr, für den der Wert zutrifft
    private int StartTag = 1;   //zählt nur, wenn erster Monat des Jobs
    private int EndTag;         //zählt nur, wenn letzter Monat des Jobs
    private int MaxMonat;       //Anzahl der Tage, die der Monat hat
    /**
     * The array is indexed by day of month, so only indices 1 to 31 are used. Days outside
     * StartTag..EndTag stay null, and every loop over the month skips or guards null entries.
     */
    private Arbeitstag[] Arbeitstage = new Arbeitstag[33];
    private int TagZahl;

    /**
     * Works out the day range from the job's start and end dates, loads the month row, and
     * optionally loads the days. If 'anlegen' is set and no row exists, it creates one that
     * carries over the previous month's saldo.
     */
    protected Arbeitsmonat(long job, int jahr, int monat, boolean leseTage, boolean anlegen) {

        StringBuilder sql = new StringBuilder(128);
        Cursor result;
        Calendar aktCal = Calendar.getInstance();
        Calendar varCal = Calendar.getInstance();

        //zum Übernehmen als Variablen
        Jahr = jahr;
        Monat = monat;
        JobId = job;

        //letzten Tag des Monats feststellen
        aktCal.set(Jahr, Monat - 1, StartTag, 0, 0, 0);
        // aktCal still points at the first of the month here, because StartTag is only overwritten
        // below. It is moved back one month later on for the saldo lookup.
        MaxMonat = aktCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        //Ersten Tag des Monats "StartTag" bestimmen
        varCal.setTime(Einstellungen.aktJob.getStartDatum());
        // StartTag is moved only in the month that holds the job's start date. In every other
        // month it stays 1.
        if (varCal.get(Calendar.YEAR) == Jahr && varCal.get(Calendar.MONTH) +
                1 == Monat) StartTag = varCal.get(Calendar.DAY_OF_MONTH);
        //Letzten Tag des Monats "EndTag" bestimmen
        //Wenn Enddatum vorhanden und innerhalb des Monats liegt, darf nur bis Enddatum gezählt werden
        if (Einstellungen.aktJob.isEnde()) {
            varCal.setTime(Einstellungen.aktJob.getEndDatum());
            if (Jahr == varCal.get(Calendar.YEAR) && Monat == varCal.get(
                    Calendar.MONTH) + 1) {
                EndTag = varCal.get(Calendar.DAY_OF_MONTH);
            } else {
                EndTag = MaxMonat;
            }
        } else {
            EndTag = MaxMonat;
        }
        //Tagzahl des Monats bestimmen
        if (!Einstellungen.aktJob.isAnzeigeZukunft() && Einstellungen.aktDatum.get(
                Calendar.YEAR) == Jahr && Einstellungen.aktDatum.get(
                Calendar.MONTH) + 1 == Monat) {
            // When future days are hidden in the current month, counting stops at today. Example:
            // StartTag 10 and today the 20th gives TagZahl 11.
            if (EndTag >= Einstellungen.aktDatum.get(Calendar.DAY_OF_MONTH)) {
                TagZahl = Einstellungen.aktDatum.get(Calendar.DAY_OF_MONTH) -
                        (StartTag - 1);
            } else {
                TagZahl = EndTag - (StartTag - 1);
            }
        } else {
            TagZahl = EndTag - (StartTag - 1);
        }
        //Monatswerte für den aktuellen Monat bestimmen
        leseMonat();
        //Tage des Monats 'Monat' einlesen
        if (leseTage && MonatId > 0) leseTage();

        //wenn nicht vorhanden, Monat komplett neu anlegen
        if (MonatId == -1) {
            //nur, wenn Monat angelegt werden soll
            if (anlegen) {
                //Saldo des Vormonats bestimmen und setzen
                //neues Vormonatsdatum berechnen
                aktCal.add(Calendar.MONTH, -1);
                //Saldo des Vormonats aus der Datenbank lesen
                sql.append("select ");
                sql.append(DB_F_SALDO_H);
                sql.append(" from ");
                sql.append(DB_T_MONAT);
                sql.append(" where ");
                sql.append(DB_F_JOB);
                sql.append("=");
                sql.append(JobId);
                sql.append(" AND ");
                sql.append(DB_F_JAHR);
                sql.append("=");
                sql.append(aktCal.get(Calendar.YEAR));
                sql.append(" AND ");
                sql.append(DB_F_MONAT);
                sql.append("=");
                sql.append(aktCal.get(Calendar.MONTH) + 1);
                sql.append(" LIMIT 1");
                // leseMonat left MonatId at -1, so no row exists yet for this month.
                result = Einstellungen.Datenbank.rawQuery(sql.toString(), null);
                if (result.getCount() > 0) {
                    //wenn Vormonatssaldo vorhanden, dann verwenden...
                    result.moveToFirst();
                    Saldo_Vormonat =
                            result.getInt(result.getColumnIndex(
                                    DB_F_SALDO_H));
                } else {
                    //Sonst wird der Saldo des Jobs verwendet
                    Saldo_Vormonat = Einstellungen.aktJob.getStartsaldo();
                }
                // Ist, Soll and Auszahlung are still 0 here, so a new month starts with Saldo
                // equal to the carried-over saldo.
                Saldo = Ist - Soll + Saldo_Vormonat - Auszahlung;
                result.close();
                //und die Tage des Monats neu anlegen...
                schreibeMonat();
                //jetzt komplett lesen, wenn gefordert
                if (leseTage && MonatId > 0) leseTage();
            } else {
                //Wenn kein Anlegen der Monate gefordert war, muessen leere Tage angelegt werden
                for (int mTag = StartTag; mTag <= EndTag; mTag++) {
                    // These days exist only in memory with MonatId -1, and nothing is written for
                    // them here.
                    Arbeitstage[mTag] = new Arbeitstag(MonatId, mTag, null);
                }
            }
        }
    }

    //Monatswerte einlesen
    protected void leseMonat() {
        // Loads the month row for JobId/Jahr/Monat. If there is no row, MonatId stays -1 and all
        // totals stay 0.
        StringBuilder sql = new StringBuilder(128);
        Cursor result;
        Calendar aktDatum;
        //Daten für aktuelle "Monat" aus DB lesen
        sql.append("select * from ");
        sql.append(DB_T_MONAT);
        sql.append(" where ");
        sql.append(DB_F_JOB);
        sql.append("=");
        sql.append(JobId);
        sql.append(" AND ");
        sql.append(DB_F_JAHR);
        sql.append("=");
        sql.append(Jahr);
        sql.append(" AND ");
        sql.append(DB_F_MONAT);
        sql.append("=");
        sql.append(Monat);
        sql.append(" LIMIT 1");
        result = Einstellungen.Datenbank.rawQuery(sql.toString(), null);

        if (result.getCount() > 0) {
            //nun "Monatswerte", speziell saldo der entsprechenden Monate einlesen
            result.moveToFirst();
            MonatId = result.getLong(result.getColumnIndex(DB_F_ID));
            Soll = result.getInt(result.getColumnIndex(DB_F_SOLL_H));
            Ist = result.getInt(result.getColumnIndex(DB_F_IST_H));
            Saldo = result.getInt(result.getColumnIndex(DB_F_SALDO_H));
            Auszahlung = result.getInt(result.getColumnIndex(DB_F_AUSZAHLUNG));
            //Saldo des Vormonats feststellen
            //Wenn nicht übernommen werden soll, Saldo des Vormonats auf 0 setzen
            if (Einstellungen.mPreferenzen.getBoolean("opt_reset_saldo",
                    false)) {
                // With 'opt_reset_saldo' the previous month is never read. setSaldoVormonat writes
                // the row again only if the value changes.
                setSaldoVormonat(0);
            } else {
                //Sonst Saldo des Vormonats einlesen
                result.close();
                //neues Vormonatsdatum berechnen
                aktDatum = Calendar.getInstance();
                aktDatum.set(Jahr, Monat - 1, 1);
                aktDatum.add(Calendar.MONTH, -1);
                //Saldo des Vormonats "saldo_h" aus DB lesen
                sql.delete(0, 128);
                sql.append("select ");
                sql.append(DB_F_SALDO_H);
                sql.append(" from ");
                sql.append(DB_T_MONAT);
                sql.append(" where ");
                sql.append(DB_F_JOB);
                sql.append("=");
                sql.append(JobId);
                sql.append(" AND ");
                sql.append(DB_F_JAHR);
                sql.append("=");
                sql.append(aktDatum.get(Calendar.YEAR));
                sql.append(" AND ");
                sql.append(DB_F_MONAT);
                sql.append("=");
                sql.append(aktDatum.get(Calendar.MONTH) + 1);
                sql.append(" LIMIT 1");
                result = Einstellungen.Datenbank.rawQuery(sql.toString(), null);
                if (result.getCount() > 0) {
                    //wenn Vormonatssaldo vorhanden, dann verwenden...
                    result.moveToFirst();
                    // setSaldoVormonat recomputes Saldo and writes the row when the stored
                    // carry-over differs from the previous month's final saldo. This keeps the
                    // chain consistent on every load.
                    setSaldoVormonat(result.getInt(result.getColumnIndex(
                            DB_F_SALDO_H)));
                } else {
                    //Sonst wird der Saldo des Jobs verwendet
                    Saldo_Vormonat = Einstellungen.aktJob.getStartsaldo();
                }
            }
        }
        // This closes whichever cursor is open at this point: the first one on the reset path, the
        // second one otherwise.
        result.close();
    }

    //Arbeitstage des Monats einlesen
    protected void leseTage() {
        // Builds the day objects from the table, fills in days that have no row, and applies the
        // automatic weekend and workday entries. If anything changed, it recomputes and writes the
        // month totals.
        Calendar cal = Calendar.getInstance();
        cal.set(Jahr, Monat - 1, 1, 0, 0, 0);
        Cursor result;                                   //DB-Cursor
        Boolean isTageNeu = false;                     // Sind neue Tage dazugekommen
        // Shift 2 counts as in use only when the job gives it a name. Otherwise its values are
        // cleared on every day below.
        Boolean isSchicht2 =
                !(Einstellungen.aktJob.getString("schicht_name_2").equals(
                        ""));
        // select wird aus verschiednen SQL-String-Schnippseln zusammengebaut
        StringBuilder sql = new StringBuilder(64);

        //Cursor für alle Arbeitstage des Monats vorbereiten
        sql.append("select * from ");
        sql.append(DB_T_TAG);
        sql.append(" where ");
        sql.append(DB_F_MONAT);
        sql.append("=");
        sql.append(MonatId);
        result = Einstellungen.Datenbank.rawQuery(sql.toString(), null);

        //falls vorhanden die Tage aus der DB einlesen
        if (result.getCount() > 0) {
            result.moveToFirst();
            do {
                // The day number from the row is used directly as the array index.
                int mTag = result.getInt(result.getColumnIndex(DB_F_TAG));
                Arbeitstage[mTag] = new Arbeitstag(MonatId, mTag,
                        result);
//Wochenenden in die Tage eintragen falls es noch keine Einträge gibt
                if (Einstellungen.mPreferenzen.getBoolean("opt_auto_we",
                        true) && Arbeitstage[mTag].Zusatz[SCHICHT_1] == Einstellungen.KEINESCHICHT &&
                        Arbeitstage[mTag].Zusatz[SCHICHT_2] == Einstellungen.KEINESCHICHT) {
                    // Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday. The Zusatz code 3
                    // is written on weekend days only when both shifts are still empty.
                    cal.set(Calendar.DAY_OF_MONTH, mTag);
                    if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(
                            Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        // Type 3 treats only Sunday as weekend, types 0 and 2 treat Saturday and
                        // Sunday as weekend, and type 1 gets no weekend entries. The block below
                        // must follow the same rules.
                        switch (Einstellungen.aktJob.getStundentyp()) {
                            case Einstellungen.Soll_Woche_6_1:
                                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                    Arbeitstage[mTag].Zusatz[SCHICHT_1] = Einstellungen.RUHETAG;
                                    if (isSchicht2)
                                        Arbeitstage[mTag].Zusatz[SCHICHT_2] =
                                                Einstellungen.RUHETAG;
                                }

                                break;
                            case Einstellungen.Soll_Woche_5_2:
                            case Einstellungen.Soll_Monat_pauschal:
                                Arbeitstage[mTag].Zusatz[SCHICHT_1] = Einstellungen.RUHETAG;
                                if (isSchicht2)
                                    Arbeitstage[mTag].Zusatz[SCHICHT_2] = Einstellungen.RUHETAG;
                                break;
                        }
                    }
                }
            }
            while (result.moveToNext());
        }
//jetzt alle Tage des Monats kontrollieren und diverse Einstellungen vornehmen
        for (int mTag = StartTag; mTag <= EndTag; mTag++) {
//Falls für diesen Tag kein Objekt vorhanden ist (wenn kein Eintrag in der DB)
            if (Arbeitstage[mTag] == null) {
                // A missing row for a day in range means the day has to be written later, so the
                // month totals are rebuilt.
                isTageNeu = true;

//fehlende Tags der Zeittabelle einrichten
                Arbeitstage[mTag] = new Arbeitstag(MonatId, mTag,
                        null);

//Wochenenden in die Tage eintragen falls das entsprechend eingestellt ist.
//wenn hier Änderungen vorgenommen werden, muss diese auch oben in ähnlicher Weise vorgenommen werden!
                if (Arbeitstage[mTag].Zusatz[SCHICHT_1] == Einstellungen.KEINESCHICHT &&
                        Arbeitstage[mTag].Zusatz[SCHICHT_2] == Einstellungen.KEINESCHICHT) {
                    cal.set(Calendar.DAY_OF_MONTH, mTag);
                    if (Einstellungen.mPreferenzen.getBoolean(
                            "opt_auto_we", true) && (cal.get(
                            Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(
                            Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)) {
                        switch (Einstellungen.aktJob.getStundentyp()) {
                            case Einstellungen.Soll_Woche_5_2:
                            case Einstellungen.Soll_Monat_pauschal:
                                Arbeitstage[mTag].Zusatz[SCHICHT_1] = Einstellungen.RUHETAG;
                                if (isSchicht2)
                                    Arbeitstage[mTag].Zusatz[SCHICHT_2] = Einstellungen.RUHETAG;
                                break;
                            case Einstellungen.Soll_Woche_6_1:
                                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                    Arbeitstage[mTag].Zusatz[SCHICHT_1] = Einstellungen.RUHETAG;
                                    if (isSchicht2)
                                        Arbeitstage[mTag].Zusatz[SCHICHT_2] =
                                                Einstellungen.RUHETAG;
                                }
                                break;
                        }
                    }

//"Arbeitstag" in die Tage eintragen, falls das entsprechend eingestellt (und der Job mit festen Zeiten arbeitet)
                    if (Einstellungen.mPreferenzen.getBoolean(
                            "opt_auto_at", false) &&
                            Einstellungen.aktJob.getStundentyp() != Einstellungen.Soll_Woche_rollend) {
//Sonntags wird nie gearbeitet.
                        if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
//Bei Stundentyp 3 wird auch samstags gearbeitet
                            if (Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Woche_6_1) {
                                // Auto workday runs after the weekend step. On type 0/2 Saturdays
                                // it is skipped, so the weekend code stays. On type 3 Saturdays
                                // the shifts get code 1.
                                Arbeitstage[mTag].Zusatz[SCHICHT_1] = Einstellungen.ARBEITSZEIT;
                                if (isSchicht2) {
                                    Arbeitstage[mTag].Zusatz[SCHICHT_2] = Einstellungen.ARBEITSZEIT;
                                }
//Sonst nicht samstags
                            } else if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                                Arbeitstage[mTag].Zusatz[SCHICHT_1] = Einstellungen.ARBEITSZEIT;
                                if (isSchicht2) {
                                    Arbeitstage[mTag].Zusatz[SCHICHT_2] = Einstellungen.ARBEITSZEIT;
                                }
                            }
                        }
//Wenn "Arbeitstag" nun sichergestellt ist, werden Start und Endzeit für den Arbeitstag eingestellt
                        if (Arbeitstage[mTag].Zusatz[SCHICHT_1] == Einstellungen.ARBEITSZEIT ||
                                Arbeitstage[mTag].Zusatz[SCHICHT_1] == Einstellungen.KURZARBEIT) {
                            // Default times and break come from the job, and only shifts marked as
                            // work (1 or 15) get them.
                            Arbeitstage[mTag].Von[SCHICHT_1].set(
                                    Einstellungen.aktJob.getInt("von_1"));
                            Arbeitstage[mTag].Bis[SCHICHT_1].set(
                                    Einstellungen.aktJob.getInt("bis_1"));
                            if (isSchicht2 && (Arbeitstage[mTag].Zusatz[SCHICHT_2] == Einstellungen.ARBEITSZEIT || Arbeitstage[mTag].Zusatz[SCHICHT_2] == Einstellungen.KURZARBEIT)) {
                                Arbeitstage[mTag].Von[SCHICHT_2].set(
                                        Einstellungen.aktJob.getInt("von_2"));
                                Arbeitstage[mTag].Bis[SCHICHT_2].set(
                                        Einstellungen.aktJob.getInt("bis_2"));
                            }
                            Arbeitstage[mTag].Pause =
                                    Einstellungen.aktJob.getInt("pause");
                        }
                    }
                }
            }
//ggf. Tag-Array bereinigen
            if (!isSchicht2) {
                // Clearing shift 2 sets isTageNeu on every call while shift 2 is unused, so totals
                // are recomputed and written each time the days are read.
                Arbeitstage[mTag].Zusatz[SCHICHT_2] = Einstellungen.KEINESCHICHT;
                Arbeitstage[mTag].Von[SCHICHT_2].set(0);
                Arbeitstage[mTag].Bis[SCHICHT_2].set(0);
                isTageNeu = true;
            }
        }

        result.close();
        // mCal is the first of the month at 00:00:00. Day rows are written only for months that
        // began before aktDatum, while the month totals are always written.
        if (isTageNeu) {
            Calendar mCal = Calendar.getInstance();
            mCal.set(Jahr, Monat - 1, 1, 0, 0, 0);
//Iststunden des Monats neu aufsummieren
            Ist = 0;
            for (int i = StartTag; i <= EndTag; i++) {
                Ist += getTagArbeitNetto(i);
                if (mCal.before(Einstellungen.aktDatum)) Arbeitstage[i].schreibeTag();
            }
            // Soll has to be recomputed after the loop, because the deduction minutes and work
            // days depend on the Zusatz codes that were just filled in.
            Soll = berechneSollstunden(getSummeAbzugStunden(StartTag, EndTag), getSummeArbeitsTage(StartTag, EndTag));
//Aus Daten den Job den neuen Saldo berechnen
            Saldo = Ist - Soll + Saldo_Vormonat - Auszahlung;
//aktualisiert Ist und Soll des Monats
            schreibeMonat();
        }
    }

    /**
     * Stores the month totals. The first write inserts a row and keeps its id in MonatId, and
     * later writes update that row.
     */
    private void schreibeMonat() {
        ContentValues werte = new ContentValues();
        //Wert für aktuellen "Monat" erzeugen...
        werte.put(DB_F_JOB, JobId);
        werte.put(DB_F_JAHR, Jahr);
        werte.put(DB_F_MONAT, Monat);
        werte.put(DB_F_IST_H, Ist);
        werte.put(DB_F_SOLL_H, Soll);
        werte.put(DB_F_SALDO_H, Saldo);
        werte.put(DB_F_AUSZAHLUNG, Auszahlung);
//und in DB schreiben
        if (MonatId < 0) {
            MonatId = Einstellungen.Datenbank.insert(DB_T_MONAT, null, werte);
        } else {
            Einstellungen.Datenbank.update(DB_T_MONAT, werte, "id=?", new String[]{Long.toString(MonatId)});
        }
    }

    /**
     * Days are deleted by their month id before the month row itself. The month row is deleted
     * only if it has a positive id.
     */
    protected void deleteMonat() {
        //Tage des Monats löschen
        Einstellungen.Datenbank.delete(DB_T_TAG, DB_F_MONAT + "=?", new String[]{Long.toString(MonatId)});
        //Falls Monat schon in DB vorhanden ist, lösche ihn jetzt
        if (MonatId > 0) {
            Einstellungen.Datenbank.delete(DB_T_MONAT, DB_F_ID + "=?", new String[]{Long.toString(MonatId)});
        }
    }

    //Saldo des Vormonats
    void setSaldoVormonat(int s) {
        // With 'opt_reset_saldo' any carried value is forced to 0. A value equal to the current
        // carry-over causes no write.
        if (Einstellungen.mPreferenzen.getBoolean("opt_reset_saldo",
                false)) s = 0;
        if (s != Saldo_Vormonat) {
            Saldo_Vormonat = s;
            Saldo = Ist - Soll + Saldo_Vormonat - Auszahlung;
            schreibeMonat();
        }
    }

    //Sollstunden des Monats neu berechnen oder auf Null setzen
    void setSoll_h(Boolean isNull) {
        // Passing true sets Soll to 0, so Saldo then becomes Ist + carry-over - payout.
        if (!isNull) Soll = berechneSollstunden(getSummeAbzugStunden(StartTag, EndTag), getSummeArbeitsTage(StartTag, EndTag));
        else Soll = 0;
        Saldo = Ist - Soll + Saldo_Vormonat - Auszahlung;
        schreibeMonat();
    }

    //Auszahlungwert des Monats
    void setAuszahlung(int wert) {
        if (wert != Auszahlung) {
            Auszahlung = wert;
            // A payout changes this month's Saldo, so the following months are updated as well.
            updateMonat(true);
        }
    }

    //Die Bemerkung des Tages einstellen
    void setBemerkung(int tag, String bemerkung) {
        if (tag >= StartTag && tag <= EndTag) {
            // The remark is cut to its first 512 characters.
            if (bemerkung.length() > 512) {
                Arbeitstage[tag].Bemerkung =
                        bemerkung.substring(0, 512);
            } else {
                Arbeitstage[tag].Bemerkung = bemerkung;
            }
            Arbeitstage[tag].schreibeTag();
        }
    }

    //Die Ersatzzeit des Tages einstellen
    protected void setZusatz(int tag, int schicht, int zusatz) {
        if (tag >= StartTag && tag <= EndTag) {
            // Like the other single-day setters, this writes only the day and ignores days outside
            // StartTag..EndTag. The month totals change only through updateMonat.
            Arbeitstage[tag].Zusatz[schicht] = zusatz;
            Arbeitstage[tag].schreibeTag();
        }
    }

    //Den Einsatzort des Tages einstellen
    protected void setEinsatzort(int tag, int schicht, long ort) {
        if (tag >= StartTag && tag <= EndTag) {
            Arbeitstage[tag].Arbeitsort[schicht] = ort;
            Arbeitstage[tag].schreibeTag();
        }
    }

    //Spesen des Tages eintragen
    protected void setSpesen(int tag, float wert) {
        if (tag >= StartTag && tag <= EndTag) {
            Arbeitstage[tag].Spesen = wert;
            Arbeitstage[tag].schreibeTag();
        }
    }

    //privat gefahrene Kilometer des Tages eintragen
    protected void setKilometer(int tag, float wert) {
        if (tag >= StartTag && tag <= EndTag) {
            Arbeitstage[tag].KM_privat = wert;
            Arbeitstage[tag].schreibeTag();
        }
    }

    //Ein ganzen Tag mit Werten füllen
    protected void updateTag(ContentValues tag) {
        if (tag != null) {
            // Every key read here must be present. ContentValues.getAsInteger returns null for a
            // missing key, and unboxing it into an int throws.
            int Tag = tag.getAsInteger(DB_F_TAG);
            if (Tag >= StartTag && Tag <= EndTag) {
                Arbeitstage[Tag].Zusatz[SCHICHT_1] = tag.getAsInteger(DB_F_ZUSATZ_1);
                Arbeitstage[Tag].Zusatz[SCHICHT_2] = tag.getAsInteger(DB_F_ZUSATZ_2);
                Arbeitstage[Tag].Zusatz[SCHICHT_3] = tag.getAsInteger(DB_F_ZUSATZ_3);
                Arbeitstage[Tag].Von[SCHICHT_1].set(tag.getAsInteger(DB_F_VON_1));
                Arbeitstage[Tag].Bis[SCHICHT_1].set(tag.getAsInteger(DB_F_BIS_1));
                Arbeitstage[Tag].Von[SCHICHT_2].set(tag.getAsInteger(DB_F_VON_2));
                Arbeitstage[Tag].Bis[SCHICHT_2].set(tag.getAsInteger(DB_F_BIS_2));
                Arbeitstage[Tag].Von[SCHICHT_3].set(tag.getAsInteger(DB_F_VON_3));
                Arbeitstage[Tag].Bis[SCHICHT_3].set(tag.getAsInteger(DB_F_BIS_3));
                Arbeitstage[Tag].Pause = tag.getAsInteger(DB_F_PAUSE);
                Arbeitstage[Tag].schreibeTag();
                updateMonat(true);
            }
        }
    }

    //ganzer Monat neu berechsen
    protected void updateMonat(Boolean updateFolgemonate) {
        // Rebuilds Ist, Soll and Saldo from the day objects and stores them. With
        // updateFolgemonate set, it also carries the new Saldo forward month by month.
        int abzugStunden = 0;
        //Daten des Monats neu berechnen
        Soll = 0;       //Wert wird unten neu gesetzte
        Ist = 0;        //Wert wird hier genau berechnet
        for (int i = StartTag; i <= EndTag; i++) {
            if (Arbeitstage[i] != null) {
                Ist += getTagArbeitNetto(i);
                abzugStunden += Arbeitstage[i].getAbzugMinuten();
            }
        }
        // Unlike leseTage, this sums the deduction minutes in the loop above instead of calling
        // getSummeAbzugStunden. Both use the same days.
        Soll = berechneSollstunden(abzugStunden, getSummeArbeitsTage(StartTag, EndTag));
        //Aus Daten den Job den neuen Saldo berechnen
        Saldo = Ist - Soll + Saldo_Vormonat - Auszahlung;
        //aktualisiert Ist und Soll des Monats
        schreibeMonat();

        if (updateFolgemonate) {
            Calendar cal = Calendar.getInstance();
            cal.set(Jahr, Monat - 1, 1, 0, 0, 0);
            cal.add(Calendar.MONTH, 1);
            Calendar calEnd = Calendar.getInstance();
            calEnd.setTimeInMillis(Einstellungen.aktDatum.getTimeInMillis());
            // The propagation ends at the last day of the month that lies getMonate_Zukunft months
            // after today. Example: today in March and 2 months ahead gives a limit at the end of
            // May.
            calEnd.add(Calendar.MONTH,
                    Einstellungen.aktJob.getMonate_Zukunft());
            calEnd.set(Calendar.DAY_OF_MONTH,
                    calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            int saldo = Saldo;
            //nachfolgende Monate lesen und deren Vormonatssaldo anpassen
            while (!cal.after(calEnd)) {
                // Following months are opened without 'anlegen'. A month that has no row gets one
                // inserted by setSaldoVormonat once its carry-over differs from 0.
                Arbeitsmonat mN =
                        new Arbeitsmonat(JobId, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                                true, false);
                // Each month's final saldo becomes the next month's carry-over. Example: 120 here,
                // and -30 of own balance next month, gives 90 for the month after that.
                mN.setSaldoVormonat(saldo);
                saldo = mN.getSaldo();
                cal.add(Calendar.MONTH, 1);
            }
        }
    }


    //Auszahlungswert des Monats
    protected int getAuszahlung() {
        return Auszahlung;
    }
    //DB_ID des Monats zurückgeben

    protected long getId() {
        return MonatId;
    }
    //Gesamt-Sollstunden des Monats zurückgeben

    protected int getSoll() {
        return Soll;
    }
    //Gesamt-Iststunden des Monats zurückgeben

    protected int getIst() {
        return Ist;
    }
    //Endsaldo des Monats zurückgeben

    protected int getSaldo() {
        return Saldo;
    }
    //Monatssaldo des Monats zurückgeben

    protected int getSaldoMonat() {
        // This is the balance of this month alone, without carry-over and payout. Example: Ist
        // 9840 and Soll 9600 gives 240.
        return (Ist - Soll);
    }
    //Saldo des Monats bis zum Tag 'tag' zurückgeben

    protected int getSaldoHeute(int tag) {
        int mSaldo = 0;
        // From EndTag on, the stored month Saldo is returned. Before that, Soll is worked out only
        // for StartTag..tag.
        if (tag >= EndTag) {
            mSaldo = Saldo;
        } else {
            int mSoll = berechneSollstunden(getSummeAbzugStunden(StartTag, tag), getSummeArbeitsTage(StartTag, tag));
            for (int i = StartTag; i <= tag; i++) {
                mSaldo += getTagArbeitNetto(i);
            }
            mSaldo = mSaldo - mSoll + Saldo_Vormonat - Auszahlung;
        }
        return mSaldo;
    }

    //Saldo des Vormonat zurückgeben
    protected int getSaldoVormonat() {
        return Saldo_Vormonat;
    }
    //Monat des Monats zurückgeben

    protected int getMonat() {
        return Monat;
    }
    //Jahr des Monats zurückgeben

    protected int getJahr() {
        return Jahr;
    }
    //Anzahl der Tage die bis heute bereits abgelaufen sind

    int getTagZahl() {
        return TagZahl;
    }

    protected int getMonatTagzahl() {
        return MaxMonat;
    }

    //StartTag für den Monat zurückgeben
    int getStartTag() {
        return StartTag;
    }

    //EndTag für den Monat zurückgeben
    int getEndTag() {
        return EndTag;
    }

    //Gefahrene Strecke des angegebenen Tages zurückgeben
    float getTagStrecke(int tag) {
        // No range check here, so the caller must pass a day that has an object.
        return Arbeitstage[tag].KM_privat;
    }

    //Spesen des angegebenen Tages zurückgeben
    float getTagSpesen(int tag) {
        return Arbeitstage[tag].Spesen;
    }

    //Tag in Form von Content Values zurückgeben
    protected ContentValues getArbeitstag(int tag) {
        ContentValues werte = null;
        // Returns null for days outside StartTag..EndTag or days that were never loaded.
        if (tag >= StartTag && tag <= EndTag && Arbeitstage[tag] != null) {
            werte = new ContentValues();
            //Werte des Tages erzeugen...
            werte.put(DB_F_TAG, tag);
            werte.put(DB_F_VON_1, Arbeitstage[tag].Von[SCHICHT_1].getInt());
            werte.put(DB_F_BIS_1, Arbeitstage[tag].Bis[SCHICHT_1].getInt());
            werte.put(DB_F_VON_2, Arbeitstage[tag].Von[SCHICHT_2].getInt());
            werte.put(DB_F_BIS_2, Arbeitstage[tag].Bis[SCHICHT_2].getInt());
            werte.put(DB_F_VON_3, Arbeitstage[tag].Von[SCHICHT_3].getInt());
            werte.put(DB_F_BIS_3, Arbeitstage[tag].Bis[SCHICHT_3].getInt());
            werte.put(DB_F_PAUSE, Arbeitstage[tag].Pause);
            werte.put(DB_F_ZUSATZ_1, Arbeitstage[tag].Zusatz[SCHICHT_1]);
            werte.put(DB_F_ZUSATZ_2, Arbeitstage[tag].Zusatz[SCHICHT_2]);
            werte.put(DB_F_ZUSATZ_3, Arbeitstage[tag].Zusatz[SCHICHT_3]);
            werte.put(DB_F_BEMERKUNG, Arbeitstage[tag].Bemerkung);
            werte.put(DB_F_EORT_1,
                    Arbeitstage[tag].Arbeitsort[SCHICHT_1]);
            werte.put(DB_F_EORT_2,
                    Arbeitstage[tag].Arbeitsort[SCHICHT_2]);
            werte.put(DB_F_EORT_3,
                    Arbeitstage[tag].Arbeitsort[SCHICHT_3]);
            werte.put(DB_F_SPESEN, Arbeitstage[tag].Spesen);
            werte.put(DB_F_KM_PRIVAT,
                    Arbeitstage[tag].KM_privat);
        }
        return werte;
    }

    //Berechnung der Bruttoarbeitszeit für den angegebenen 'Tag' in minuten
    int getTagArbeitBrutto(int tag) {
        // Minutes for both shifts of a day. On weekends only shifts with real work (effect 1) or
        // Zusatz 2 count. Codes with effect 2 credit a full TagSoll when the other shift is empty.
        int brutto_1 = 0, brutto_2 = 0;
//aktuelle Wochentag bestimmen
        Calendar cal = Calendar.getInstance();
        Boolean mWochenende = false;
        if (tag >= StartTag && tag <= EndTag) {
            cal.set(Jahr, Monat - 1, tag);
// Wirkung der Ersatzzeiten bestimmen
            int w1 = Einstellungen.aktJob.getZusatz_Wirkung(
                    Arbeitstage[tag].Zusatz[SCHICHT_1]);
            // Type 1 never has weekends. Type 3 only has Sunday, and the other types have Saturday
            // and Sunday.
            int w2 = Einstellungen.aktJob.getZusatz_Wirkung(
                    Arbeitstage[tag].Zusatz[SCHICHT_2]);
//Entscheiden ob Wochenende
            if (Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Woche_rollend) mWochenende = false;
            else if (Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Woche_6_1) {
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    mWochenende = true;
                }
//Sonst sind Sonn- und Samstage Wochenende
            } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || cal.get(
                    Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                mWochenende = true;
            if (mWochenende) {
//Arbeitszeit Sonntags oder Samstags so wie im Job eigestellt
                if (w1 == Einstellungen.ZUS_IST_PLUS_EFFEKTIV || Arbeitstage[tag].Zusatz[SCHICHT_1] == Einstellungen.SCHULZEIT)
                    brutto_1 = getSchichtArbeitBrutto(tag, SCHICHT_1);
                if (w2 == Einstellungen.ZUS_IST_PLUS_EFFEKTIV || Arbeitstage[tag].Zusatz[SCHICHT_2] == Einstellungen.SCHULZEIT)
                    brutto_2 = getSchichtArbeitBrutto(tag, SCHICHT_2);
            } else if (Arbeitstage[tag].Zusatz[SCHICHT_2] == Einstellungen.KEINESCHICHT && w1 ==
                    Einstellungen.ZUS_IST_PLUS_PAUSCHAL) {
                // With shift 2 empty and shift 1 crediting time, the full daily target is
                // credited.
                brutto_1 = Einstellungen.aktJob.getTagSoll();
            } else {
                brutto_1 = getSchichtArbeitBrutto(tag, SCHICHT_1);
                if (Arbeitstage[tag].Zusatz[SCHICHT_1] == Einstellungen.KEINESCHICHT && w2 == Einstellungen.ZUS_IST_PLUS_PAUSCHAL) {
                    // The credit from shift 2 is booked into brutto_1 when shift 1 is empty.
                    brutto_1 = Einstellungen.aktJob.getTagSoll();
                } else {
                    brutto_2 = getSchichtArbeitBrutto(tag, SCHICHT_2);
                }
            }
        }
        return brutto_1 + brutto_2;
    }

    //Berechnung der Bruttoarbeitszeit für die angegebene Schicht in minuten
    int getSchichtArbeitBrutto(int tag, int schicht) {
        int brutto = 0;
        if (tag >= StartTag && tag <= EndTag && Arbeitstage[tag] != null) {
            brutto = Arbeitstage[tag].getSchichtBrutto(schicht);
            // Deduction shifts return negative minutes, which are clamped to 0 here so they never
            // lower Ist.
            if (brutto < 0) brutto = 0;
        }
        return brutto;
    }

    //Berechnung der Nettoarbeitszeit des angegebenen 'Tages' in minuten
    int getTagArbeitNetto(int tag) {
        int tagArbeitBrutto;
        if (tag >= StartTag && tag <= EndTag) {
            tagArbeitBrutto = getTagArbeitBrutto(tag);
            // The break is taken off only when a shift holds worked time (1 or 15) and
            // 'opt_pause_bez' is off. The result is floored at 0. Example: 510 - 30 = 480.
            if (tagArbeitBrutto > 0) {
//Die Pause nur abziehen wenn nicht ausdrücklich Bezahlung gewünscht wird und eine Schicht Arbeitszeit enthält
                if (!Einstellungen.mPreferenzen.getBoolean(
                        "opt_pause_bez", false) && (
                        Arbeitstage[tag].Zusatz[SCHICHT_1] == Einstellungen.ARBEITSZEIT || Arbeitstage[tag].Zusatz[SCHICHT_1] == Einstellungen.KURZARBEIT || Arbeitstage[tag].Zusatz[SCHICHT_2] == Einstellungen.ARBEITSZEIT || Arbeitstage[tag].Zusatz[SCHICHT_2] == Einstellungen.KURZARBEIT)) {
                    tagArbeitBrutto -= Arbeitstage[tag].Pause;
                    if (tagArbeitBrutto < 0) tagArbeitBrutto = 0;
                }
            }
        } else {
            tagArbeitBrutto = 0;
        }
        return tagArbeitBrutto;
    }

    //Summe der privat gefahrenen Strecke berechnen
    float getSummeStrecke() {
        float s = 0;
        for (int i = StartTag; i <= EndTag; i++) {
            if (Arbeitstage[i] != null)
                s += Arbeitstage[i].KM_privat;
        }
        return s;
    }

    //Summe der Spesen berechnen
    float getSummeSpesen() {
        float s = 0;
        for (int i = StartTag; i <= EndTag; i++) {
            if (Arbeitstage[i] != null)
                s += Arbeitstage[i].Spesen;
        }
        return s;
    }

    //Berechnung der Anzahl der Tage mit dem angegebenen Zeitzusatz 'zusatz' für diesen Monat zurückgeben
    float getSummeAlternativTage(int zusatz) {
        float u = 0;
        for (int i = StartTag; i <= EndTag; i++) {
            if (Arbeitstage[i] != null) u += Arbeitstage[i].getAlternativTag(
                    zusatz);
        }
        return u;
    }

    //Berechnung der Summe der Abzugstage im angegebenen Bereich zurückgeben
    float getSummeAbzugTage(int start, int end) {
        float tage = 0;
        // The range is clamped to StartTag..EndTag. This is also done in getSummeAbzugStunden and
        // getSummeArbeitsTage.
        if (start < StartTag) start = StartTag;
        if (end > EndTag) end = EndTag;
        for (int i = start; i <= end; i++) {
            if (Arbeitstage[i] != null) tage += Arbeitstage[i].getAbzugTag();
        }
        return tage;
    }

    //Berechnung der Summe der Abzugsminuten im angegebenen Bereich zurückgeben
    int getSummeAbzugStunden(int start, int end) {
        int minuten = 0;
        if (start < StartTag) start = StartTag;
        if (end > EndTag) end = EndTag;
        for (int i = start; i <= end; i++) {
            if (Arbeitstage[i] != null) minuten += Arbeitstage[i].getAbzugMinuten();
        }
        return minuten;
    }

    //Berechnung der Anzahl der Arbeitstage für diesen Monat für den Jobtyp
    float getSummeArbeitsTage(int start, int end) {
        // Counts the target work days in start..end. Example for a 30-day month starting on
        // Monday: type 0 gives 30, type 2 gives 22, and type 3 gives 26, both less the deduction
        // days. Type 1 gives 30 less the deduction days.
        if (start < StartTag) start = StartTag;
        if (end > EndTag) end = EndTag;
        float mArbeitstage;
        float mAbzugTage = getSummeAbzugTage(start, end);
        Calendar cal = Calendar.getInstance();
        cal.set(Jahr, Monat - 1, start);
        switch (Einstellungen.aktJob.getStundentyp()) {
            case Einstellungen.Soll_Monat_pauschal:// Monatsjob mit festem Sollstunden
                mArbeitstage = end - (start - 1);
                break;
            case Einstellungen.Soll_Woche_rollend: //Stundenjob"
                mArbeitstage = end - (start - 1) - mAbzugTage;
                break;
            case Einstellungen.Soll_Woche_6_1:
                // Type 3 counts every day except Sunday.
                mArbeitstage = 0;
//Alle Tage durchlaufen und schauen welcher Wochentag es ist
                for (int i = start; i <= end; i++) {
                    if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                        mArbeitstage++;
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                //...und die Abzugstage wieder abzugiehen
                mArbeitstage -= mAbzugTage;
                break;
            // Type 2 counts Monday (2) to Friday (6).
            case Einstellungen.Soll_Woche_5_2: //Alle Tage durchlaufen und schauen welcher Wochentag es ist
                mArbeitstage = 0;
                for (int i = start; i <= end; i++) {
                    int mWochentag = cal.get(Calendar.DAY_OF_WEEK);
                    if (mWochentag >= Calendar.MONDAY && mWochentag <= Calendar.FRIDAY) {
                        mArbeitstage++;
                    }
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                //...und die Abzugstage wieder abzugiehen
                mArbeitstage -= mAbzugTage;
                break;
            // Unknown hour types give 0 work days.
            default:
                mArbeitstage = 0;
        }

        return mArbeitstage;
    }

    //Berechnen der monatlichen Solstunden
    int berechneSollstunden(int abzugStunden, float arbeitstage) {
        // Returns the month target in the same unit as Ist. Type 0 uses the fixed job value, type
        // 1 spreads the weekly target over days/7, and the other types use TagSoll times the work
        // days, less the deduction minutes.
        int mSollstunden;
//Solltstunden des Monats berechnen
        if (Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Monat_pauschal) {
            mSollstunden = Einstellungen.aktJob.getSollstunden();// Monatsjob mit festem Solltstundensoll
        }
//Stundenjob: Wochensoll anteilig auf die Tage verteilen
        else if (Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Woche_rollend) {
            // Example: 30 days is 4.2857 weeks, and a weekly target of 2400 gives 10285.7, which
            // rounds to 10286 before deductions.
            float mWochen = arbeitstage / 7;
            float mMinuten =
                    Einstellungen.aktJob.getSollstunden() * mWochen - abzugStunden;
            mSollstunden = Math.round(mMinuten);
        }
        else {
            // Example: 480 × 21.5 days - 120 deduction minutes = 10200.
            mSollstunden = Math.round((Einstellungen.aktJob.getTagSoll() * arbeitstage) - abzugStunden);
        }
        return mSollstunden;
    }

    /**
     * One day with three shifts, indexed SCHICHT_1..SCHICHT_3. Zusatz 0 means a shift is empty,
     * and TagId -1 means the day has no row yet.
     */
    private class Arbeitstag {
        //jeder Tag hat vier Segmente:
        //1)Grunddaten
        //2)Inhaltliche Verknüpfungen: Welchem Monat gehört der Tag?
        private long MonatID;
        private long TagId = -1;
        private int Tag;
        //3)Arbeitsdaten
        //->Arbeitszeit
        private Uhrzeit[] Von = new Uhrzeit[]{new Uhrzeit(0), new Uhrzeit(0), new Uhrzeit(0)};
        private Uhrzeit[] Bis = new Uhrzeit[]{new Uhrzeit(0), new Uhrzeit(0), new Uhrzeit(0)};
        private int[] Zusatz = new int[]{0, 0, 0};
        private int Pause = 0;
        private String Bemerkung = "";
        //->Einsatzort
        private long[] Arbeitsort = new long[]{0, 0, 0};
        //4)Spesendaten: Spesen & gefahrene Strecke
        private float Spesen = 0;
        private float KM_privat = 0;

        //Konstruktor: wenn ein Cursor übergeben wird, werden die Daten daraus eingelesen, sonst bleiben die Werte 0
        private Arbeitstag(long monatid, int tag, Cursor daten) {
            // Without a cursor all values stay at their defaults of 0 and an empty remark, and the
            // first schreibeTag inserts a row.
            MonatID = monatid;
            Tag = tag;
            if (daten != null) {
                TagId = daten.getLong(daten.getColumnIndex(DB_F_ID));
                Von[SCHICHT_1].set(daten.getInt(daten.getColumnIndex(DB_F_VON_1)));
                Bis[SCHICHT_1].set(daten.getInt(daten.getColumnIndex(DB_F_BIS_1)));
                Von[SCHICHT_2].set(daten.getInt(daten.getColumnIndex(DB_F_VON_2)));
                Bis[SCHICHT_2].set(daten.getInt(daten.getColumnIndex(DB_F_BIS_2)));
                Von[SCHICHT_3].set(daten.getInt(daten.getColumnIndex(DB_F_VON_3)));
                Bis[SCHICHT_3].set(daten.getInt(daten.getColumnIndex(DB_F_BIS_3)));
                Pause = daten.getInt(daten.getColumnIndex(DB_F_PAUSE));
                Zusatz[SCHICHT_1] = daten.getInt(daten.getColumnIndex(DB_F_ZUSATZ_1));
                Zusatz[SCHICHT_2] = daten.getInt(daten.getColumnIndex(DB_F_ZUSATZ_2));
                Zusatz[SCHICHT_3] = daten.getInt(daten.getColumnIndex(DB_F_ZUSATZ_3));
                Bemerkung = daten.getString(daten.getColumnIndex(DB_F_BEMERKUNG));
                Arbeitsort[SCHICHT_1] = daten.getLong(daten.getColumnIndex(DB_F_EORT_1));
                Arbeitsort[SCHICHT_2] = daten.getLong(daten.getColumnIndex(DB_F_EORT_2));
                Arbeitsort[SCHICHT_3] = daten.getLong(daten.getColumnIndex(DB_F_EORT_3));
                Spesen = daten.getFloat(daten.getColumnIndex(DB_F_SPESEN));
                KM_privat = daten.getFloat(daten.getColumnIndex(DB_F_KM_PRIVAT));
            }
        }

        private void deleteTag() {
            if (TagId > 0) {
                Einstellungen.Datenbank.delete(DB_T_TAG, DB_F_ID + "=?", new
                        String[]{Long.toString(TagId)});
            }
        }

        /**
         * Inserts on the first write and keeps the new id in TagId, so later writes update the
         * same row.
         */
        private void schreibeTag() {
            ContentValues werte = new ContentValues();
            //Werte des Tages erzeugen...
            werte.put(DB_F_MONAT, MonatID);
            werte.put(DB_F_TAG, Tag);
            werte.put(DB_F_VON_1, Von[SCHICHT_1].getInt());
            werte.put(DB_F_BIS_1, Bis[SCHICHT_1].getInt());
            werte.put(DB_F_VON_2, Von[SCHICHT_2].getInt());
            werte.put(DB_F_BIS_2, Bis[SCHICHT_2].getInt());
            werte.put(DB_F_VON_3, Von[SCHICHT_3].getInt());
            werte.put(DB_F_BIS_3, Bis[SCHICHT_3].getInt());
            werte.put(DB_F_PAUSE, Pause);
            werte.put(DB_F_ZUSATZ_1, Zusatz[SCHICHT_1]);
            werte.put(DB_F_ZUSATZ_2, Zusatz[SCHICHT_2]);
            werte.put(DB_F_ZUSATZ_3, Zusatz[SCHICHT_3]);
            werte.put(DB_F_BEMERKUNG, Bemerkung);
            werte.put(DB_F_EORT_1, Arbeitsort[SCHICHT_1]);
            werte.put(DB_F_EORT_2, Arbeitsort[SCHICHT_2]);
            werte.put(DB_F_EORT_3, Arbeitsort[SCHICHT_3]);
            werte.put(DB_F_SPESEN, Spesen);
            werte.put(DB_F_KM_PRIVAT, KM_privat);
            if (TagId < 0) {
                TagId = Einstellungen.Datenbank.insert(DB_T_TAG, null, werte);
            } else {
                Einstellungen.Datenbank.update(DB_T_TAG, werte, "id=?", new String[]{Long.toString(TagId)});
            }
        }

        //Anteil des angegebenen Zeitzusatzes am Tag zurückgeben
        float getAlternativTag(int zusatz) {
            // Fraction of this day booked under 'zusatz'. Both shifts equal gives 1. If one shift
            // matches and the other is empty, the result is also 1. If both shifts are set, the
            // day is split by worked time.
            float wert = 0;
            if (Zusatz[SCHICHT_1] == zusatz && Zusatz[SCHICHT_2] == zusatz) {
                wert = 1;
            } else if (Zusatz[SCHICHT_1] == zusatz || Zusatz[SCHICHT_2] ==
                    zusatz) {
// Wenn beide Schichten gefüllt sind
                if (Zusatz[SCHICHT_1] != Einstellungen.KEINESCHICHT && Zusatz[SCHICHT_2] != Einstellungen.KEINESCHICHT) {
                    float wert_1 = 0.5f;
                    float wert_2 = 0.5f;
                    int wirkung_1 =
                            Einstellungen.aktJob.getZusatz_Wirkung(
                                    Zusatz[SCHICHT_1]);
                    int wirkung_2 =
                            Einstellungen.aktJob.getZusatz_Wirkung(
                                    Zusatz[SCHICHT_2]);
//Wenn Schicht 1 reale Arbeitszeit hat
                    if (wirkung_1 == Einstellungen.ZUS_IST_PLUS_EFFEKTIV) {
                        if ((Zusatz[SCHICHT_1] == Einstellungen.ARBEITSZEIT || Zusatz[SCHICHT_1] == Einstellungen.KURZARBEIT)
                                && !Einstellungen.mPreferenzen.getBoolean(
                                "opt_pause_bez", false)) {
                            // 1/(TagSoll/x) is x/TagSoll. Example: 270 minutes worked less a
                            // 30-minute break over 480 gives 0.5 worked, which leaves 0.5 for the
                            // other shift. The value is capped at 1.
                            wert_1 = 1f / ((float) Einstellungen.aktJob.getTagSoll() / (float) (getSchichtBrutto(SCHICHT_1) - Pause));
                        }
                        else {
                            wert_1 = 1f /((float) Einstellungen.aktJob.getTagSoll()/ (float) getSchichtBrutto(SCHICHT_1));
                        }
                        if (wert_1 > 1f) wert_1 = 1f;
                        wert_2 = 1f - wert_1;
//Wenn Schicht 2 reale Arbeitszeit hat
                    } else if (wirkung_2 == Einstellungen.ZUS_IST_PLUS_EFFEKTIV) {
                        if ((Zusatz[SCHICHT_2] == Einstellungen.ARBEITSZEIT || Zusatz[SCHICHT_2] == Einstellungen.KURZARBEIT)
                                && !Einstellungen.mPreferenzen.getBoolean(
                                "opt_pause_bez", false)) {
                            wert_2 = 1f / ((float) Einstellungen.aktJob.getTagSoll()/ (float) (getSchichtBrutto(SCHICHT_2) - Pause));
                        } else {
                            wert_2 = 1f /((float) Einstellungen.aktJob.getTagSoll()/ (float) getSchichtBrutto(SCHICHT_2));
                        }
                        if (wert_2 > 1f) wert_2 = 1f;
                        wert_1 = 1f - wert_2;
                    }
//Das Ergebnis entsprechen der Eingabe zurückgeben
                    if (Zusatz[SCHICHT_1] == zusatz) wert = wert_1;
                    else wert = wert_2;
// Wenn nur eine Schicht gefüllt ist, ist wert = 1
                } else {
                    // Only one shift is filled, so the whole day counts for that code.
                    wert = 1;
                }
            }
            return wert;
        }

        //Anteil der abzuziehenden Ersatzzeit des Tages zurückgeben
        float getAbzugTag() {
            // Only effect -1 counts here. The negative shift minutes are flipped to positive and
            // divided by TagSoll, capped at 1. Example: 240/480 = 0.5 days.
            float wert = 0;
            int wirkung_1 = Einstellungen.aktJob.getZusatz_Wirkung(
                    Zusatz[SCHICHT_1]);
            int wirkung_2 = Einstellungen.aktJob.getZusatz_Wirkung(
                    Zusatz[SCHICHT_2]);
            if (wirkung_1 == Einstellungen.ZUS_SOLL_MINUS_TAGE) wert = getSchichtBrutto(SCHICHT_1);
            if (wirkung_2 == Einstellungen.ZUS_SOLL_MINUS_TAGE) wert += getSchichtBrutto(SCHICHT_2);
            wert = 0 - wert;
//Abzugstage auf Faktor runter rechnen
            if (wert <= 0) {
                wert = 0;
            } else {
                // A TagSoll of 0 makes this 1/0 in floating point, which is infinity, and the cap
                // turns it into 1.
                wert = 1f / (Einstellungen.aktJob.getTagSoll() / wert);
                if (wert > 1) wert = 1;
            }
            return wert;
        }

        //Anzahl abzuziehender Ersatzminuten des Tages zurückgeben
        int getAbzugMinuten() {
            // Only effect -2 counts here. It returns the deducted minutes as a positive number,
            // which berechneSollstunden subtracts from the target.
            int wert = 0;
            int wirkung_1 = Einstellungen.aktJob.getZusatz_Wirkung(
                    Zusatz[SCHICHT_1]);
            int wirkung_2 = Einstellungen.aktJob.getZusatz_Wirkung(
                    Zusatz[SCHICHT_2]);
            if (wirkung_1 == Einstellungen.ZUS_SOLL_MINUS_STUNDEN) wert = getSchichtBrutto(SCHICHT_1);
            if (wirkung_2 == Einstellungen.ZUS_SOLL_MINUS_STUNDEN) wert += getSchichtBrutto(SCHICHT_2);
            wert = 0 - wert;
            if (wert < 0) wert = 0;
            return wert;
        }

        //Berechnung der Arbeitszeit für die angegebene Schicht abhängig von den eingetragenen Ersatzzeiten
        int getSchichtBrutto(int schicht) {
            // Minutes for shift 0 or 1 depending on the effect of its code. Deductions (-1/-2)
            // come out negative, credits (2) positive, and work (1) is worked out from the times.
            // Shift 3 always gives 0.
            int wert = 0;
//Mögliche Rechenfälle
// Beide Schichten mit Ersatzzeit belegt
// Schicht 1 mit Ersatzzeit belegt
// Schichten Arbeitszeit
            int v, b;
            if (schicht == SCHICHT_1 || schicht == SCHICHT_2) {
                // With only two shifts handled, 1 - schicht swaps between 0 and 1.
                int andereSchicht = 1 - schicht;
                int mWirkung_S =
                        Einstellungen.aktJob.getZusatz_Wirkung(
                                Zusatz[schicht]);
                int mWirkung_aS =
                        Einstellungen.aktJob.getZusatz_Wirkung(
                                Zusatz[andereSchicht]);
                switch (mWirkung_S) {
                    //Wenn die Zeit der Schicht als "abziehen" markiert ist
// Zeit vom Tagessoll abziehen, das im Job festgelegt ist.
                    case Einstellungen.ZUS_SOLL_MINUS_STUNDEN:
                    case Einstellungen.ZUS_SOLL_MINUS_TAGE:
// wenn andere Schicht auf "Arbeitszeit " gesetzt ist Arbeitstag vom Tagessoll abziehen
                        if (mWirkung_aS == Einstellungen.ZUS_IST_PLUS_EFFEKTIV) {
                            // The other shift worked, so the deduction is what is left of TagSoll
                            // after that work and its break. Example: 480 - (270 - 30) = 240,
                            // which becomes -240, and the value never goes above 0.
                            wert = (Einstellungen.aktJob.getTagSoll() - getSchichtBrutto(andereSchicht));
                            // Wenn in der anderen Schicht Pause berechnet wird, diese auch abziehen
                            if ((Zusatz[andereSchicht] == Einstellungen.ARBEITSZEIT || Zusatz[andereSchicht] == Einstellungen.KURZARBEIT) && !Einstellungen.mPreferenzen.getBoolean("opt_pause_bez", false)) wert += Pause;
                            wert = 0 - wert;
                            if (wert > 0) wert = 0;
                        } else {
// andere Schicht ebenfalls belegt: halben Tag abziehen
                            if (Zusatz[andereSchicht] != Einstellungen.KEINESCHICHT) {
                                // With both shifts set, half a day each is deducted. For an odd
                                // TagSoll such as 481, shift 1 takes -241 and shift 2 takes -240.
                                wert = (0 - (Einstellungen.aktJob.getTagSoll() / 2));
                                if (Einstellungen.aktJob.getTagSoll() % 2 > 0 && schicht == SCHICHT_1) wert--;
                            } else {
// andere Schicht nicht belegt: ganzen Tag abziehen
                                wert = (0 - Einstellungen.aktJob.getTagSoll());
                            }
                        }
                        break;
//Arbeitszeit aus Zeitangaben berechnen
                    case Einstellungen.ZUS_IST_PLUS_EFFEKTIV:
                        v = Von[schicht].getInt();
                        b = Bis[schicht].getInt();
                        // An end time at or before the start time is taken as past midnight.
                        // Example: 1320 to 360 becomes 1320 to 1800, which is 480 minutes.
                        if (v >= b) b += Einstellungen.Minuten_TAG;
                        wert = b - v;
                        break;
//Zeit dem Tagessoll gutschreiben
                    case Einstellungen.ZUS_IST_PLUS_PAUSCHAL:
                        // The credit fills up TagSoll beside the worked shift, plus its break if
                        // the break is deducted, and is never negative.
                        if (mWirkung_aS == Einstellungen.ZUS_IST_PLUS_EFFEKTIV) {
                            wert = (Einstellungen.aktJob.getTagSoll() - getSchichtBrutto(andereSchicht));
                            // Wenn in der anderen Schicht Pause berechnet wird, muss diese auch abgezogen werden
                            if ((Zusatz[andereSchicht] == Einstellungen.ARBEITSZEIT || Zusatz[andereSchicht] == Einstellungen.KURZARBEIT) && !Einstellungen.mPreferenzen.getBoolean("opt_pause_bez", false)) {
                                wert += Pause;
                            }
                            if (wert < 0) wert = 0;
                        } else {
// andere Schicht ebenfalls belegt: halben Tag anrechnen
                            if (Zusatz[andereSchicht] != Einstellungen.KEINESCHICHT) {
                                // For an odd TagSoll such as 481, shift 1 is credited 241 and
                                // shift 2 240, so together they give the full day.
                                wert = (Einstellungen.aktJob.getTagSoll() / 2);
                                if (Einstellungen.aktJob.getTagSoll() % 2 > 0 && schicht == SCHICHT_1) {
                                    // bei ungeraden Minuten soll die erste Schicht die Minute zusätzlich bekommen
                                    wert++;
                                }
                            } else {
// andere Schicht nicht belegt: ganzen Tagessoll anrechnen
                                wert = Einstellungen.aktJob.getTagSoll();
                            }
                        }
                        break;
                    //Wenn keine Zeit für die Schicht selbst, dann nix rechnen
// und keine Abwesenheiten anrechnen
                    default:
                        // Empty shifts and codes with any other effect give 0 minutes.
                        wert = 0;
                }
            }
            return wert;
        }

    }
}
