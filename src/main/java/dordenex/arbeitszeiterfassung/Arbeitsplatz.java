/*
 * Loads one workplace record from the arbeitsplatz table, together with its zeitzusatz rows, into
 * fields, and lets callers read and change them by column name. Changes are written back with
 * schreibeJob and schreibeZusatz, and delete removes the record and its dependent rows. Some
 * changes recompute Arbeitsmonat records from the start month forward: target hours, hours model,
 * start balance, start date, months ahead and zusatz effects. The class reads shared static state
 * from Einstellungen (res, mPreferenzen, aktDatum, Datenbank, datumsformat), so that must be ready
 * before construction. After every load or creation, the zusatz effects are copied into
 * SharedPreferences under wirkung_* keys.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class Arbeitsplatz {
	/**
	 * Each DB_F_* constant is a column name in the arbeitsplatz table and also the key that set,
	 * getInt and getString accept. Renaming one changes both the stored column and the key callers
	 * must pass.
	 */
	private final String DB_F_ID = "id";
	private final String DB_T_JOB = "arbeitsplatz";
	protected final String DB_F_NAME = "name";
	protected final String DB_F_EMAIL = "email";
	protected final String DB_F_EMAIL_TEXT = "mailtext";
	protected final String DB_F_START = "start_datum";
	protected final String DB_F_ENDE = "end_datum";
	protected final String DB_F_VON_1 = "von_1";
	protected final String DB_F_VON_2 = "von_2";
	protected final String DB_F_BIS_1 = "bis_1";
	protected final String DB_F_BIS_2 = "bis_2";
	protected final String DB_F_PAUSE = "pause";
	protected final String DB_F_PAUSE_BASIS = "pause_basis";
	protected final String DB_F_RUNDEN = "runden";
	protected final String DB_F_SOLL_H = "soll_h";
	protected final String DB_F_STARTSALDO = "startsaldo";
	protected final String DB_F_FARBE = "farbe";
	protected final String DB_F_SOLL_TYP = "soll_woche";
	protected final String DB_F_VON_3 = "von_3";
	protected final String DB_F_BIS_3 = "bis_3";
	protected final String DB_F_EORT_1 = "eort_1";
	protected final String DB_F_EORT_2 = "eort_2";
	protected final String DB_F_EORT_3 = "eort_3";
	protected final String DB_F_SNAME_1 = "schicht_name_1";
	protected final String DB_F_SNAME_2 = "schicht_name_2";
	protected final String DB_F_SNAME_3 = "schicht_name_3";
	protected final String DB_F_T_SCHICHTEN = "teilschicht_zahl";
	protected final String DB_F_SCHICHTEN = "schicht_zahl";
	protected final String DB_F_MODULE = "module";
	protected final String DB_F_SPESEN_TEXT = "t_spesen";
	protected final String DB_F_KM_TEXT = "t_km";
	protected final String DB_F_ANZEIGE_ZUKUNFT = "anzeige_zukunft";

	
	/**
	 * -1 means no database row exists yet. schreibeJob inserts whenever Id is 0 or below and
	 * stores the returned row id here.
	 */
	private long Id = -1;
	private String Name = "Sturzflug AG";
	private String Email = "hugo.habicht@nest.wald";
	/**
	 * Field initializers like this one read Einstellungen.res and Einstellungen.mPreferenzen
	 * during construction, so both must be set first. If the "user" preference is missing, a
	 * single space is appended instead.
	 */
	private String Emailtext = Einstellungen.res.getString(R.string.mailtext) + " " + Einstellungen.mPreferenzen.getString("user", " ");
	private Date StartDatum;
	private Date EndDatum;
	/**
	 * The class keeps this rule: when isEnde is false, EndDatum holds the same time as StartDatum.
	 * leseJob derives isEnde purely from EndDatum being after StartDatum.
	 */
	private Boolean isEnde = false;
	/**
	 * A negative value makes isAnzeigeZukunft false and getMonate_Zukunft return 0. The raw value
	 * is still added to aktDatum's month when choosing the last month to recompute.
	 */
	private int Monate_Zukunft = 0;
	/**
	 * Slot index 0..2 pairs Von[i] with Bis[i]. leseJob overwrites slot 2 only when the von_3
	 * column is not null, otherwise these defaults stay.
	 */
	private Uhrzeit[] Von = {new Uhrzeit(570),new Uhrzeit(1020),new Uhrzeit(1260)};
	private Uhrzeit[] Bis = {new Uhrzeit(840),new Uhrzeit(1320),new Uhrzeit(60)};
	private int Pause = 60;
	private int Pause_Basis = 15;
	private int Runden = 1;
	private int Sollstunden = (42*60) + 30; //pro woche...
	private int Startsaldo = 0;
	private int Stunden_typ = Einstellungen.Soll_Woche_rollend;
	private int[] Einsatzort = {0,0,0};
	private int Module = 0x00000021;
	/**
	 * These builders are changed in place with replace, so the same three objects live as long as
	 * this instance.
	 */
	private StringBuilder[] Schichtname = {new StringBuilder(Einstellungen.res.getString(R.string.schicht1)),
										   new StringBuilder(Einstellungen.res.getString(R.string.schicht2)),
										   new StringBuilder(Einstellungen.res.getString(R.string.schicht3))};
	private String SpesenText = Einstellungen.res.getString(R.string.titel_spesen); 
	private String KmText = Einstellungen.res.getString(R.string.titel_km_privat); 
	private int Teilschichten = 2;
	private int Schichten = 0;
	/**
	 * There are sixteen slots, one per zusatz index 0..15. Indices 2 and 4..15 are also
	 * addressed by name below.
	 */
	private long[] Zusatz_ID = new long[16];
	/**
	 * neuerJob and leseJob can replace these four arrays with resource arrays, whose lengths then
	 * follow the resources. schreibeZusatz loops over Zusatz_Wirkung.length, while Zusatz_ID
	 * always keeps its 16 slots.
	 */
	private String[] Zusatz_Name = new String[16];
	private String[] Zusatz_Kurz = new String[16];
	private int[] Zusatz_Wirkung = new int[16];
	private int[] Zusatz_iconID = new int[16];

        /**
         * Every insert, update and delete in this class goes through this connection, which the
         * caller supplies.
         */
        private final SQLiteDatabase sqlVerbindung;


	private int Farbe;

	/**
	 * The id decides the path. Above 0 loads that row. Exactly 0 loads the first row the table
	 * returns, or creates a job if the table is empty. Below 0 always creates and inserts a new
	 * job.
	 */
	protected Arbeitsplatz(SQLiteDatabase db, long id) {
		sqlVerbindung = db;
		// Farbe has no field initializer, so it gets the default header color here before any
		// load. leseJob may then replace it.
		Farbe = Einstellungen.res.getColor(R.color.kopzeile_0);
		if(id > 0) {
			Id = id;
			leseJob();
		}
		else if (id == 0) { // neues DB -> lese bei vorhandenem Job den ersten
			StringBuilder sql = new StringBuilder(64);
			sql.append("select ");
			sql.append(DB_F_ID);
			sql.append(" from ");
			sql.append(DB_T_JOB);
			// There is no ORDER BY, so the chosen job is whichever row SQLite returns first.
			sql.append(" LIMIT 1 "); 
			Cursor result = sqlVerbindung.rawQuery(sql.toString(),null);
			if(result.getCount() > 0) {
				result.moveToFirst();
				Id = result.getLong(result.getColumnIndex(DB_F_ID));
				leseJob();
			}
			else {
				// Resetting Id to -1 makes schreibeJob, called from neuerJob, insert a new row
				// instead of updating one.
				Id = -1;
				neuerJob();
			}
			result.close();	
		}
		else {
			Id = -1;
			neuerJob();
		}	
	}
	/**
	 * Creates a job starting on day 1 of aktDatum's month, with no end date. It writes the job row
	 * first, then the default zusatz rows from resources. Calendar.set with six fields leaves
	 * MILLISECOND as getInstance set it, so the stored start may carry sub-second milliseconds.
	 */
	private void neuerJob() {
		Calendar cal = Calendar.getInstance();
		cal.set(Einstellungen.aktDatum.get(Calendar.YEAR), Einstellungen.aktDatum.get(Calendar.MONTH), 1, 0, 0, 0);
		StartDatum = new Date(cal.getTimeInMillis());
		EndDatum = new Date(StartDatum.getTime());
		isEnde = false;
		// This must run before schreibeZusatz, because the zeitzusatz rows store Id, which only
		// holds the new row id after this insert.
		schreibeJob();
		Zusatz_Name = Einstellungen.res.getStringArray(R.array.zusatz_name);
		Zusatz_Kurz = Einstellungen.res.getStringArray(R.array.zusatz_kurz);
		Zusatz_Wirkung = Einstellungen.res.getIntArray(R.array.zusatz_wirkung);
		String[] Zusatz_Icon = Einstellungen.res.getStringArray(R.array.zusatz_icon);
		// Each index i reads Zusatz_Icon[i] and writes Zusatz_ID[i]. So zusatz_icon must be at
		// least as long as zusatz_wirkung, and zusatz_wirkung must have at most 16 entries.
		for (int i = 0;i < Zusatz_Wirkung.length; i++) {
				Zusatz_ID[i] = -1;
				// Resources.getIdentifier returns 0 when no drawable has that name. schreibeZusatz
				// then stores the literal text "null" as the icon.
				Zusatz_iconID[i] = Einstellungen.res.getIdentifier(Zusatz_Icon[i], "drawable", "dordenex.arbeitszeiterfassung");
		}
		schreibeZusatz();
		// Copies each effect into preferences as a decimal string, keyed by a fixed name per
		// zusatz. apply writes them asynchronously.
		SharedPreferences.Editor editor = Einstellungen.mPreferenzen.edit();
		editor.putString("wirkung_schule",String.valueOf(Zusatz_Wirkung[Einstellungen.SCHULZEIT]));
		editor.putString("wirkung_ferien",String.valueOf(Zusatz_Wirkung[Einstellungen.FERIEN]));
		editor.putString("wirkung_feiertag",String.valueOf(Zusatz_Wirkung[Einstellungen.FEIERTAG]));
		editor.putString("wirkung_krank",String.valueOf(Zusatz_Wirkung[Einstellungen.KRANK]));
		editor.putString("wirkung_arztbesuch",String.valueOf(Zusatz_Wirkung[Einstellungen.ARZTBESUCH]));
		editor.putString("wirkung_unfall",String.valueOf(Zusatz_Wirkung[Einstellungen.UNFALL]));
		editor.putString("wirkung_kompensation",String.valueOf(Zusatz_Wirkung[Einstellungen.KOMPENSATION]));
		editor.putString("wirkung_militaer",String.valueOf(Zusatz_Wirkung[Einstellungen.MILITÄR]));
		editor.putString("wirkung_freistellung",String.valueOf(Zusatz_Wirkung[Einstellungen.FREISTELLUNG]));
		editor.putString("wirkung_mutterschaft",String.valueOf(Zusatz_Wirkung[Einstellungen.MUTTERSCHAFT]));
		editor.putString("wirkung_karenz",String.valueOf(Zusatz_Wirkung[Einstellungen.KARENZZEIT]));
		editor.putString("wirkung_unbezahlt", String.valueOf(Zusatz_Wirkung[Einstellungen.UNBEZAHLT]));
		editor.putString("wirkung_kurzarbeit", String.valueOf(Zusatz_Wirkung[Einstellungen.KURZARBEIT]));
		editor.apply();
	}
	/**
	 * Reads the row for Id into the fields, then reads its zeitzusatz rows into the zusatz arrays.
	 * If the row is missing, it falls back to neuerJob, which gives this object a new Id.
	 */
	protected void leseJob() {
		StringBuilder sql = new StringBuilder(64);
		//Lese die Jobdaten:
		sql.append("select * from ");
		sql.append(DB_T_JOB);
		sql.append(" where ");
		sql.append(DB_F_ID);
		sql.append(" = ");
		sql.append(Id);
		sql.append(" LIMIT 1 ");

		Cursor result = sqlVerbindung.rawQuery(sql.toString(),null);
		if(result.getCount() > 0) {
			result.moveToFirst();
			Name = result.getString(result.getColumnIndex(DB_F_NAME));
			Email = result.getString(result.getColumnIndex(DB_F_EMAIL));
			Emailtext = result.getString(result.getColumnIndex(DB_F_EMAIL_TEXT));
			StartDatum = new Date(result.getLong(result.getColumnIndex(DB_F_START)));
			EndDatum = new Date(result.getLong(result.getColumnIndex(DB_F_ENDE)));
			// Dates are cut down to a multiple of 100000 ms, so sub-100-second differences vanish
			// before any after or before comparison. For example, 1234567 becomes 1200000.
			StartDatum.setTime(StartDatum.getTime()/100000L*100000L);
			EndDatum.setTime(EndDatum.getTime()/100000L*100000L);
			isEnde = EndDatum.after(StartDatum);
			Monate_Zukunft = result.getInt(result.getColumnIndex(DB_F_ANZEIGE_ZUKUNFT));
			Pause = result.getInt(result.getColumnIndex(DB_F_PAUSE));
			Pause_Basis = result.getInt(result.getColumnIndex(DB_F_PAUSE_BASIS));
			Sollstunden = result.getInt(result.getColumnIndex(DB_F_SOLL_H));
			Startsaldo = result.getInt(result.getColumnIndex(DB_F_STARTSALDO));
			Von[0].set(result.getInt(result.getColumnIndex(DB_F_VON_1)));
			Bis[0].set(result.getInt(result.getColumnIndex(DB_F_BIS_1)));
			Von[1].set(result.getInt(result.getColumnIndex(DB_F_VON_2)));
			Bis[1].set(result.getInt(result.getColumnIndex(DB_F_BIS_2)));
			// Rows with von_3 null keep the defaults for slot 2, Teilschichten, Schichten and
			// Module. All five are read only when von_3 is present.
			if(!result.isNull(result.getColumnIndex(DB_F_VON_3))){
				Von[2].set(result.getInt(result.getColumnIndex(DB_F_VON_3)));
				Bis[2].set(result.getInt(result.getColumnIndex(DB_F_BIS_3)));
				Teilschichten = result.getInt(result.getColumnIndex(DB_F_T_SCHICHTEN));
				Schichten = result.getInt(result.getColumnIndex(DB_F_SCHICHTEN));
				Module = result.getInt(result.getColumnIndex(DB_F_MODULE));
			}
			Runden = result.getInt(result.getColumnIndex(DB_F_RUNDEN));
			Stunden_typ = result.getInt(result.getColumnIndex(DB_F_SOLL_TYP));
			// A null location column leaves the previous value, 0 by default, in place.
			if(!result.isNull(result.getColumnIndex(DB_F_EORT_1)))
				Einsatzort[0] = result.getInt(result.getColumnIndex(DB_F_EORT_1));
			if(!result.isNull(result.getColumnIndex(DB_F_EORT_2)))
				Einsatzort[1] = result.getInt(result.getColumnIndex(DB_F_EORT_2));
			if(!result.isNull(result.getColumnIndex(DB_F_EORT_3)))
				Einsatzort[2] = result.getInt(result.getColumnIndex(DB_F_EORT_3));
			if(!result.isNull(result.getColumnIndex(DB_F_SNAME_1)))				
				Schichtname[0].replace(0, Schichtname[0].length(),result.getString(result.getColumnIndex(DB_F_SNAME_1)));
			if(!result.isNull(result.getColumnIndex(DB_F_SNAME_2)))				
				Schichtname[1].replace(0, Schichtname[1].length(),result.getString(result.getColumnIndex(DB_F_SNAME_2)));
			if(!result.isNull(result.getColumnIndex(DB_F_SNAME_3)))				
				Schichtname[2].replace(0, Schichtname[2].length(),result.getString(result.getColumnIndex(DB_F_SNAME_3)));
			try {
				// getColumnIndexOrThrow throws IllegalArgumentException when the farbe column is
				// absent. That case and a stored value from 0 to 9 (unset) both fall back to the default
				// header color.
				Farbe = result.getInt(result.getColumnIndexOrThrow(DB_F_FARBE));
				if (Farbe >= 0 && Farbe < 10)
					Farbe = Einstellungen.res.getColor(R.color.kopzeile_0);
			}
			catch (IllegalArgumentException e) {
				Farbe = Einstellungen.res.getColor(R.color.kopzeile_0);
			}
			SpesenText = result.getString(result.getColumnIndex(DB_F_SPESEN_TEXT));
			KmText = result.getString(result.getColumnIndex(DB_F_KM_TEXT));
			result.close();
			//Lese die Zusatzdaten:
			sql.delete(0,sql.length());
			sql.append("select * from ");
			sql.append("zeitzusatz");
			sql.append(" where ");
			sql.append("arbeitsplatz");
			sql.append("=");
			sql.append(Id);
			// The zusatz column value is used directly as the array index in the loop below, so it
			// must lie within the array bounds.
			sql.append(" ORDER BY ");
			sql.append("zusatz");

			result = Einstellungen.Datenbank.rawQuery(sql.toString(),null);
			if(result.getCount() > 0) {
				result.moveToFirst();
				do {
					int i = result.getInt(result.getColumnIndex("zusatz"));
					Zusatz_ID[i] = result.getInt(result.getColumnIndex("id"));
					Zusatz_Name[i] = result.getString(result.getColumnIndex("name"));
					Zusatz_Kurz[i] = result.getString(result.getColumnIndex("kurz"));
					Zusatz_Wirkung[i] = result.getInt(result.getColumnIndex("wirkung"));
					Zusatz_iconID[i] = Einstellungen.res.getIdentifier(result.getString(result.getColumnIndex("icon")), "drawable", "dordenex.arbeitszeiterfassung");
				} while(result.moveToNext());
				// A slot that got no row keeps an ID of 0 from the long array's default, which
				// fails this check. It is filled with resource defaults and written.
				// schreibeZusatz then inserts only the slots whose ID is 0 or below and updates
				// the others.
				if (Zusatz_ID[Einstellungen.ARZTBESUCH] <= 0) {
					Zusatz_ID[Einstellungen.ARZTBESUCH] = -1;
					Zusatz_Name[Einstellungen.ARZTBESUCH] = Einstellungen.res.getString(R.string.arztbesuch);
					Zusatz_Kurz[Einstellungen.ARZTBESUCH] = Einstellungen.res.getString(R.string.k_arztbesuch);
					Zusatz_Wirkung[Einstellungen.ARZTBESUCH] = Einstellungen.ZUS_SOLL_MINUS_STUNDEN;
					Zusatz_iconID[Einstellungen.ARZTBESUCH] = Einstellungen.res.getIdentifier("krank", "drawable", "dordenex.arbeitszeiterfassung");
					schreibeZusatz();
				}
				if (Zusatz_ID[Einstellungen.KURZARBEIT] <= 0) {
					Zusatz_ID[Einstellungen.KURZARBEIT] = -1;
					Zusatz_Name[Einstellungen.KURZARBEIT] = Einstellungen.res.getString(R.string.kurzarbeit);
					Zusatz_Kurz[Einstellungen.KURZARBEIT] = Einstellungen.res.getString(R.string.k_kurzarbeit);
					Zusatz_Wirkung[Einstellungen.KURZARBEIT] = Einstellungen.ZUS_IST_PLUS_EFFEKTIV;
					Zusatz_iconID[Einstellungen.KURZARBEIT] = Einstellungen.res.getIdentifier("arbeit", "drawable", "dordenex.arbeitszeiterfassung");
					schreibeZusatz();
				}
			}
			else {
				// The job has no zusatz rows, so every slot gets resource defaults with ID -1.
				// schreibeZusatz then inserts them all.
				Zusatz_Name = Einstellungen.res.getStringArray(R.array.zusatz_name);
				Zusatz_Kurz = Einstellungen.res.getStringArray(R.array.zusatz_kurz);
				Zusatz_Wirkung = Einstellungen.res.getIntArray(R.array.zusatz_wirkung);
				String[] Zusatz_Icon = Einstellungen.res.getStringArray(R.array.zusatz_icon);
				for (int i = 0;i < Zusatz_Wirkung.length; i++) {
						Zusatz_ID[i] = -1;
						Zusatz_iconID[i] = Einstellungen.res.getIdentifier(Zusatz_Icon[i], "drawable", "dordenex.arbeitszeiterfassung");
				}
				schreibeZusatz();
			}
			result.close();
			// Runs for both zusatz branches, so the wirkung_* preferences always match the loaded
			// job.
			SharedPreferences.Editor editor = Einstellungen.mPreferenzen.edit();
			editor.putString("wirkung_schule",String.valueOf(Zusatz_Wirkung[Einstellungen.SCHULZEIT]));
			editor.putString("wirkung_ferien",String.valueOf(Zusatz_Wirkung[Einstellungen.FERIEN]));
			editor.putString("wirkung_feiertag",String.valueOf(Zusatz_Wirkung[Einstellungen.FEIERTAG]));
			editor.putString("wirkung_krank",String.valueOf(Zusatz_Wirkung[Einstellungen.KRANK]));
			editor.putString("wirkung_arztbesuch",String.valueOf(Zusatz_Wirkung[Einstellungen.ARZTBESUCH]));
			editor.putString("wirkung_unfall",String.valueOf(Zusatz_Wirkung[Einstellungen.UNFALL]));
			editor.putString("wirkung_kompensation",String.valueOf(Zusatz_Wirkung[Einstellungen.KOMPENSATION]));
			editor.putString("wirkung_militaer",String.valueOf(Zusatz_Wirkung[Einstellungen.MILITÄR]));
			editor.putString("wirkung_freistellung",String.valueOf(Zusatz_Wirkung[Einstellungen.FREISTELLUNG]));
			editor.putString("wirkung_mutterschaft",String.valueOf(Zusatz_Wirkung[Einstellungen.MUTTERSCHAFT]));
			editor.putString("wirkung_karenz",String.valueOf(Zusatz_Wirkung[Einstellungen.KARENZZEIT]));
			editor.putString("wirkung_unbezahlt", String.valueOf(Zusatz_Wirkung[Einstellungen.UNBEZAHLT]));
			editor.putString("wirkung_kurzarbeit", String.valueOf(Zusatz_Wirkung[Einstellungen.KURZARBEIT]));
			editor.apply();
		}
		else {
			// The row for Id does not exist, so a new job is created and inserted instead.
			result.close();
			Id = -1;
			neuerJob();
		}
	}
	/**
	 * Stores the fields from getAll. getAll has no id column, so an insert lets SQLite assign the
	 * key. SQLiteDatabase.insert returns -1 on failure, in which case Id stays at or below 0 and
	 * the next call inserts again.
	 */
	protected void schreibeJob() {
		ContentValues werte = getAll();
		if(Id <= 0) {
			Id = sqlVerbindung.insert(DB_T_JOB, null, werte);
		}
		else {
			// Updates only the row whose id equals Id. The values are bound as arguments, not
			// concatenated into the SQL.
			sqlVerbindung.update(DB_T_JOB, werte, DB_F_ID + "=?", new String[] {Long.toString(Id)});				
		}
	}
	/**
	 * Writes one zeitzusatz row per slot, tying each to Id and storing its index as the zusatz
	 * column. New slots are inserted and get their row id back in Zusatz_ID; existing ones are
	 * updated by that id.
	 */
	protected void schreibeZusatz() {
		ContentValues werte = new ContentValues();
		for(int i = 0;i < Zusatz_Wirkung.length;i++) {				
			werte.put("arbeitsplatz",Id);
			werte.put("zusatz",i);
			werte.put("name",Zusatz_Name[i]);
			werte.put("kurz",Zusatz_Kurz[i]);
			werte.put("wirkung", Zusatz_Wirkung[i]);
			if(Zusatz_iconID[i] > 0) {
				// The icon is stored by its resource name, and leseJob turns it back into an id
				// with getIdentifier.
				werte.put("icon", Einstellungen.res.getResourceName(Zusatz_iconID[i]));				
			}
			else {
				werte.put("icon", "null");																	
			}
			if(Zusatz_ID[i] <= 0) {
				Zusatz_ID[i] = sqlVerbindung.insert("zeitzusatz", null, werte);
			}
			else {
				sqlVerbindung.update("zeitzusatz", werte,"id=?",new String[] {Long.toString(Zusatz_ID[i])});
			}
			// Clearing the values lets the next slot start with an empty set.
			werte.clear();
		}
	}	
	/**
	 * Removes the job row, then the tag rows of each of its monat rows, then the monat, zeitzusatz
	 * and einsatzort rows of the job. The fields and Id of this object are left unchanged.
	 */
	protected void delete() {
		sqlVerbindung.delete(DB_T_JOB,"id=?",new String[] {Long.toString(Id)});
		StringBuilder sql = new StringBuilder(128);
		//lösche die Monate und deren Tage:
		sql.append("select ");
		sql.append("id");
		sql.append(" from ");
		sql.append("monat");
		sql.append(" where ");
		sql.append("arbeitsplatz");
		sql.append("=");
		sql.append(Id);
		Cursor result = Einstellungen.Datenbank.rawQuery(sql.toString(), null);
		if(result.getCount() > 0) {
			result.moveToFirst();		
			do {
				// Tag rows have to go before the monat rows below, because their month ids are
				// looked up from monat.
				sqlVerbindung.delete("tag","monat=?",new String[] {Long.toString(result.getInt(result.getColumnIndex("id")))});
			} while(result.moveToNext());
		}
		result.close();
		sqlVerbindung.delete("monat","arbeitsplatz=?",new String[] {Long.toString(Id)});
		sqlVerbindung.delete("zeitzusatz","arbeitsplatz=?",new String[] {Long.toString(Id)});
		sqlVerbindung.delete("einsatzort","arbeitsplatz=?",new String[] {Long.toString(Id)});
	}
	/**
	 * Sets one field, chosen by column name, from text. Number fields use Integer.parseInt, so
	 * non-numeric text throws NumberFormatException, except for anzeige_zukunft. The job row is
	 * not written here; schreibeJob must follow for the change to persist.
	 */
	protected void set(String name,String wert) {
		if (name.equals(DB_F_NAME))
			Name = wert;
		else if (name.equals(DB_F_EMAIL))
			Email = wert;
		else if (name.equals(DB_F_EMAIL_TEXT))
			Emailtext = wert;
		else if (name.equals(DB_F_PAUSE))
			Pause = Integer.parseInt(wert);
		else if (name.equals(DB_F_PAUSE_BASIS))
			Pause_Basis = Integer.parseInt(wert);
		else if (name.equals(DB_F_RUNDEN))
			Runden = Integer.parseInt(wert);
		else if (name.equals(DB_F_VON_1))
			Von[0].set(wert);
		else if (name.equals(DB_F_VON_2))
			Von[1].set(wert);
		else if (name.equals(DB_F_VON_3))
			Von[2].set(wert);
		else if (name.equals(DB_F_BIS_1))
			Bis[0].set(wert);
		else if (name.equals(DB_F_BIS_2))
			Bis[1].set(wert);
		else if (name.equals(DB_F_BIS_3))
			Bis[2].set(wert);
		else if (name.equals(DB_F_SOLL_H)) {
			int mSoll = Integer.parseInt(wert);
			// Months are recomputed only when the value really changes, so setting the same value
			// again costs no database work.
			if(Sollstunden != mSoll) {
				Sollstunden = mSoll;
				updateSollstunden();
			}
		}
		else if (name.equals(DB_F_STARTSALDO)) {
			int mStart = Integer.parseInt(wert);
			if (mStart != Startsaldo) {
				Startsaldo = mStart;
				updateStartsaldo();
			}
		}
		else if (name.equals(DB_F_SOLL_TYP)) {
			int mModell = Integer.parseInt(wert);
			if (mModell != Stunden_typ) {
				Stunden_typ = mModell;
				updateSollstunden();
			}
			
		}
		else if (name.equals(DB_F_START)) {
			// The old start is copied because the later branches compare against it and walk back
			// to its month.
			Date altesDatum = new Date(StartDatum.getTime());
			Calendar cal = Calendar.getInstance();
			// When text does not match Einstellungen.datumsformat, the locale's default date
			// format is tried next. If both fail, StartDatum keeps its previous time.
			DateFormat dateformater = DateFormat.getDateInstance();
			try {
				StartDatum.setTime(Einstellungen.datumsformat.parse(wert).getTime());
			}catch (ParseException e) {
				try {
					StartDatum.setTime(dateformater.parse(wert).getTime());
				}catch (ParseException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			StartDatum.setTime(StartDatum.getTime()/100000L*100000L);
			// If the end is no longer after the new start, it is cleared. Without an end, EndDatum
			// follows the start so the isEnde rule still holds.
			if(isEnde) {
				if(!EndDatum.after(StartDatum)) {
					EndDatum.setTime(StartDatum.getTime());
					isEnde = false;
				}
			}
			else {
				EndDatum.setTime(StartDatum.getTime());
			}
			// When the start moves later, the new first month takes the balance carried into it as
			// Startsaldo. Earlier months are then deleted one step back at a time, while the
			// stepped month is not before the old start's month.
			if (StartDatum.after(altesDatum)) {
				cal.setTime(StartDatum);
				Arbeitsmonat m = new Arbeitsmonat(Id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, true, false);
				Startsaldo = m.getSaldoVormonat();
				m.setSaldoVormonat(Startsaldo);
				m.updateMonat(true);
				cal.add(Calendar.MONTH, -1);
				Calendar calAlt = Calendar.getInstance();
				calAlt.setTime(altesDatum);
				// year*12+month turns a date into one month count, so the loop crosses year
				// boundaries. For example, month 0 of year 2 gives 24 and month 11 of year 1 gives
				// 23.
				while(cal.get(Calendar.YEAR)*12 + cal.get(Calendar.MONTH) >= calAlt.get(Calendar.YEAR)*12 + calAlt.get(Calendar.MONTH)) {
					Arbeitsmonat m1 = new Arbeitsmonat(Id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, true, false);
					m1.deleteMonat();
					cal.add(Calendar.MONTH, -1);
				}
			}
			else if (StartDatum.before(altesDatum)) {
				// Moving the start earlier only hands the current Startsaldo to the new first
				// month. Months between the new and old start are not deleted.
				cal.setTime(StartDatum);
				Arbeitsmonat m = new Arbeitsmonat(Id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, true, false);
				m.setSaldoVormonat(Startsaldo);
				m.updateMonat(true);
			}
		}
		else if (name.equals(DB_F_ENDE)) {
			Calendar cal = Calendar.getInstance();
			DateFormat dateformater = DateFormat.getDateInstance();
			// If neither format parses, EndDatum falls back to StartDatum. The check below then
			// sets isEnde to false.
			try {
				EndDatum.setTime(Einstellungen.datumsformat.parse(wert).getTime());
			}catch (ParseException e) {
				try {
					EndDatum.setTime(dateformater.parse(wert).getTime());
				}catch (ParseException e1) {
					e1.printStackTrace();
					EndDatum.setTime(StartDatum.getTime());
				}
				e.printStackTrace();
			}
			EndDatum.setTime(EndDatum.getTime()/100000L*100000L);
			if (EndDatum.after(StartDatum)) {
				isEnde = true;
				cal.setTimeInMillis(EndDatum.getTime());
				// An end date before the month's last day makes that month re-evaluate its target
				// via setSoll_h(false).
				if (cal.get(Calendar.DAY_OF_MONTH) < cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					Arbeitsmonat m = new Arbeitsmonat(Id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, true, true);
					m.setSoll_h(false);
				}
			}
			else {
				EndDatum.setTime(StartDatum.getTime());
				isEnde = false;
			}
		}
		// This second chain runs for every name, but it only matches names the chain above does
		// not handle.
		if (name.equals(DB_F_FARBE))
			Farbe = Integer.parseInt(wert);
		else if (name.equals(DB_F_EORT_1))
			Einsatzort[0] = Integer.parseInt(wert);
		else if (name.equals(DB_F_EORT_2))
			Einsatzort[1] = Integer.parseInt(wert);
		else if (name.equals(DB_F_EORT_3))
			Einsatzort[2] = Integer.parseInt(wert);
		else if (name.equals(DB_F_SNAME_1))
			Schichtname[0].replace(0, Schichtname[0].length(),wert);
		else if (name.equals(DB_F_SNAME_2))
			Schichtname[1].replace(0, Schichtname[1].length(),wert);
		else if (name.equals(DB_F_SNAME_3))
			Schichtname[2].replace(0, Schichtname[2].length(),wert);
		else if (name.equals(DB_F_T_SCHICHTEN))
			Teilschichten = Integer.parseInt(wert);
		else if (name.equals(DB_F_SCHICHTEN))
			Schichten = Integer.parseInt(wert);
		else if (name.equals(DB_F_SPESEN_TEXT))
			SpesenText = wert;
		else if (name.equals(DB_F_KM_TEXT))
			KmText = wert;
		else if (name.equals(DB_F_ANZEIGE_ZUKUNFT)) {
			// Text that is not a number counts as 0, and only a change triggers updateStartsaldo.
			int m = 0;
			try {
				m = Integer.parseInt(wert);
			} catch (NumberFormatException e) {
				m = 0;
			}
			if(m != Monate_Zukunft) {
				Monate_Zukunft = m;
				updateStartsaldo();
			}
		}
	}
	/**
	 * Integer variant of set. It also accepts module, which the text variant ignores. It has no
	 * date or text fields, and unmatched names change nothing.
	 */
	protected void set(String name,int wert) {
		if (name.equals(DB_F_PAUSE))
			Pause = wert;
		else if (name.equals(DB_F_RUNDEN))
			Runden = wert;
		else if (name.equals(DB_F_PAUSE_BASIS))
			Pause_Basis = wert;
		else if (name.equals(DB_F_VON_1))
			Von[0].set(wert);
		else if (name.equals(DB_F_VON_2))
			Von[1].set(wert);
		else if (name.equals(DB_F_VON_3))
			Von[2].set(wert);
		else if (name.equals(DB_F_BIS_1))
			Bis[0].set(wert);
		else if (name.equals(DB_F_BIS_2))
			Bis[1].set(wert);
		else if (name.equals(DB_F_BIS_3))
			Bis[2].set(wert);
		else if (name.equals(DB_F_FARBE))
			Farbe = wert;
		else if (name.equals(DB_F_EORT_1))
			Einsatzort[0] = wert;
		else if (name.equals(DB_F_EORT_2))
			Einsatzort[1] = wert;
		else if (name.equals(DB_F_EORT_3))
			Einsatzort[2] = wert;
		else if (name.equals(DB_F_MODULE))
			Module = wert;
		else if (name.equals(DB_F_SOLL_H)) {
			if(Sollstunden != wert) {
				Sollstunden = wert;
				updateSollstunden();
			}
		}
		else if (name.equals(DB_F_STARTSALDO)) {
			if (Startsaldo != wert) { 
				Startsaldo = wert;
				updateStartsaldo();
			}
		}
		else if (name.equals(DB_F_SOLL_TYP)) {
			if (Stunden_typ != wert) {
				Stunden_typ = wert;
				updateSollstunden();
			}
		}
		else if (name.equals(DB_F_T_SCHICHTEN))
			Teilschichten = wert;
		else if (name.equals(DB_F_SCHICHTEN))
			Schichten = wert;
		else if (name.equals(DB_F_ANZEIGE_ZUKUNFT)) {
			if(Monate_Zukunft != wert) {
				Monate_Zukunft = wert;
				updateStartsaldo();
			}
		}
	}
	/**
	 * Maps a preference-style name to its zusatz index. On a real change, it writes all zusatz
	 * rows and recomputes every month from the start month through the month of aktDatum plus
	 * Monate_Zukunft.
	 */
	protected void setZusatz_Wirkung(String zusatz, int wirkung) {
		int mZusatz = 0;
		if (zusatz.equals("schule"))
			mZusatz = Einstellungen.SCHULZEIT;
		else if (zusatz.equals("ferien"))
			mZusatz = Einstellungen.FERIEN;
		else if (zusatz.equals("feiertag"))
			mZusatz = Einstellungen.FEIERTAG;
		else if (zusatz.equals("krank"))
			mZusatz = Einstellungen.KRANK;
		else if (zusatz.equals("unfall"))
			mZusatz = Einstellungen.UNFALL;
		else if (zusatz.equals("kompensation"))
			mZusatz = Einstellungen.KOMPENSATION;
		else if (zusatz.equals("militaer"))
			mZusatz = Einstellungen.MILITÄR;
		else if (zusatz.equals("freistellung"))
			mZusatz = Einstellungen.FREISTELLUNG;
		else if (zusatz.equals("mutterschaft"))
			mZusatz = Einstellungen.MUTTERSCHAFT;
		else if (zusatz.equals("karenz"))
			mZusatz = Einstellungen.KARENZZEIT;
		else if (zusatz.equals("unbezahlt"))
			mZusatz = Einstellungen.UNBEZAHLT;
		else if (zusatz.equals("arztbesuch"))
			mZusatz = Einstellungen.ARZTBESUCH;
		else if (zusatz.equals("kurzarbeit"))
			mZusatz = Einstellungen.KURZARBEIT;
		if (Zusatz_Wirkung[mZusatz] != wirkung) {
			Zusatz_Wirkung[mZusatz] = wirkung;
			schreibeZusatz();
			Calendar cal = Calendar.getInstance();
			cal.setTime(StartDatum);
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTimeInMillis(Einstellungen.aktDatum.getTimeInMillis());
			calEnd.add(Calendar.MONTH, Monate_Zukunft);
			// calEnd is moved to the last day of its month, so cal, which keeps the start's day,
			// is not after it within that final month.
			calEnd.set(Calendar.DAY_OF_MONTH, calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
			// The do-while always processes the start month, even when the start lies after
			// calEnd.
			do {				
				Arbeitsmonat m = new Arbeitsmonat(Id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, true, false);
				m.updateMonat(false);
				cal.add(Calendar.MONTH, 1);
			} while(!cal.after(calEnd));
		}
	}
	/**
	 * Clears the end date in memory by restoring the EndDatum equals StartDatum rule. schreibeJob
	 * is needed to store it.
	 */
	protected void setNoEnde() {
		EndDatum.setTime(StartDatum.getTime());
		isEnde = false;
	}		
	/**
	 * Only the start month gets Startsaldo as its carried-in balance. That month's
	 * updateMonat(true) call does the rest of the work.
	 */
	private void updateStartsaldo() {
		int saldo = Startsaldo;
		Calendar cal = Calendar.getInstance();
		cal.setTime(StartDatum);
		Arbeitsmonat m = new Arbeitsmonat(Id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, true, false);
		m.setSaldoVormonat(saldo);
		m.updateMonat(true);
	}
	/**
	 * Walks the months from the start month to calEnd and chains balances: each month receives the
	 * previous month's getSaldo as its carried-in balance. For example, with the start in March,
	 * aktDatum in May and Monate_Zukunft 1, it processes March through June and stops when cal
	 * reaches July.
	 */
	private void updateSollstunden() {
		int saldo = Startsaldo;
		Calendar cal = Calendar.getInstance();
		cal.setTime(StartDatum);
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTimeInMillis(Einstellungen.aktDatum.getTimeInMillis());
		calEnd.add(Calendar.MONTH, Monate_Zukunft);
		calEnd.set(Calendar.DAY_OF_MONTH, calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
		do {
			Arbeitsmonat m = new Arbeitsmonat(Id, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, true, false);
			m.setSaldoVormonat(saldo);
			m.setSoll_h(false);
			saldo = m.getSaldo();
			cal.add(Calendar.MONTH, 1);
		} while(!cal.after(calEnd));
	}
	protected long getId() {
		return Id;
	}
	
	/**
	 * Unknown names return -1, which cannot be told apart from a field that really holds -1.
	 */
	protected int getInt(String name) {
		return (name.equals(DB_F_PAUSE))?
			   Pause
			 : (name.equals(DB_F_PAUSE_BASIS))?
			   Pause_Basis
			 : (name.equals(DB_F_RUNDEN))?
			   Runden					
			 : (name.equals(DB_F_VON_1))?
			   Von[0].getInt()
			 : (name.equals(DB_F_VON_2))?
			   Von[1].getInt()					
			 : (name.equals(DB_F_VON_3))?
			   Von[2].getInt()
			 : (name.equals(DB_F_BIS_1))?
			   Bis[0].getInt()
			 : (name.equals(DB_F_BIS_2))?
			   Bis[1].getInt()					
			 : (name.equals(DB_F_BIS_3))?
			   Bis[2].getInt()
			 : (name.equals(DB_F_FARBE))?
			   Farbe
			 : (name.equals(DB_F_SOLL_H))?
			   Sollstunden
			 : (name.equals(DB_F_STARTSALDO))?
			   Startsaldo
			 : (name.equals(DB_F_MODULE))?
			   Module
		     : -1;
	}
	
	protected int getMonate_Zukunft() {
		return (Monate_Zukunft > 0)?Monate_Zukunft:0;
	}
	protected Boolean isAnzeigeZukunft(){
		return (Monate_Zukunft >= 0);
	}
	/**
	 * Returns the live Date field, not a copy. Changing the returned object changes this job's
	 * start without any of the checks in set.
	 */
	protected Date getStartDatum() {
		return StartDatum;
	}
	protected Date getEndDatum() {
		return EndDatum;
	}
	protected Boolean isEnde() {
		return isEnde;
	}
	protected int getSollstunden() {
		return Sollstunden;
	}
	protected int getStartsaldo() {
		return Startsaldo;
	}
	protected int getPausenBasis() {
		return Pause_Basis;
	}
	protected int getStundentyp() {
		return Stunden_typ;
	}
	protected int getMengeTeilschichten() {
		return Teilschichten;
	}
	protected int getMengeSchichten() {
		return Schichten;
	}
	/**
	 * Integer division truncates the daily target. With the default value 2550: the rollend and
	 * 5_2 models give 510, 6_1 gives 425, and the monthly model gives 121 (2550/21). Any other
	 * model gives 0.
	 */
	protected int getTagSoll() {
		int wert = 0;
		switch (Stunden_typ) {
			case Einstellungen.Soll_Monat_pauschal: // Monatszeit / 21 Tage
				wert = Sollstunden / 21;
				break;
			case Einstellungen.Soll_Woche_rollend: // Wochenzeit / 5 Tage
				wert = Sollstunden / 5;
				break;
			case Einstellungen.Soll_Woche_5_2: // Wochenzeit / 5 Tage
				wert = Sollstunden / 5;
				break;
			case Einstellungen.Soll_Woche_6_1: // Wochenzeit / 6 Tage
				wert = Sollstunden / 6;
				break;
		}
		return wert;
	}
	protected int getWocheSoll() {
		// For the monthly model, the weekly value is five daily shares. For example, 2550/21 =
		// 121, times 5 gives 605. Other models return Sollstunden unchanged.
		return (Stunden_typ == Einstellungen.Soll_Monat_pauschal)?getTagSoll()*5:Sollstunden;
	}
	/**
	 * Returns any field as text by column name, with dates formatted by
	 * Einstellungen.datumsformat. Unknown names return an empty string.
	 */
	protected String getString(String name) {
		return (name.equals(DB_F_NAME))?
			   Name
			: (name.equals(DB_F_EMAIL))?
			  Email
			: (name.equals(DB_F_EMAIL_TEXT))?
			  Emailtext
			: (name.equals(DB_F_VON_1))?
			  Von[0].getString(true)
			: (name.equals(DB_F_VON_2))?
			  Von[1].getString(true)
			: (name.equals(DB_F_VON_3))?
			  Von[2].getString(true)
			: (name.equals(DB_F_BIS_1))?
			  Bis[0].getString(true)
			: (name.equals(DB_F_BIS_2))?
			  Bis[1].getString(true)
			: (name.equals(DB_F_BIS_3))?
			  Bis[2].getString(true)
			: (name.equals(DB_F_PAUSE))?
			  String.valueOf(Pause)
			: (name.equals(DB_F_PAUSE_BASIS))?
			  String.valueOf(Pause_Basis)
			: (name.equals(DB_F_RUNDEN))?
			  String.valueOf(Runden)					
			: (name.equals(DB_F_SOLL_H))?
			  String.valueOf(Sollstunden)
			: (name.equals(DB_F_STARTSALDO))?
			  String.valueOf(Startsaldo)
		    : (name.equals(DB_F_START))?
		      Einstellungen.datumsformat.format(StartDatum)
		    : (name.equals(DB_F_ENDE))?
		      Einstellungen.datumsformat.format(EndDatum)
	        : (name.equals(DB_F_FARBE))?
			  String.valueOf(Farbe)
		    : (name.equals(DB_F_SOLL_TYP))?
			  String.valueOf(Stunden_typ)
		    : (name.equals(DB_F_EORT_1))?
		      String.valueOf(Einsatzort[0])
		    : (name.equals(DB_F_EORT_2))?
		      String.valueOf(Einsatzort[1])
		    : (name.equals(DB_F_EORT_3))?
		      String.valueOf(Einsatzort[2])
		    : (name.equals(DB_F_SNAME_1))?
		      Schichtname[0].toString()
		    : (name.equals(DB_F_SNAME_2))?
		      Schichtname[1].toString()
			: (name.equals(DB_F_SNAME_3))?
			  Schichtname[2].toString()		
			: (name.equals(DB_F_T_SCHICHTEN))?
			  String.valueOf(Teilschichten)
			: (name.equals(DB_F_SCHICHTEN))?
			  String.valueOf(Schichten)			  
			: (name.equals(DB_F_SPESEN_TEXT))?
			  SpesenText
			: (name.equals(DB_F_KM_TEXT))?
			  KmText
				
			: "";
	}
	/**
	 * Builds the column values that schreibeJob inserts or updates, with dates as epoch
	 * milliseconds. The id column is left out, so it is never overwritten.
	 */
	protected ContentValues getAll() {
		ContentValues werte = new ContentValues();
		werte.put(DB_F_NAME,Name);
		werte.put(DB_F_EMAIL,Email);
		werte.put(DB_F_EMAIL_TEXT,Emailtext);
		werte.put(DB_F_START,StartDatum.getTime());
		werte.put(DB_F_ENDE,EndDatum.getTime());
		werte.put(DB_F_ANZEIGE_ZUKUNFT, Monate_Zukunft);
		werte.put(DB_F_PAUSE,Pause);
		werte.put(DB_F_PAUSE_BASIS,Pause_Basis);
		werte.put(DB_F_SOLL_H,Sollstunden);
		werte.put(DB_F_STARTSALDO,Startsaldo);
		werte.put(DB_F_VON_1,Von[0].getInt());
		werte.put(DB_F_BIS_1,Bis[0].getInt());
		werte.put(DB_F_VON_2,Von[1].getInt());
		werte.put(DB_F_BIS_2,Bis[1].getInt());
		werte.put(DB_F_VON_3,Von[2].getInt());
		werte.put(DB_F_BIS_3,Bis[2].getInt());
		werte.put(DB_F_RUNDEN,Runden);
		werte.put(DB_F_FARBE,Farbe);
		werte.put(DB_F_SOLL_TYP,Stunden_typ);
		werte.put(DB_F_EORT_1,Einsatzort[0]);					
		werte.put(DB_F_EORT_2,Einsatzort[1]);					
		werte.put(DB_F_EORT_3,Einsatzort[2]);
		werte.put(DB_F_SNAME_1,Schichtname[0].toString());
		werte.put(DB_F_SNAME_2,Schichtname[1].toString());
		werte.put(DB_F_SNAME_3,Schichtname[2].toString());
		werte.put(DB_F_T_SCHICHTEN,Teilschichten);
		werte.put(DB_F_SCHICHTEN,Schichten);
		werte.put(DB_F_MODULE,Module);
		werte.put(DB_F_SPESEN_TEXT,SpesenText);
		werte.put(DB_F_KM_TEXT,KmText);
		return werte;
	}
	/**
	 * The index is not checked, so a value outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected int getZusatz_Wirkung(int zusatz){
		return Zusatz_Wirkung[zusatz];
	}
	protected String getZusatz_Name(int zusatz){
		return Zusatz_Name[zusatz];
	} 
	protected String getZusatz_Kurz(int zusatz){
		return Zusatz_Kurz[zusatz];
	}
	protected int getZusatz_IconID(int zusatz){
		return Zusatz_iconID[zusatz];
	}
}
