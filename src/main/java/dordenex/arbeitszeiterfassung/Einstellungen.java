/*
 * Holds the app's shared constants: table and column names, preference keys, type codes and flag
 * bits. It also holds static state that the constructor fills. The constructor reads the
 * preferences to choose the decimal separator, number format and currency prefix, then opens the
 * writable database. It then sets today's date to midnight, loads the current job from the stored
 * job id and collects every job id. Other classes read these statics (Einsatzorte.addEinsatzort
 * uses Datenbank, EinstellungenTask uses res and aktJob). Because of this, the constructor must
 * run before them, and each new instance overwrites the previous values.
 */
package dordenex.arbeitszeiterfassung;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Einstellungen {
	
	/**
	 * These values go into the status column; Einsatzorte gives each new location STATUS_AKTIV.
	 */
	public final static int STATUS_INAKTIV =0;
	public final static int STATUS_AKTIV = 1;
	
	/**
	 * The left header modes are consecutive numbers, so exactly one is chosen at a time.
	 */
	public static final int KOPF_LINKS_BEGINN =0;
	public static final int KOPF_LINKS_SALDO_MONAT =1;
	public static final int KOPF_LINKS_SALDO_AKTUELL =2;
	public static final int KOPF_LINKS_WOCHE_AKTUELL =3;

	/**
	 * The right header options are powers of two so that several can be combined with bitwise OR.
	 * For example IST | SOLL | SALDO = 1 + 2 + 16 = 19, and each flag is tested again with &.
	 */
	public static final int KOPF_RECHTS_IST = 1;
	public static final int KOPF_RECHTS_SOLL = 2;
	public static final int KOPF_RECHTS_DIFFERENZ = 4;
	public static final int KOPF_RECHTS_VORMONAT = 8;		
	public static final int KOPF_RECHTS_SALDO = 16;
	public static final int KOPF_RECHTS_SALDO_HEUTE = 32;
	
	/**
	 * Day and shift type codes run from 0 to 15 without gaps; each value is distinct.
	 */
	public static final int KEINESCHICHT = 0;
	public static final int ARBEITSZEIT = 1;
	public static final int SCHULZEIT = 2;
	public static final int RUHETAG = 3;
	public static final int FERIEN = 4;
	public static final int FEIERTAG = 5;
	public static final int KRANK =6;
	public static final int UNFALL = 7;
	public static final int KOMPENSATION = 8;
	
	public static final int MILITÄR = 9;
	public static final int FREISTELLUNG = 10;
	public static final int MUTTERSCHAFT = 11;
	public static final int KARENZZEIT = 12;
	public static final int UNBEZAHLT = 13;
	public static final int ARZTBESUCH = 14;
	public static final int KURZARBEIT = 15;


	public final static int Soll_Woche_rollend = 1;
	public final static int Soll_Woche_5_2 = 2;
	public final static int Soll_Woche_6_1 = 3;
	/**
	 * The monthly flat target has value 0, while the weekly variants use 1 to 3.
	 */
	public final static int Soll_Monat_pauschal = 0;
	
	/**
	 * 60 * 24 = 1440 minutes in a day.
	 */
	public final static int Minuten_TAG = 60*24;
	
	/**
	 * By sign, negative effect codes reduce the target (by days or hours), positive ones add to
	 * the actual time, and 0 has no effect.
	 */
	public final static int ZUS_SOLL_MINUS_TAGE = -1;
	public final static int ZUS_SOLL_MINUS_STUNDEN = -2;
	public final static int ZUS_KEINE_WIRKUNG =0;
	public final static int ZUS_IST_PLUS_EFFEKTIV = 1;
	public final static int ZUS_IST_PLUS_PAUSCHAL = 2;
	
	public static final int VIEW_MONAT = 1;
	public static final int VIEW_TAG = 2;
	public static final int VIEW_LETZTER = 3;
	/**
	 * Several export type codes share values (TYP_LGAV and TYP_PDF are both 1, TYP_CAL and
	 * TYP_MONAT are both 2). A stored value only has meaning together with the group it was
	 * written for.
	 */
	public static final int TYP_CSV =  0;
	public static final int TYP_LGAV = 1;	
	public static final int TYP_PDF =  1;
	public static final int TYP_CAL  = 2;
	public static final int TYP_MONAT =2;
	public static final int TYP_WOCHE =3;
	public static final int TYP_JAHR = 4;
	
	public final static int RESULT_QUIT = 11100111;
	
	/**
	 * Optional feature bits are distinct powers of two from 1 to 256 and combine with OR, e.g.
	 * NOTIZ | EORT = 1 + 8 = 9. They are declared out of order, with 128 before 64.
	 */
	public static final int OPT_WERT_NOTIZ = 1;
	public static final int OPT_WERT_SPESEN = 2;
	public static final int OPT_WERT_STRECKE = 4;
	public static final int OPT_WERT_EORT = 8;
	public static final int OPT_AUTO_RUHETAG = 16;
	public static final int OPT_BEZ_UEBERSTUNDEN = 32;
	public static final int OPT_RESET_SALDO = 128;
	public static final int OPT_AUTO_ARBEITSTAG = 64;
	public static final int OPT_PAUSE_BEZAHLT = 256;

	/**
	 * These are keys for argument bundles passed between screens.
	 */
	public static final String ARG_JAHR ="anzeige_jahr";
	public static final String ARG_MONAT ="anzeige_monat";
	public static final String ARG_TAG = "anzeige_tag";
	public static final String ARG_NEWJOB = "neuer_job";
	public static final String ARG_POSITION = "position";
	
	public final static String ARG_MINUTEN = "minuten";
	public final static String ARG_WIRKUNG = "wirkung";
	
	/**
	 * DB_T_EORT has the same value as Einsatzorte.DB_T_EORT. DB_T_JOB and DB_F_JOB share the
	 * string "arbeitsplatz": one is the job table and the other is the job column in other tables.
	 */
	public final static String DB_T_MONAT = "monat";
	public final static String DB_T_TAG = "tag";
	public final static String DB_T_ZEITZUSATZ = "zeitzusatz";	
	public final static String DB_T_JOB = "arbeitsplatz";
	public final static String DB_T_EORT = "einsatzort";
	
	/**
	 * These are column names. Many equal the preference keys further down (e.g. DB_F_SOLL_H and
	 * KEY_SOLL_H are both "soll_h"), so a value can be moved between a row and the preferences
	 * under the same name.
	 */
	public final static String DB_F_ANZEIGE_ZUKUNFT = "anzeige_zukunft";
	public final static String DB_F_AUSZAHLUNG = "auszahlung_ue";
	public final static String DB_F_BEMERKUNG = "bemerkung";
	public final static String DB_F_BIS_1 = "bis_1";
	public final static String DB_F_BIS_2 = "bis_2";
	public final static String DB_F_BIS_3 = "bis_3";
	public final static String DB_F_DEZIMAL = "anzeige_dezimal";
	public final static String DB_F_EMAIL = "email";	
	public final static String DB_F_EMAIL_TEXT = "mailtext";
	public final static String DB_F_ENDE = "end_datum";	
	public final static String DB_F_EORT_1 = "eort_1";
	public final static String DB_F_EORT_2 = "eort_2";
	public final static String DB_F_EORT_3 = "eort_3";
	public final static String DB_F_FARBE = "farbe";
	public final static String DB_F_ICON = "icon";
	public final static String DB_F_ID = "id";
	public final static String DB_F_JOB = "arbeitsplatz";
	public final static String DB_F_KM_PRIVAT = "km_privat";
	public final static String DB_F_KM_TEXT = "t_km";	
	public final static String DB_F_KOPF_L = "anzeige_l_kopf";
	public final static String DB_F_KOPF_R = "anzeige_r_kopf";
	public final static String DB_F_IST_H = "ist_h";
	public final static String DB_F_JAHR = "jahr";
	public final static String DB_F_KURZ = "kurz";
	public final static String DB_F_MODULE = "module";
	public final static String DB_F_MONAT = "monat";
	public final static String DB_F_MONATSORT = "monat_sort";
	public final static String DB_F_PAUSE = "pause";
	public final static String DB_F_PAUSE_BASIS = "pause_basis";
	public final static String DB_F_NAME = "name";
	public final static String DB_F_SALDO_H = "saldo_h";
	public final static String DB_F_SCHICHTEN ="schicht_zahl";
	public final static String DB_F_T_SCHICHTEN = "teilschicht_zahl";
	public final static String DB_F_SNAME_1 = "schicht_name_1";
	public final static String DB_F_SNAME_2 = "schicht_name_2";
	public final static String DB_F_SNAME_3 = "schicht_name_3";
	public final static String DB_F_SOLL_H = "soll_h";
	public final static String DB_F_SOLL_TYP = "soll_woche";
	public final static String DB_F_SPESEN = "spesen";
	public final static String DB_F_SPESEN_TEXT = "t_spesen";
	public final static String DB_F_SPRACHE = "sprache";
	public final static String DB_F_START = "start_datum";
	public final static String DB_F_STARTSALDO = "startsaldo";
	public final static String DB_F_STATUS = "status";
	public final static String DB_F_TAG = "tag";
	public final static String DB_F_USER = "user";
	public final static String DB_F_VERSION = "version";
	public final static String DB_F_VIEW = "view";
	public final static String DB_F_VON_1 = "von_1";
	public final static String DB_F_VON_2 = "von_2";
	public final static String DB_F_VON_3 = "von_3";
	public final static String DB_F_WIRKUNG = "wirkung";
	public final static String DB_F_W_KUERZEL = "w_kurz";
	public final static String DB_F_W_TRENNER = "w_trenner";
	public final static String DB_F_ZUSATZ = "zusatz";	
	public final static String DB_F_ZUSATZ_1 = "zusatz_1";
	public final static String DB_F_ZUSATZ_2 = "zusatz_2";
	public final static String DB_F_ZUSATZ_3 = "zusatz_3";

	/**
	 * This is the settings table name, followed by SharedPreferences keys used with mPreferenzen.
	 */
	public final static String DB_T_SETTINGS = "einstellungen";
	public static final String KEY_VERSION = "version";
	public static final String KEY_JOBID = "jobid";
	public static final String KEY_BIS1 = "bis_1";
	public static final String KEY_BIS2 = "bis_2";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_EMAIL_TEXT = "mailtext";
	public static final String KEY_ENDE = "end_datum";
	public static final String KEY_IS_ENDE = "is_ende";
	public static final String KEY_JOBFARBE ="farbe";
	public static final String KEY_JOBNAME = "name";
	public static final String KEY_KM_TEXT = "t_km";
	public static final String KEY_KOPF_LINKS ="anzeige_l_kopf";
	public static final String KEY_KOPF_RECHTS = "anzeige_r_kopf";
	public static final String KEY_KOPF_RECHTS_DIFFERENZ = "anzeige_r_dif";
	public static final String KEY_KOPF_RECHTS_IST = "anzeige_r_ist";
	public static final String KEY_KOPF_RECHTS_SALDO = "anzeige_r_saldo";
	public static final String KEY_KOPF_RECHTS_SOLL = "anzeige_r_soll";
	public static final String KEY_KOPF_RECHTS_S_HEUTE = "anzeige_r_s_heute";
	public static final String KEY_KOPF_RECHTS_VORMONAT = "anzeige_r_vm";	
	public static final String KEY_ANZEIGE_BIS_HEUTE = "anzeige_bis_heute";
	public static final String KEY_ANZEIGE_DATUM = "anzeige_datum";
	public static final String KEY_ANZEIGE_DEZIMAL = "anzeige_dezimal";
	public static final String KEY_ANZEIGE_NEUE_APP ="neue_app";
	public static final String KEY_ANZEIGE_LETZTER = "anzeige_aktuell";
	public static final String KEY_ANZEIGE_VIEW = "anzeige_view";
	public static final String KEY_ANZEIGE_ZUKUNFT = "anzeige_zukunft";
	public static final String KEY_ANZEIGE_W_TRENNER = "w_trenner";
	public static final String KEY_ANZEIGE_W_KUERZEL = "w_kurz";
	public static final String KEY_ANZEIGE_MONATSORT = "monat_sort";
	public static final String KEY_OPTIONAL_AUTO_AT = "opt_auto_at";
	public static final String KEY_OPTIONAL_AUTO_WE = "opt_auto_we";
	public static final String KEY_OPTIONAL_DIFF_TAG = "opt_tagdiff";
	public static final String KEY_OPTIONAL_SPESEN = "opt_spesen";
	public static final String KEY_OPTIONAL_STRECKE = "opt_strecke";
	public static final String KEY_OPTIONAL_NOTIZ = "opt_notiz";
	public static final String KEY_OPTIONAL_EORT = "opt_eort";
	public static final String KEY_OPTIONAL_UEBERSTUNDEN ="opt_ueber";
	public static final String KEY_OPTIONAL_RESET_SALDO = "opt_reset_saldo";
	public static final String KEY_OPTIONAL_PAUSE_BEZAHLT = "opt_pause_bez";
	public static final String KEY_OPT_SPRACHE = "sprache";
	public static final String KEY_RUNDEN = "runden";
	public static final String KEY_RESET_MONATE ="reset_m";
	public final static String KEY_SOLL_TYP = "soll_woche";
	public final static String KEY_VON1 = "von_1";
	public final static String KEY_VON2 = "von_2";
	
	public static final String KEY_SNAME_1 = "schicht_name_1";
	public static final String KEY_SNAME_2 = "schicht_name_2";	
	public static final String KEY_STARTSALDO = "startsaldo";
	public final static String KEY_SOLL_H = "soll_h";
	public final static String KEY_SOLL_TAGZAHL = "soll_tagzahl";
	public final static String KEY_SPESEN_TEXT = "t_spesen";
	public final static String KEY_START = "start_datum";
	public static final String KEY_USERNAME ="user";
	public static final String KEY_START_MILLI = "start_milli";
	public static final String KEY_PAUSE = "pause";
	public static final String KEY_PAUSEBASIS = "pause_basis";
	public static final String KEY_PAUSEPROGRESS = "pause_progress";
	
	/**
	 * These preference keys each hold the effect setting of one absence type, using the ZUS_ codes
	 * above.
	 */
	public static final String KEY_WIRKUNG_KRANK = "wirkung_krank";
	public static final String KEY_WIRKUNG_KOMPENSATION = "wirkung_kompensation";  		
	public static final String KEY_WIRKUNG_FERIEN = "wirkung_ferien";
	public static final String KEY_WIRKUNG_SCHULZEIT = "wirkung_schule";
	public static final String KEY_WIRKUNG_KURZARBEIT = "wirkung_kurzarbeit";
	public static final String KEY_WIRKUNG_ARZT = "wirkung_arztbesuch";
	public static final String KEY_WIRKUNG_KARENZZEIT = "wirkung_karenz";
	public static final String KEY_WIRKUNG_UNBEZAHLT = "wirkung_unbezahlt";
	public static final String KEY_WIRKUNG_MUTTERSCHAFT = "wirkung_mutterschaft";
	public static final String KEY_WIRKUNG_FREISTELLUNG = "wirkung_freistellung";
	public static final String KEY_WIRKUNG_UNFALL = "wirkung_unfall";
	public static final String KEY_WIRKUNG_MILITÄR= "wirkung_militaer";
	public static final String KEY_WIRKUNG_FEIERTAG= "wirkung_feiertag";	


	/**
	 * The single writable handle, opened by the constructor and shared by classes such as
	 * Einsatzorte; it is null until an instance exists.
	 */
	public static SQLiteDatabase Datenbank;	

	public final static String KEY_EXPORT_DETAIL_TAGE = "ex_tage";
	public final static String KEY_EXPORT_DETAIL_EORT = "ex_eort";
	public final static String KEY_EXPORT_DETAIL_NOTIZ = "ex_notiz";
	public final static String KEY_EXPORT_DETAIL_UNTERSCHRift = "ex_unterschrift";
	public final static String KEY_EXPORT_DETAIL_VISUM = "ex_visum";

	public final static String KEY_EXPORT_DETAIL_STUNDEN = "ex_stunden";
	public final static String KEY_EXPORT_DETAIL_SOLL = "ex_soll";
	public final static String KEY_EXPORT_DETAIL_STRECKE = "ex_strecke";
	public final static String KEY_EXPORT_DETAIL_SPESEN = "ex_spesen";
	public final static String KEY_EXPORT_DETAIL_QRTAGE = "ex_qrtage";
	public final static String KEY_EXPORT_DETAIL_QRSALDO = "ex_qrsaldo";;
	
	public final static String KEY_EXPORT_CSV_TRENNER = "ex_csvtrenner";	
	

    public static int RECHTE_ANFORDERUNG = 666;
    /**
     * This is a raw List; the constructor replaces it with a new list of Long job ids.
     */
    public static List jobList;
    public static DateFormat datumsformat;
    public static DateFormat zeitformat;
	public static NumberFormat zahlenformat;	
    public static String tTrenner;       // std Time Separator
    public static String dTrenner;     // DezimalTrenner: US "." D "," CH "."
    public static String sWaehrung;     // Waehrungskuerzel
    /**
     * The date is set once when the class loads; the constructor resets it to midnight of the
     * current day.
     */
    public static Calendar aktDatum = Calendar.getInstance();
    public static SharedPreferences mPreferenzen;
    public static Resources res;
    public static Arbeitsplatz aktJob;    
    public static String backupVerzeichnis = "/Datenbank_Backup/";





    /**
     * The order of steps matters. The formats are built from the preferences first, and the
     * database must be open before the Arbeitsplatz constructor receives it.
     */
    public Einstellungen(Context mContext) {
        
        mPreferenzen = PreferenceManager.getDefaultSharedPreferences(mContext);
        res = mContext.getResources();
        zeitformat = android.text.format.DateFormat.getTimeFormat(mContext.getApplicationContext());
        datumsformat = android.text.format.DateFormat.getDateFormat(mContext.getApplicationContext());
        //Trenner und Kuerzel lesen 
        try {
        	// The empty default means "nothing stored", which selects the locale-based branch
        	// below.
        	dTrenner = mPreferenzen.getString(KEY_ANZEIGE_W_TRENNER , "");
        	if(dTrenner.length()!=0) {
        		Locale dSprache;
        		// Only "," selects German (Germany) formatting; any other non-empty value, e.g.
        		// ".", selects German (Switzerland). In this branch dTrenner keeps the stored
        		// string.
        		if(dTrenner.equals(","))dSprache= new Locale("de","DE");
        		else dSprache= new Locale("de","CH");
        		
        		zahlenformat =  NumberFormat.getInstance(dSprache);
        		// Setting the minimum and maximum fraction digits to 2 makes 7.5 always print as
        		// two decimals, e.g. "7,50" under de-DE.
        		zahlenformat.setMaximumFractionDigits(2);
        		zahlenformat.setMinimumFractionDigits(2);            	
        	} else {
        		zahlenformat =  NumberFormat.getInstance();
        		zahlenformat.setMaximumFractionDigits(2);
        		zahlenformat.setMinimumFractionDigits(2);
				// Formatting 0 gives e.g. "0.00" or "0,00". Removing every '0' leaves just the
				// locale's decimal separator, "." or ",".
				dTrenner = zahlenformat.format(0).replaceAll( "[0]", "");
        	}        	
        } catch (NullPointerException e) {
    		// The NullPointerException path builds the same default formatter and separator as the
    		// empty-preference branch.
    		zahlenformat =  NumberFormat.getInstance();
    		zahlenformat.setMaximumFractionDigits(2);
    		zahlenformat.setMinimumFractionDigits(2);
    		dTrenner = zahlenformat.format(0).replaceAll( "[0]", "");
        }
        
        try {
        	sWaehrung = mPreferenzen.getString(KEY_ANZEIGE_W_KUERZEL , "");
        	// A stored currency symbol gets a trailing space. Otherwise the ISO code of the
        	// default number format's currency is used, e.g. "EUR ".
        	if(sWaehrung.length()!=0) sWaehrung = sWaehrung + " ";
        	else sWaehrung = NumberFormat.getInstance().getCurrency().getCurrencyCode()+ " ";
        	        	
        } catch (NullPointerException e) { 	
        	sWaehrung = NumberFormat.getInstance().getCurrency().getCurrencyCode()+ " ";
        }        
        
        // The time separator is fixed to ":" whatever the locale.
        tTrenner = ":";
        
            //Datenbankconnect
        
        SQLiteOpenHelper arbeitszeitDB = new datenbank(mContext);                           
        
        // getWritableDatabase opens the database, creating or upgrading it through the helper if
        // needed, before anything below queries it.
        Datenbank = arbeitszeitDB.getWritableDatabase();  
        
        // Truncates the date to the start of today, e.g. 14:37:12.500 becomes 00:00:00.000 on the
        // same day.
        aktDatum.setTime(new Date());
        aktDatum.set(Calendar.HOUR_OF_DAY,0);
        aktDatum.set(Calendar.MINUTE,0); 
        aktDatum.set(Calendar.SECOND,0);
        aktDatum.set(Calendar.MILLISECOND,0);
        
        // The stored job id falls back to 0 when none has been saved.
        aktJob = new  Arbeitsplatz(Datenbank,mPreferenzen.getLong(Einstellungen.KEY_JOBID, 0));
        jobList = new LinkedList<Long>();
        StringBuilder sql =  new StringBuilder(64);
		// There is no order clause, so the ids arrive in whatever order SQLite returns them.
		sql.append("select ").append(DB_F_ID);
		sql.append(" from ").append(DB_T_JOB);
		Cursor result = Datenbank.rawQuery(sql.toString(), null);	
		
		// An empty job table leaves jobList empty; the cursor is closed in both cases.
		if(result.getCount()>0) {
			result.moveToFirst();
			do{
				jobList.add(result.getLong(result.getColumnIndex(DB_F_ID)));
			} while(result.moveToNext());
		}
		result.close();

    }

}
