/*
 * Builds the app's SQLite schema and migrates older databases to the current layout, using
 * SharedPreferences held in Einstellungen.mPreferenzen as both source and target of migrated
 * settings. onCreate runs the creation statements from a string-array resource, and onUpgrade
 * picks a starting branch from the old version number, then runs every later step in a fixed order
 * ending with toVersion11. Several steps copy preference values into tables, or table values back
 * into preferences, so the order of preference commits and database steps matters. Each row-wise
 * step reads ids through a Cursor and writes each row back with update.
 */
package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class datenbank extends SQLiteOpenHelper {
	
	/**
	 * Kept only so onCreate can read the dbCreate statements, since SQLiteOpenHelper passes no
	 * Context to its callbacks.
	 */
	private Context context;

    public datenbank(Context context) {
        // Name and version both come from string resources; the version string must hold a plain
        // integer, or Integer.parseInt throws before the helper exists.
        super(context, context.getResources().getString(R.string.dbName), null, Integer
                .parseInt(context.getResources().getString(R.string.dbVersion)));
		this.context = context;
    }
	/*-------------------------------------------------------------------------------------------*/
	@Override
	public void onCreate(SQLiteDatabase db) {
        // Statements run one by one in array order, so a table that others reference must appear
        // earlier in the array.
        for (String sql : this.context.getResources().getStringArray(R.array.dbCreate))
			db.execSQL(sql);
	}
	/*-------------------------------------------------------------------------------------------*/
	@Override
    public void onUpgrade(SQLiteDatabase db, int alt, int neu) {
        long id;

        // Branches are exclusive because only one old version matches; each one repeats the steps
        // of all later versions down to toVersion11. The target version neu is not consulted, and
        // an old version outside 1 to 10 changes nothing.
        if (alt == 1) {
            Uhrzeit mZeit;
            Arbeitsplatz job;
            ContentValues werte;
            // Defaults to the current time and keeps that value if the stored day.month.year
            // string cannot be parsed.
            long startDatum = new Date().getTime();
            // Edits made through this editor stay invisible to mPreferenzen reads until commit is
            // called further down.
            SharedPreferences.Editor settings = Einstellungen.mPreferenzen.edit();

            /*
             * Erstelle gleich danach die neue Arbeitsplatztabelle!!!
             */
            db.execSQL("DROP TABLE IF EXISTS arbeitsplatz");
            db.execSQL("CREATE TABLE IF NOT EXISTS arbeitsplatz"
                    + " (id integer  primary key autoincrement,"
                    + " name varchar(40),"
                    + " email varchar(128),"
                    + " start_datum long not null,"
                    + " soll_h float not null,"
                    + " startsaldo float not null,"
                    + " von_1 int not null,"
                    + " bis_1 int not null,"
                    + " von_2 int not null,"
                    + " bis_2 int not null,"
                    + " pause int not null,"
                    + " pause_basis int not null,"
                    + " runden int not null,"
                    + " farbe int,"
                    + " soll_woche int);");

            // Hole Standard Arbeitsplatz
            job = new Arbeitsplatz(db, -1);

            /*
             * Fülle die Tabellen mit Defaultwerten
             */
            // Arbeitsplatztabelle
            werte = new ContentValues();
            mZeit = new Uhrzeit(Einstellungen.mPreferenzen.getString("von_1", "9:30"));
            // A millisecond value under start_milli takes precedence; only without it is the older
            // text form start_datum parsed with the pattern dd.MM.yyyy.
            if (!Einstellungen.mPreferenzen.contains("start_milli")) {
                try {
                    DateFormat eingabe = new SimpleDateFormat("dd.MM.yyyy");
                    startDatum = eingabe.parse(
                            Einstellungen.mPreferenzen.getString("start_datum", "01.01.1970"))
                            .getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                startDatum = Einstellungen.mPreferenzen.getLong("start_milli", startDatum);
            }
            werte.put("name",
                    Einstellungen.mPreferenzen.getString("name", "Sturzflug AG"));
            werte.put("email",
                    Einstellungen.mPreferenzen.getString("email", "hugo.habicht@nest.wald"));
            werte.put("start_datum", startDatum);
            werte.put("pause_basis",
                    Integer.parseInt(Einstellungen.mPreferenzen.getString("pause_basis", "15")));
            // The stored pause is the base times the progress count, so the defaults give 15 × 4 =
            // 60.
            werte.put("pause", Integer.parseInt(
                    Einstellungen.mPreferenzen.getString("pause_basis", "15")
            ) * Integer.parseInt(Einstellungen.mPreferenzen.getString("pause_progress", "4")));
            werte.put("soll_h", Float.parseFloat(
                    Einstellungen.mPreferenzen.getString("soll_h", "42.5")
            ));
            // Only startsaldo falls back to 0 on bad text; a non-numeric soll_h, pause_basis,
            // pause_progress or runden throws NumberFormatException out of the upgrade.
            try {
                werte.put("startsaldo", Float.parseFloat(
                        Einstellungen.mPreferenzen.getString("startsaldo", "0.0")
                ));
            } catch (NumberFormatException e) {
                werte.put("startsaldo", 0);
            }
            // One Uhrzeit object is reused: each set replaces its value, so each getInt must be
            // read before the next set.
            werte.put("von_1", mZeit.getInt());
            mZeit.set(Einstellungen.mPreferenzen.getString("von_2", "17:00"));
            werte.put("von_2", mZeit.getInt());
            mZeit.set(Einstellungen.mPreferenzen.getString("bis_1", "14:00"));
            werte.put("bis_1", mZeit.getInt());
            mZeit.set(Einstellungen.mPreferenzen.getString("bis_2", "22:00"));
            werte.put("bis_2", mZeit.getInt());
            werte.put("runden", Integer.parseInt(
                    Einstellungen.mPreferenzen.getString("runden", "1")
            ));
            werte.put("farbe", Einstellungen.res.getColor(R.color.kopzeile_0));
            // Update default Workplace mit neuen werten
            db.update("arbeitsplatz", werte, "id=?", new String[]{"1"});
            // übernehme neue werte
            job.leseJob();

            // Preferencetabelle
            id = job.getId();
            // The job's stored values are copied back into preferences, so both hold the same
            // settings after the migration.
            settings.putLong("jobid", id);
            settings.putString("name", job.getString("name"));
            settings.putString("email", job.getString("email"));
            settings.putString("start_datum", job.getString("start_datum"));
            settings.putString("von_1", job.getString("von_1"));
            settings.putString("von_2", job.getString("von_2"));
            settings.putString("bis_1", job.getString("bis_1"));
            settings.putString("bis_2", job.getString("bis_2"));
            settings.putString("pause_basis", job.getString("pause_basis"));
            // Reverses the product stored above: with pause 60 and base 15 the progress written
            // back is 60 / 15 = 4, using integer division.
            settings.putString("pause_progress", String.valueOf(
                    job.getInt("pause") / job.getPausenBasis()));
            settings.putString("runden", job.getString("runden"));
            settings.putString("soll_h", job.getString("soll_h"));
            settings.putString("startsaldo", job.getString("startsaldo"));
            settings.putString("farbe", job.getString("farbe"));
            settings.putBoolean("anzeige_dezimal", true);
            settings.putInt("soll_woche", Einstellungen.Soll_Woche_rollend);
            settings.putString("anzeige_l_kopf", "0");
            settings.putInt("anzeige_r_kopf", 27);
            // Must commit before neuEinstellungen, which reads jobid, anzeige_dezimal,
            // anzeige_l_kopf and anzeige_r_kopf from mPreferenzen to fill the einstellungen row.
            settings.commit();
            neuEinstellungen(db);

            // From here on the steps match those of the later branches, starting at the change
            // made for old version 3.
            db.execSQL("ALTER TABLE tag ADD bemerkung varchar(512);");
            stunden2Minuten(db);
            db.execSQL("ALTER TABLE monat ADD auszahlung_ue integer;");
            toVersion7(db);
            toVersion8(db);
            toVersion9(db);
            toVersion10(db);
            toVersion11(db);
        }
        // Old version 2 already has the arbeitsplatz table, so only farbe and soll_woche are added
        // and filled for every existing row rather than rebuilding it.
        if (alt == 2) {
            db.execSQL("ALTER TABLE arbeitsplatz ADD farbe int;");
            db.execSQL("UPDATE arbeitsplatz SET farbe = " + Einstellungen.res.getColor(R.color.kopzeile_0) + " ;");
            db.execSQL("ALTER TABLE arbeitsplatz ADD soll_woche int;");
            db.execSQL("UPDATE arbeitsplatz SET soll_woche = 1 ;");

            SharedPreferences.Editor settings = Einstellungen.mPreferenzen.edit();
            settings.putString("farbe", String.valueOf(Einstellungen.res.getColor(R.color.kopzeile_0)));
            settings.putInt("soll_woche", Einstellungen.Soll_Woche_rollend);
            settings.commit();

            db.execSQL("ALTER TABLE tag ADD bemerkung varchar(512);");
            neuEinstellungen(db);
            stunden2Minuten(db);
            db.execSQL("ALTER TABLE monat ADD auszahlung_ue integer;");
            toVersion7(db);
            toVersion8(db);
            toVersion9(db);
            toVersion10(db);
            toVersion11(db);
        }
        if (alt == 3) {
            // Rebuilds einstellungen from preferences, as in branches 1 and 2, before the column
            // changes follow.
            neuEinstellungen(db);
            db.execSQL("ALTER TABLE arbeitsplatz ADD soll_woche int;");
            db.execSQL("UPDATE arbeitsplatz SET soll_woche = 1 ;");

            SharedPreferences.Editor settings = Einstellungen.mPreferenzen.edit();
            settings.putInt("soll_woche", Einstellungen.Soll_Woche_rollend);
            settings.commit();

            db.execSQL("ALTER TABLE tag ADD bemerkung varchar(512);");
            stunden2Minuten(db);
            db.execSQL("ALTER TABLE monat ADD auszahlung_ue integer;");
            toVersion7(db);
            toVersion8(db);
            toVersion9(db);
            toVersion10(db);
            toVersion11(db);
        }
        if (alt == 4) {
            // Table values are converted through Uhrzeit before the monat column is added, keeping
            // the same order as the earlier branches.
            stunden2Minuten(db);
            db.execSQL("ALTER TABLE monat ADD auszahlung_ue integer;");
            toVersion7(db);
            toVersion8(db);
            toVersion9(db);
            toVersion10(db);
            toVersion11(db);
        }
        if (alt == 5) {
            db.execSQL("ALTER TABLE monat ADD auszahlung_ue integer;");
            toVersion7(db);
            toVersion8(db);
            toVersion9(db);
            toVersion10(db);
            toVersion11(db);
        }
        if (alt == 6) {
            toVersion7(db);
            toVersion8(db);
            toVersion9(db);
            toVersion10(db);
            toVersion11(db);
        }
        if (alt == 7) {
            toVersion8(db);
            toVersion9(db);
            toVersion10(db);
            toVersion11(db);
        }
        if (alt == 8) {
            toVersion9(db);
            toVersion10(db);
            toVersion11(db);
        }
        if (alt == 9) {
            toVersion10(db);
            toVersion11(db);
        }
        if (alt == 10) {
            toVersion11(db);
        }
	}

    /*-------------------------------------------------------------------------------------------*/

    public void toVersion11(final SQLiteDatabase db){
        // Every existing workplace gets an end date equal to its start date.
        db.execSQL("ALTER TABLE arbeitsplatz ADD end_datum long;");

        ContentValues werte = new ContentValues(1);

        Cursor result = db.rawQuery("select id, start_datum from arbeitsplatz", null);
        // The empty check keeps the do-while from reading a row when the table has none;
        // moveToFirst must succeed before the first getLong.
        if (result.getCount() > 0) {
            result.moveToFirst();
            do {
                werte.put("end_datum", result.getLong(result.getColumnIndex("start_datum")));
                db.update("arbeitsplatz", werte, "id=?",
                        new String[]{result.getString(result.getColumnIndex("id"))});
            } while (result.moveToNext());
        }
        result.close();


    }

    public void toVersion10(final SQLiteDatabase db){

        // The new column is left NULL for existing rows.
        db.execSQL("ALTER TABLE arbeitsplatz ADD anzeige_zukunft int;");

    }

    public void toVersion9(final SQLiteDatabase db){

        ContentValues werte = new ContentValues();

        db.execSQL("ALTER TABLE arbeitsplatz ADD t_spesen varchar(32);");
        db.execSQL("ALTER TABLE arbeitsplatz ADD t_km varchar(32);");

        Cursor result = db.rawQuery("select id from arbeitsplatz", null);
        if (result.getCount() > 0) {
            result.moveToFirst();
            // The titles are the same for every row, so the values are built once before the loop
            // and reused for each update.
            werte.put("t_spesen", Einstellungen.res.getString(R.string.titel_spesen));
            werte.put("t_km", Einstellungen.res.getString(R.string.titel_km_privat));
            do {
                db.update("arbeitsplatz", werte, "id=?",
                        new String[]{result.getString(result.getColumnIndex("id"))});
            } while (result.moveToNext());
        }
        result.close();
    }

    public void toVersion8(final SQLiteDatabase db){

        ContentValues werte = new ContentValues();
        StringBuilder sql = new StringBuilder();

        // Creates the time-supplement table and gives every workplace its own copy of the default
        // supplements taken from parallel resource arrays.
        db.execSQL("CREATE TABLE IF NOT EXISTS zeitzusatz" +
                " (id integer primary key not null," +
                " arbeitsplatz integer," +
                " zusatz int," +
                " name varchar(40)," +
                " kurz varchar(5)," +
                " wirkung int," +
                " icon varchar(64) );");

        String[] Zusatz_Name = Einstellungen.res.getStringArray(R.array.zusatz_name);
        String[] Zusatz_Kurz = Einstellungen.res.getStringArray(R.array.zusatz_kurz);
        // The loop length comes from zusatz_wirkung, so the name, short-name and icon arrays must
        // have at least as many entries, or indexing them throws.
        int[] Zusatz_Wirkung = Einstellungen.res.getIntArray(R.array.zusatz_wirkung);
        String[] Zusatz_Icon = Einstellungen.res.getStringArray(R.array.zusatz_icon);

        sql.append("select id from ");
        sql.append("arbeitsplatz");

        Cursor result = db.rawQuery(sql.toString(), null);
        if (result.getCount() > 0) {
            result.moveToFirst();
            do {
                for (int i = 0; i < Zusatz_Wirkung.length; i++) {
                    // Each workplace gets one row per array entry, with zusatz set to the entry's
                    // index; 3 workplaces and 5 entries give 15 inserted rows.
                    werte.put("arbeitsplatz", result.getLong(result.getColumnIndex("id")));
                    werte.put("zusatz", i);
                    werte.put("name", Zusatz_Name[i]);
                    werte.put("kurz", Zusatz_Kurz[i]);
                    werte.put("wirkung", Zusatz_Wirkung[i]);
                    werte.put("icon", Zusatz_Icon[i]);
                    db.insert("zeitzusatz", null, werte);
                    // Cleared after each insert so no value carries over to the next row.
                    werte.clear();
                }
            } while (result.moveToNext());
        }
        result.close();
        db.execSQL("ALTER TABLE einstellungen ADD w_kurz varchar(3);");
        db.execSQL("ALTER TABLE einstellungen ADD w_trenner varchar(1);");

        werte.clear();
        werte.put("w_kurz", Einstellungen.mPreferenzen.getString("w_kurz", ""));
        werte.put("w_trenner", Einstellungen.mPreferenzen.getString("w_trenner", ""));
        // Writes only the row with id 1, which neuEinstellungen inserts in the branches for old
        // versions 1 to 3.
        db.update("einstellungen", werte, "id=?", new String[]{"1"});

        db.execSQL("ALTER TABLE arbeitsplatz ADD mailtext varchar(1024);");
        sql.delete(0, sql.length());
        sql.append("select ").append("id").append(" from ");
        sql.append("arbeitsplatz");
        result = db.rawQuery(sql.toString(), null);

        if (result.getCount() > 0) {
            result.moveToFirst();
            werte.clear();
            // Every workplace gets the same text: the mailtext resource, a space, then the user
            // preference, or nothing if it is unset.
            werte.put("mailtext", Einstellungen.res.getString(R.string.mailtext) +
                    " " + Einstellungen.mPreferenzen.getString("user", ""));
            do {
                db.update("arbeitsplatz", werte, "id=?", new String[]{Long.toString(
                        result.getLong(result.getColumnIndex("id")))});
            } while (result.moveToNext());
        }
        result.close();
    }
    /*-------------------------------------------------------------------------------------------*/
	private void toVersion7(final SQLiteDatabase db){
		
		// Adds the work-location table and the columns for a third shift, locations, expenses and
		// private kilometres; all new columns start as NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS einsatzort" +
				" (id integer primary key not null," +
				" arbeitsplatz integer," +
				" name varchar(40)," +
				" status int );");	
		db.execSQL("ALTER TABLE tag ADD von_3 int;");
		db.execSQL("ALTER TABLE tag ADD bis_3 int;");
		db.execSQL("ALTER TABLE tag ADD zusatz_3 int;");
		db.execSQL("ALTER TABLE tag ADD eort_1 integer;");
		db.execSQL("ALTER TABLE tag ADD eort_2 integer;");
		db.execSQL("ALTER TABLE tag ADD eort_3 integer;");
		db.execSQL("ALTER TABLE tag ADD spesen float;");
		db.execSQL("ALTER TABLE tag ADD km_privat float;");

		db.execSQL("ALTER TABLE arbeitsplatz ADD von_3 int;");
		db.execSQL("ALTER TABLE arbeitsplatz ADD bis_3 int;");
		db.execSQL("ALTER TABLE arbeitsplatz ADD eort_1 integer;");
		db.execSQL("ALTER TABLE arbeitsplatz ADD eort_2 integer;");
		db.execSQL("ALTER TABLE arbeitsplatz ADD eort_3 integer;");
        db.execSQL("ALTER TABLE arbeitsplatz ADD schicht_name_1 varchar(40);");
        db.execSQL("ALTER TABLE arbeitsplatz ADD schicht_name_2 varchar(40);");
        db.execSQL("ALTER TABLE arbeitsplatz ADD schicht_name_3 varchar(40);");
		db.execSQL("ALTER TABLE arbeitsplatz ADD teilschicht_zahl int;");
		db.execSQL("ALTER TABLE arbeitsplatz ADD schicht_zahl int;");
		db.execSQL("ALTER TABLE arbeitsplatz ADD module int;");
	}
	/*-------------------------------------------------------------------------------------------*/
	private void stunden2Minuten(final SQLiteDatabase db){
		
		// Rewrites time values in monat and arbeitsplatz by passing each stored float through
		// Uhrzeit.set and storing Uhrzeit.getInt, then mirrors the current job's new values into
		// preferences.
		ContentValues werte = new ContentValues();
		Uhrzeit mZeit = new Uhrzeit(0);
        SharedPreferences.Editor settings = Einstellungen.mPreferenzen.edit();

        Cursor result = db.rawQuery("select id, soll_h, saldo_h, ist_h from monat", null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			do {								
				// The same Uhrzeit instance is refilled for each column, and werte is cleared
				// after each row so columns never leak between rows.
				mZeit.set(result.getFloat(result.getColumnIndex("soll_h")));
				werte.put("soll_h", mZeit.getInt());
				mZeit.set(result.getFloat(result.getColumnIndex("ist_h")));
				werte.put("ist_h", mZeit.getInt());
				mZeit.set(result.getFloat(result.getColumnIndex("saldo_h")));
				werte.put("saldo_h", mZeit.getInt());
				db.update("monat", werte, "id=?", new String[] { Long.toString(result.getLong(result.getColumnIndex("id"))) });
				werte.clear();
			} while (result.moveToNext());
		}
		result.close();
		
		result = db.rawQuery("select id, soll_h, start_datum, startsaldo from arbeitsplatz", null);
		if (result.getCount() > 0) {
			result.moveToFirst();
			do {								
				mZeit.set(result.getFloat(result.getColumnIndex("soll_h")));
				werte.put("soll_h", mZeit.getInt());
				mZeit.set(result.getFloat(result.getColumnIndex("startsaldo")));
				werte.put("startsaldo", mZeit.getInt());
				db.update("arbeitsplatz", werte, "id=?", new String[] { Long.toString(result.getLong(result.getColumnIndex("id"))) });
				// Only the workplace whose id equals the jobid preference, defaulting to 1, has
				// its values copied into preferences.
				if (result.getLong(result.getColumnIndex("id")) == Einstellungen.mPreferenzen.getLong("jobid", 1)) {
                    settings.remove("soll_h");
					// The keys held strings before; after the commit they hold ints, so readers
					// must switch to getInt for soll_h and startsaldo.
					settings.putInt("soll_h", werte.getAsInteger("soll_h"));
					settings.remove("startsaldo");
					settings.putInt("startsaldo", werte.getAsInteger("startsaldo"));
				}
				werte.clear();
			} while (result.moveToNext());
		}
		result.close();
		
		// Set together with the converted values and committed with them in one step.
		settings.putBoolean("reset_m", true);

		settings.commit();		
	}
	/*-------------------------------------------------------------------------------------------*/
	private void neuEinstellungen(final SQLiteDatabase db) {
		
		// The settings table is dropped and rebuilt, so any earlier content is lost and only the
		// row built from preferences remains.
		db.execSQL("DROP TABLE IF EXISTS einstellungen");
		db.execSQL("CREATE TABLE IF NOT EXISTS einstellungen" +
		           " (id integer primary key not null," +
		           " arbeitsplatz integer," +
				   " user varchar(40)," +
				   " view int," +
				   " anzeige_dezimal int," +
				   " anzeige_l_kopf int," +
				   " anzeige_r_kopf int," +
                   "version int);");

		ContentValues werte = new ContentValues();
		werte.put("id", 1);
        // Filled from the jobid preference, so in branch 1 this is the id written there just
        // before this method runs.
        werte.put("arbeitsplatz", Einstellungen.mPreferenzen.getLong("jobid", 1));
		werte.put("user", Einstellungen.mPreferenzen.getString("user", "Hugo Habicht"));
		// The view preference is stored as text and must parse as an integer, or the upgrade stops
		// with NumberFormatException.
		werte.put("view", Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(Einstellungen.VIEW_MONAT))));
		// A boolean goes into an int column and is stored as 1 or 0.
		werte.put("anzeige_dezimal", Einstellungen.mPreferenzen.getBoolean("anzeige_dezimal", true));
		werte.put("anzeige_l_kopf", Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_l_kopf", String.valueOf(Einstellungen.KOPF_LINKS_BEGINN))));
		werte.put("anzeige_r_kopf", Einstellungen.mPreferenzen.getInt("anzeige_r_kopf", 27));
        werte.put("version", 11141);

		db.insert("einstellungen", null, werte);
		// The display flags are derived only once: when anzeige_r_soll already exists, no flag is
		// overwritten.
		if (!Einstellungen.mPreferenzen.contains("anzeige_r_soll")) {
            SharedPreferences.Editor settings = Einstellungen.mPreferenzen.edit();
			int kRechts = Einstellungen.mPreferenzen.getInt("anzeige_r_kopf", 27);
            // Each flag is one bit of anzeige_r_kopf; the default 27 is 16 + 8 + 2 + 1, so soll,
            // ist, vm and saldo become true and dif becomes false.
            settings.putBoolean("anzeige_r_soll", (kRechts & 0x01) != 0);
            settings.putBoolean("anzeige_r_ist", (kRechts & 0x02) != 0);
            settings.putBoolean("anzeige_r_dif", (kRechts & 0x04) != 0);
            settings.putBoolean("anzeige_r_vm", (kRechts & 0x08) != 0);
            settings.putBoolean("anzeige_r_saldo", (kRechts & 0x10) != 0);
            settings.commit();
		}					
	}
	/*-------------------------------------------------------------------------------------------*/
	
}
