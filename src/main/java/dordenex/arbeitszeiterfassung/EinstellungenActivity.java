/*
 * Settings screen that loads a single settings row and the current job into shared preferences,
 * lets the user edit them through preference widgets, and writes the result back when the screen
 * closes for good. The fragment first calls reset() so the shared preferences mirror the database,
 * then inflates its preference layouts and attaches one of two static listeners to each key.
 * Attaching also runs the listener once with the stored value, which fills summaries and dependent
 * widget states. Edits flow into the current job (Einstellungen.aktJob), into shared preferences
 * or into the static bitmask kRechts, and some are handed to EinstellungenTask. onDestroy stores
 * the job, copies kRechts into preferences, saves the settings row via sichereEinstellungen,
 * restarts MainActivity and asks for a backup.
 */
package dordenex.arbeitszeiterfassung;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

/**
 * Die Einstellungen Klasse
 */

public class EinstellungenActivity
    extends PreferenceActivity {
    // der Programm-Kontext
	private static Context context;
	/**
	 * Set from the intent extra "neuer_job" in onCreate and read by the fragment to choose between
	 * the job-only layout and the full layout with general and display settings; the static fields
	 * context and kRechts are likewise shared by the activity, the fragment and both listeners.
	 */
	private static boolean isNewJob = false;
	
	// die Gesamtbitmaske der aktiven Anzeigereihen
	private static int kRechts=27;

	// Preferences
	private Einstellungen mEinstellungen;
	
	/**
	 * Stores the activity in the static context that the listeners use for toasts and tasks, then
	 * shows ArbeitsplatzSettingsFragment as the whole content; the fragment's own onCreate does
	 * the loading and binding.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		context = this;
        // reset(), which the fragment runs, dereferences Einstellungen.aktJob,
        // Einstellungen.mPreferenzen and Einstellungen.Datenbank, so these must be available by
        // the time the fragment is created.
        if (Einstellungen.aktJob==null) mEinstellungen = new Einstellungen(context);
		// Read before the fragment transaction is committed so the fragment sees the flag; it
		// defaults to false when the extra is absent, which gives the full layout.
		isNewJob = getIntent().getBooleanExtra("neuer_job",false);
		getFragmentManager().beginTransaction().replace(android.R.id.content,new ArbeitsplatzSettingsFragment()).commit();
	}
	/**
	 * setzt alle Einstellungen auf die Werte der Datenbank
	 */
	protected static void reset() {

		// Loads the settings row with id 1 and the current job into shared preferences, migrating
		// older data on the way. Everything goes through one editor that is committed with a
		// single apply() near the end. The boolean and bitmask keys for modules are put only after
		// all migrations have adjusted the module mask.
		StringBuilder sql = new StringBuilder(64);
		SharedPreferences.Editor  editor = Einstellungen.mPreferenzen.edit();
		sql.append("select * from " );
		sql.append("einstellungen");
		sql.append(" where ");
		sql.append("id");
		sql.append("=1 LIMIT 1 ");
		// Returns zero or one row; when the table is empty, the first block is skipped and the
		// keys it would write keep whatever the preferences already held.
		Cursor result = Einstellungen.Datenbank.rawQuery(sql.toString(), null);

		if(result.getCount()>0) {
			result.moveToFirst();

			//noinspection ConstantConditions
			editor.putString("user",result.getString(result.getColumnIndex("user")));
			// Stored as a string; sichereEinstellungen parses it back with Integer.valueOf, so the
			// value must stay numeric.
			editor.putString("anzeige_view",String.valueOf(result.getInt(result.getColumnIndex("view"))));
			// Overwritten further down by the current job's id, so the job that leseJob() works on
			// determines the final jobid.
			editor.putLong("jobid",result.getLong(result.getColumnIndex("arbeitsplatz")));
			// For rows with a version below 1400 the display columns are not read; fixed defaults
			// are written instead: decimal display on, left header 0 and the right-header mask set
			// to 27.
			if (result.getInt(result.getColumnIndex("version"))<1400) {
				editor.putBoolean("anzeige_dezimal", true);
				kRechts = 27;
				editor.putInt("anzeige_r_kopf",kRechts);
				editor.putString("anzeige_l_kopf","0");
			} else {
				editor.putBoolean("anzeige_dezimal", (result.getInt(result.getColumnIndex("anzeige_dezimal")) == 1));
				editor.putString("anzeige_l_kopf",String.valueOf(result.getInt(result.getColumnIndex("anzeige_l_kopf"))));
				editor.putInt("anzeige_r_kopf", result.getInt(result.getColumnIndex("anzeige_r_kopf")));
				// kRechts is refreshed from the row so later checkbox toggles and
				// sichereEinstellungen start from the stored mask rather than from whatever the
				// static field held before.
				kRechts = result.getInt(result.getColumnIndex("anzeige_r_kopf"));
			}
				// The bit layout must match the toggles in sBindPreferenceCheckboxListener:
				// 0x01 ist, 0x02 soll, 0x04 dif, 0x08 vm, 0x10 saldo, 0x20 s_heute.
				editor.putBoolean("anzeige_r_soll",((kRechts & Einstellungen.KOPF_RECHTS_SOLL)!=0));
				// Each right-header box is derived from its bit in kRechts; for a mask of 27 a
				// constant of 8 gives 27 & 8 = 8, so that box is checked, while a constant of 4
				// gives 0 and leaves it unchecked.
				editor.putBoolean("anzeige_r_ist", ((kRechts & Einstellungen.KOPF_RECHTS_IST)!=0));
				editor.putBoolean("anzeige_r_dif", ((kRechts & Einstellungen.KOPF_RECHTS_DIFFERENZ)!=0));
				editor.putBoolean("anzeige_r_vm", ((kRechts & Einstellungen.KOPF_RECHTS_VORMONAT)!=0));
				editor.putBoolean("anzeige_r_saldo", ((kRechts & Einstellungen.KOPF_RECHTS_SALDO)!=0));
				editor.putBoolean("anzeige_r_s_heute", ((kRechts & Einstellungen.KOPF_RECHTS_SALDO_HEUTE)!=0));
			// w_kurz and w_trenner may be empty; the summary listener then shows the system-value
			// text for them.
			editor.putString("w_kurz",result.getString(result.getColumnIndex("w_kurz")));
			editor.putString("w_trenner",result.getString(result.getColumnIndex("w_trenner")));
		}
		// leseJob() is called on the current job before any of its values are copied below; every
		// job-based key from here on depends on it.
		Einstellungen.aktJob.leseJob();
		// Collects whether any migration step changed the job, so it is written once at the end.
		boolean geändert=false;		// ist ein Update der Basisdatei erforderlich?

        editor.putLong("jobid",Einstellungen.aktJob.getId());
        editor.putString("name",Einstellungen.aktJob.getString("name"));
        editor.putString("email",Einstellungen.aktJob.getString("email"));
        editor.putString("mailtext",Einstellungen.aktJob.getString("mailtext"));
        editor.putString("start_datum",Einstellungen.aktJob.getString("start_datum"));
		editor.putString("end_datum",Einstellungen.aktJob.getString("end_datum"));
		editor.putBoolean("is_ende",Einstellungen.aktJob.isEnde());
        editor.putString("farbe",Einstellungen.aktJob.getString("farbe"));
        editor.putString("von_1",Einstellungen.aktJob.getString("von_1"));
        editor.putString("von_2",Einstellungen.aktJob.getString("von_2"));
        editor.putString("bis_1",Einstellungen.aktJob.getString("bis_1"));
        editor.putString("bis_2",Einstellungen.aktJob.getString("bis_2"));
        // Pause, target hours and start balance are numeric in the job and turned into text with
        // getStundenString(false), the form the edit fields receive; the summary listener parses
        // this text back.
        editor.putString("pause",new Uhrzeit(Einstellungen.aktJob.getInt("pause")).getStundenString(false));
        editor.putString("soll_h",new Uhrzeit(Einstellungen.aktJob.getSollstunden()).getStundenString(false));
		if (Build.VERSION.SDK_INT<21) {	// wenn bei Versionen < 21 Runden und Pausenbasis in der Datenbank
			editor.putString("runden",Einstellungen.aktJob.getString("runden"));
			editor.putString("pause_basis",Einstellungen.aktJob.getString("pause_basis"));
		} else {
			// From API 21 on both are fixed to "1" in the preferences; the fragment disables their
			// widgets on the same condition, so the two checks must stay in step.
			editor.putString("runden","1");
			editor.putString("pause_basis","1");
		}
		// anzeige_bis_heute mirrors isAnzeigeZukunft(); when it is false the month count put is 0.
		// The switch listener stores -1 as anzeige_zukunft when the switch is turned off.
		if (Einstellungen.aktJob.isAnzeigeZukunft()) {
			editor.putBoolean("anzeige_bis_heute",true);
			editor.putString("anzeige_zukunft",String.valueOf(Einstellungen.aktJob.getMonate_Zukunft()));
		} else {
			editor.putBoolean("anzeige_bis_heute",false);
			editor.putString("anzeige_zukunft",String.valueOf(0));
		}
		try {
			// If building the start-balance text throws ClassCastException, the key is removed and
			// that removal applied at once, then the string is put again on the same editor, which
			// is committed with the rest at the end.
			editor.putString("startsaldo", new Uhrzeit(Einstellungen.aktJob.getStartsaldo()).getStundenString(false));
		} catch (ClassCastException e) {
			editor.remove("startsaldo").apply();
			editor.putString("startsaldo", new Uhrzeit(Einstellungen.aktJob.getStartsaldo()).getStundenString(false));
		}
		try {
			// On ClassCastException the job's target model is set to the rolling weekly model
			// before the key is removed and rewritten, so the list afterwards shows that model.
			editor.putString("soll_woche",String.valueOf(Einstellungen.aktJob.getStundentyp()));
		} catch (ClassCastException e) {
			Einstellungen.aktJob.set("soll_woche", Einstellungen.Soll_Woche_rollend);
			editor.remove("soll_woche").apply();
			editor.putString("soll_woche",String.valueOf(Einstellungen.aktJob.getStundentyp()));
		}

		// Achtung!!!   Aufsteigend sortierte Extras
		if (result.getCount()>0 && result.getInt(result.getColumnIndex("version")) < 1511) {
			// Replaces the whole module mask with the note bit alone instead of adding it, so any
			// other module bits are cleared for such old rows.
			Einstellungen.aktJob.set("module", Einstellungen.OPT_WERT_NOTIZ);	// Notiz-Modul aktivieren
			// default Schichten anpassen
			Einstellungen.aktJob.set("schicht_name_1", Einstellungen.res.getString(R.string.schicht1));
			Einstellungen.aktJob.set("schicht_name_2", Einstellungen.res.getString(R.string.schicht2));
			geändert = true;
		}
		// Read after the first migration so the following checks and the boolean keys further down
		// see the mask it may have replaced.
		int mModule = Einstellungen.aktJob.getInt("module");		// alle Module
		if (result.getCount()>0 && result.getInt(result.getColumnIndex("version")) < 1705) {
			// Example: a mask of 5 passes the test and gets the bit added; a mask of 70 already
			// has a bit of 64 or above and is left unchanged.
			if (mModule < 64) {			// nur wenn kein höheres Modul-Bit gesetzt ist, wird 0x40 neu gesetzt
				mModule = mModule | Einstellungen.OPT_AUTO_ARBEITSTAG;
				Einstellungen.aktJob.set("module", mModule);
				geändert = true;
			}
		}
		if (result.getCount()>0 && result.getInt(result.getColumnIndex("version")) < 1723) {
			// Example: a mask of 3 gets the bit added, a mask of 40 already exceeds 31 and is left
			// unchanged.
			if (mModule < 32){			// nur wenn kein höheres Modul-Bit gesetzt ist, wird 0x20 neu gesetzt
				mModule = mModule | Einstellungen.OPT_BEZ_UEBERSTUNDEN;
				Einstellungen.aktJob.set("module", mModule);	// Modul privat bezahlte Fahrtzeit aktivieren
				// The job is written right away here as well, besides the final write triggered by
				// geändert.
				Einstellungen.aktJob.schreibeJob();
				geändert = true;
			}
		}

		// Booleans und Bitmasken werden am Schluss gesetzt, wenn alle Updates abgeschlossen sind

		editor.putBoolean("opt_notiz", ((mModule & Einstellungen.OPT_WERT_NOTIZ)!=0));
		// These flags are taken from mModule, which holds the mask after all migrations, not from
		// the job before them.
		editor.putBoolean("opt_eort", ((mModule & Einstellungen.OPT_WERT_EORT)!=0));
		editor.putBoolean("opt_spesen", ((mModule & Einstellungen.OPT_WERT_SPESEN)!=0));
		editor.putBoolean("opt_strecke", ((mModule & Einstellungen.OPT_WERT_STRECKE)!=0));
		editor.putBoolean("opt_ueber", ((mModule & Einstellungen.OPT_BEZ_UEBERSTUNDEN)!=0));
		editor.putBoolean("opt_reset_saldo", ((mModule & Einstellungen.OPT_RESET_SALDO)!=0));
		editor.putBoolean("opt_pause_bez", ((mModule & Einstellungen.OPT_PAUSE_BEZAHLT)!=0));

		// beim Stundentyp 1 sind beide Auto-Optionen aus
		if (Einstellungen.aktJob.getStundentyp()==Einstellungen.Soll_Woche_rollend) {
			// Forced off for the rolling weekly model; the summary listener also disables both
			// widgets for that model.
			editor.putBoolean("opt_auto_we", false);
			editor.putBoolean("opt_auto_at", false);
		} else {
			editor.putBoolean("opt_auto_we", ((mModule & Einstellungen.OPT_AUTO_RUHETAG)!=0));
			editor.putBoolean("opt_auto_at", ((mModule & Einstellungen.OPT_AUTO_ARBEITSTAG)!=0));
		}
		editor.putString("schicht_name_1",Einstellungen.aktJob.getString("schicht_name_1"));
		editor.putString("schicht_name_2",Einstellungen.aktJob.getString("schicht_name_2"));
		editor.putString("t_spesen",Einstellungen.aktJob.getString("t_spesen"));
		editor.putString("t_km",Einstellungen.aktJob.getString("t_km"));
		// The fixed version 11141 is later saved to the settings row by sichereEinstellungen;
		// since it is not below 1400, 1511, 1705 or 1723, a row saved this way skips every
		// migration block on the next load.
		editor.putInt("version", 11141);
		// A single apply() commits every key put above; the cursor stays open until after this
		// because the migration checks still read its version column.
		editor.apply();
		result.close();
		// The job is written here only when a migration changed it.
		if (geändert) Einstellungen.aktJob.schreibeJob();
	}



	/**
	 * Sichert die Einstellungen in der Datenbank
	 */
	public static void sichereEinstellungen() {
		// Copies the settings values from shared preferences into ContentValues for row id 1; the
		// right-header mask comes from the static kRechts instead, so toggles made in this session
		// are saved even before they reach the preferences.
		ContentValues werte = new ContentValues();
		werte.put("id",1);
		werte.put("arbeitsplatz",Einstellungen.aktJob.getId());
		werte.put("user",Einstellungen.mPreferenzen.getString("user","Hugo Habicht"));
		werte.put("view",Integer.valueOf(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))));
		// Stored as a Boolean; reset() reads the column back as an int and treats only 1 as true.
		werte.put("anzeige_dezimal",(Einstellungen.mPreferenzen.getBoolean("anzeige_dezimal",true)));
		werte.put("anzeige_l_kopf",Integer.valueOf(Einstellungen.mPreferenzen.getString("anzeige_l_kopf",String.valueOf(0))));
		werte.put("anzeige_r_kopf",kRechts);
		werte.put("version",Einstellungen.mPreferenzen.getInt("version",11141));
		werte.put("w_kurz",Einstellungen.mPreferenzen.getString("w_kurz",""));
		werte.put("w_trenner",Einstellungen.mPreferenzen.getString("w_trenner",""));
		// Any existing row leads to an update of id 1; an empty table gets a new row inserted with
		// id 1.
		Cursor mResult = Einstellungen.Datenbank.rawQuery("SELECT id FROM einstellungen LIMIT 1",null);
		if (mResult.getCount()>0) {
			Einstellungen.Datenbank.update("einstellungen",werte,"id=?",new String[] { "1" });
        } else {
			Einstellungen.Datenbank.insert("einstellungen",null,werte);
        }
		mResult.close();

  	}

	/**
	 * Preference Summary Auslese
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		// Called for value changes and once by bindPreferenceSummaryToValue with the stored
		// string; it sets the summary, pushes the value into the job or another store depending on
		// the key, and returns true so the framework saves the new value to the preferences.
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			StringBuilder stringValue = new StringBuilder(String.valueOf(value));

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue.toString());
				// Every list preference bound to this listener must hold an integer string:
				// Integer.parseInt throws NumberFormatException otherwise, including for the empty
				// default used at binding when no value is stored.
				int wert = Integer.parseInt(stringValue.toString());
				// Set the summary to reflect the new value.
				preference.setSummary(
					index >= 0
						? listPreference.getEntries()[index]
						: null);
					// For keys starting with "wirkung_" the entry text is replaced by a
					// description of the chosen effect; unknown values keep the entry text.
					if (preference.getKey().contains("wirkung_")) {
						switch (wert) {
							case Einstellungen.ZUS_SOLL_MINUS_STUNDEN: preference.setSummary(Einstellungen.res.getString(R.string.pref_sum_wirkung_minus_stunden));break;
							case Einstellungen.ZUS_SOLL_MINUS_TAGE: preference.setSummary(Einstellungen.res.getString(R.string.pref_sum_wirkung_minus_tage));break;
							case Einstellungen.ZUS_KEINE_WIRKUNG: preference.setSummary(Einstellungen.res.getString(R.string.pref_sum_wirkung_keine));break;
							case Einstellungen.ZUS_IST_PLUS_EFFEKTIV: preference.setSummary(Einstellungen.res.getString(R.string.pref_sum_wirkung_plus_effektiv));break;
							case Einstellungen.ZUS_IST_PLUS_PAUSCHAL: preference.setSummary(Einstellungen.res.getString(R.string.pref_sum_wirkung_plus_pauschal));break;
							default : break;
						}
						// substring(8) drops the 8-character prefix "wirkung_", e.g.
						// "wirkung_krank" becomes "krank".
						Einstellungen.aktJob.setZusatz_Wirkung(preference.getKey().substring(8), wert);
					} else if (preference.getKey().equals("soll_woche")) {
						// The three dependent preferences are used without null checks, so
						// soll_woche must appear together with opt_auto_we, opt_auto_at and soll_h
						// in every layout that binds it.
						Preference prefAuto_WE = preference.getPreferenceManager().findPreference("opt_auto_we");
						Preference prefAuto_AT = preference.getPreferenceManager().findPreference("opt_auto_at");
						Preference prefSollstunden = preference.getPreferenceManager().findPreference("soll_h");

						// The monthly flat model titles the target-hours field per month, all
						// weekly models per week; only the rolling weekly model disables the two
						// automatic options, matching reset().
						switch (wert) {
							case Einstellungen.Soll_Monat_pauschal:
								preference.setSummary(Einstellungen.res.getString(R.string.pref_summery_soll_modell_M_pauschal));
								prefAuto_AT.setEnabled(true);
								prefAuto_WE.setEnabled(true);
								prefSollstunden.setTitle(R.string.pref_titel_arbeitsplatz_soll_Monat);
								break;
							case Einstellungen.Soll_Woche_rollend:
								preference.setSummary(Einstellungen.res.getString(R.string.pref_summery_soll_modell_W_rollend));
								prefAuto_AT.setEnabled(false);
								prefAuto_WE.setEnabled(false);
								prefSollstunden.setTitle(R.string.pref_titel_arbeitsplatz_soll_Woche);
								break;
							case Einstellungen.Soll_Woche_5_2:
								preference.setSummary(Einstellungen.res.getString(R.string.pref_summery_soll_modell_W_5_2));
								prefAuto_AT.setEnabled(true);
								prefAuto_WE.setEnabled(true);
								prefSollstunden.setTitle(R.string.pref_titel_arbeitsplatz_soll_Woche);
								break;
							case Einstellungen.Soll_Woche_6_1:
								preference.setSummary(Einstellungen.res.getString(R.string.pref_summery_soll_modell_W_6_1));
								prefAuto_AT.setEnabled(true);
								prefAuto_WE.setEnabled(true);
								prefSollstunden.setTitle(R.string.pref_titel_arbeitsplatz_soll_Woche);
								break;
							default: break;
						}
						// Runs asynchronously and is not awaited; since binding calls this
						// listener, the task also starts each time the fragment is created.
						EinstellungenTask fd = new EinstellungenTask(context,Einstellungen.res.getString(R.string.progress_sollstunden));
						fd.execute(preference.getKey(), stringValue.toString());
					} else if (!preference.getKey().equals("anzeige_l_kopf")) {
						// All other list keys except anzeige_l_kopf go into the job as integers;
						// anzeige_l_kopf lives only in the preferences and the settings row.
						Einstellungen.aktJob.set(preference.getKey(), wert);
					}
			} else {
				// The editor collects side values (display date, start balance, end flag) and is
				// applied at the end of this branch; for most keys it stays empty.
				SharedPreferences.Editor editor= Einstellungen.mPreferenzen.edit();
				Uhrzeit mZeit = new Uhrzeit(0);
				// Looked up for every key because the start_datum branch updates its summary.
				Preference prefStartsaldo = preference.getPreferenceManager().findPreference("startsaldo");
				preference.getPreferenceManager().findPreference("end_datum");

				if (preference.getKey().equals("start_datum")) {
					EinstellungenTask fd = new EinstellungenTask(context,Einstellungen.res.getString(R.string.progress_beginn));
					// fd.get() blocks the calling thread until the task finishes and appends its
					// result to the summary text; the binding call at fragment start therefore
					// waits for it too.
					fd.execute(preference.getKey(), stringValue.toString());
					try {
						stringValue.append(fd.get());
					} catch (InterruptedException | ExecutionException e) {
						e.printStackTrace();
					}
					// If the stored display date lies before the job start, the display date is
					// moved to the start; when no display date is stored, the current date is used
					// for the comparison.
					if (Einstellungen.mPreferenzen.getLong("anzeige_datum", Einstellungen.aktDatum.getTimeInMillis()) < Einstellungen.aktJob.getStartDatum().getTime()) {
						editor.putLong("anzeige_datum", Einstellungen.aktJob.getStartDatum().getTime());
					}
					// The start balance is read from the job after the task ran, and both its
					// summary and its preference text are refreshed.
					mZeit.set(Einstellungen.aktJob.getStartsaldo());
					prefStartsaldo.setSummary(Einstellungen.res.getString(R.string.pref_description_arbeitsplatz_startsaldo) +"\n\n" + mZeit.getStundenString(true));
					editor.putString("startsaldo",mZeit.getStundenString(false));
					// When the job has no end date, is_ende is put as false and setNoEnde() is
					// called, keeping the switch and the job in step.
					if (!Einstellungen.aktJob.isEnde()) {
						editor.putBoolean("is_ende",false);
						Einstellungen.aktJob.setNoEnde();
					}
				} else if (preference.getKey().equals("end_datum")) {
					// The raw date text goes into the job first; the summary is then built from
					// the job's own answer to whether an end date exists.
					Einstellungen.aktJob.set(preference.getKey(), stringValue.toString());
					if (Einstellungen.aktJob.isEnde()) {
						stringValue = new StringBuilder(Einstellungen.res.getString(R.string.pref_sum_arbeitsplatz_ende));
						stringValue.append(": ");
						stringValue.append(Einstellungen.datumsformat.format(Einstellungen.aktJob.getEndDatum()));
					} else {
						stringValue = new StringBuilder(Einstellungen.res.getString(R.string.pref_sum_arbeitsplatz_noende));
					}
				} else if (preference.getKey().equals("soll_h")) {
					// Parsing rule shared by soll_h, pause and startsaldo: empty gives 0, text
					// with a colon is passed to Uhrzeit as a clock string, anything else is read
					// as decimal hours with comma or dot, e.g. "7,5" becomes 7.5; unparsable text
					// shows a toast and keeps the job's current value.
					if (stringValue.length() <= 0) {
						mZeit.set(0);
					} else {
						if (stringValue.indexOf(":") >= 0) {
							mZeit.set(stringValue.toString());
						} else {
							String s = stringValue.toString();
							s = s.replace(",", ".");
							try {
								mZeit.set(Float.parseFloat(s));
							} catch (NumberFormatException e) {
								Toast.makeText(context, R.string.err_stundenformat, Toast.LENGTH_LONG).show();
								mZeit.set(Einstellungen.aktJob.getSollstunden());
							}
						}
					}
					EinstellungenTask fd = new EinstellungenTask(context,Einstellungen.res.getString(R.string.progress_startsaldo));
					// The task gets mZeit.getInt() in text form and get() waits for it; the
					// replace below then sets the summary to the formatted time alone, covering
					// anything appended.
					fd.execute(preference.getKey(), String.valueOf(mZeit.getInt()));
					try {
						stringValue.append(fd.get());
					} catch (InterruptedException | ExecutionException e) {
						e.printStackTrace();
					}
					stringValue.replace(0, stringValue.length(), mZeit.getStundenString(true));
				} else if (preference.getKey().equals("pause")) {
					// An empty pause sets the job's pause to 0 and leaves the summary empty;
					// otherwise the parsed value is written to the job directly, while soll_h and
					// startsaldo only pass theirs to the task.
					if (stringValue.length() <= 0) {
						Einstellungen.aktJob.set("pause", 0);
						mZeit.set(0);
					} else {
						if (stringValue.indexOf(":") >= 0)
							mZeit.set(stringValue.toString());
						else {
							String s = stringValue.toString();
							s = s.replace(",", ".");
							try {
								mZeit.set(Float.parseFloat(s));
							} catch (NumberFormatException e) {
								Toast.makeText(context, R.string.err_stundenformat, Toast.LENGTH_LONG).show();
								mZeit.set(Einstellungen.aktJob.getInt("pause"));
							}
						}
						Einstellungen.aktJob.set("pause", mZeit.getInt());
						stringValue.replace(0, stringValue.length(), mZeit.getStundenString(true));
					}
				} else if (preference.getKey().equals("startsaldo")) {
					if (stringValue.length() <= 0) {
						mZeit.set(0);
					} else {
						if (stringValue.indexOf(":") >= 0) {
							mZeit.set(stringValue.toString());
						} else {
							String s = stringValue.toString();
							s = s.replace(",", ".");
							try {
								mZeit.set(Float.parseFloat(s));
							} catch (NumberFormatException e) {
								Toast.makeText(context, R.string.err_stundenformat, Toast.LENGTH_LONG).show();
								mZeit.set(Einstellungen.aktJob.getStartsaldo());
							}
						}
					}
					// Same task pattern as soll_h; the description text is prefixed further down.
					EinstellungenTask fd = new EinstellungenTask(context,Einstellungen.res.getString(R.string.progress_startsaldo));
					fd.execute(preference.getKey(), String.valueOf(mZeit.getInt()));
					try {
						stringValue.append(fd.get());
					} catch (InterruptedException | ExecutionException e) {
						e.printStackTrace();
					}
					stringValue.replace(0, stringValue.length(), mZeit.getStundenString(true));
				} else if (preference.getKey().equals("w_trenner")) {
					// An empty value shows the system-value text; w_trenner and w_kurz are not
					// written to the job but saved with the settings row.
					if (stringValue.length() == 0) stringValue.append(Einstellungen.res.getString(R.string.pref_summ_systemvalue));
				} else if (preference.getKey().equals("w_kurz")) {
					if (stringValue.length() == 0) stringValue.append(Einstellungen.res.getString(R.string.pref_summ_systemvalue));
				} else if (preference.getKey().equals("anzeige_zukunft")) {
					// The month count is taken only while future display is active: 0 gives its
					// own text, a positive count the formatted text, and a negative count leaves
					// the raw value as summary. With future display off the summary is empty.
					if (Einstellungen.aktJob.isAnzeigeZukunft()) {
						Einstellungen.aktJob.set(preference.getKey(), stringValue.toString());
						if (Einstellungen.aktJob.getMonate_Zukunft() == 0) {
							stringValue = new StringBuilder(Einstellungen.res.getString(R.string.pref_summary_monate_zukunft_0));
						} else if (Einstellungen.aktJob.getMonate_Zukunft() > 0) {
							stringValue = new StringBuilder(Einstellungen.res.getString(R.string.pref_summary_monate_zukunft_1,Einstellungen.aktJob.getMonate_Zukunft()));
						}
					} else {
						stringValue = new StringBuilder("");
					}
				} else Einstellungen.aktJob.set(preference.getKey(), stringValue.toString());



				// Keys without their own branch, such as name, email, user or farbe, were stored
				// in the job as text above; these checks put the preference's description and a
				// blank line before the value.
				if (preference.getKey().equals("user"))
						stringValue.insert(0,Einstellungen.res.getString(R.string.pref_description_allgemein_user)+"\n\n");
				if (preference.getKey().equals("email"))
						stringValue.insert(0,Einstellungen.res.getString(R.string.pref_description_arbeitsplatz_email)+"\n\n");
				if (preference.getKey().equals("name"))
						stringValue.insert(0,Einstellungen.res.getString(R.string.pref_description_arbeitsplatz_name)+"\n\n");
				if (preference.getKey().equals("startsaldo"))
						stringValue.insert(0,Einstellungen.res.getString(R.string.pref_description_arbeitsplatz_startsaldo)+"\n\n");
				// farbe shows no summary text at all.
				if (preference.getKey().equals("farbe")) {
						stringValue.delete(0,stringValue.length());
				}

				preference.setSummary(stringValue);

				// Committing after setSummary also covers the bind-time call made when the
				// fragment is created.
				editor.apply();
			}
			// No change is ever rejected, so the framework always persists the new value.
			return true;
		}
	};
	/**
	 * Preference Summary Auslese
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceCheckboxListener = new Preference.OnPreferenceChangeListener() {
		// Value arrives as a Boolean from the widget or from bindPreferenceCheckbox, which
		// defaults to true when the key is unset; toString().equals("true") turns either into mB.
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			boolean mB = value.toString().equals("true");
			// CheckBoxPreference and SwitchPreference have separate branches, so a key only reacts
			// if its widget type in the layout matches its branch; opt_auto_at is handled in both.
			if (preference instanceof CheckBoxPreference) {
				if (preference.getKey().equals("anzeige_dezimal")) {
					EditTextPreference prefStartsaldo = (EditTextPreference) preference.getPreferenceManager().findPreference("startsaldo");
					EditTextPreference prefSoll = (EditTextPreference) preference.getPreferenceManager().findPreference("soll_h");
					EditTextPreference prefPause = (EditTextPreference) preference.getPreferenceManager().findPreference("pause");
					// Time mode uses datetime keyboards, decimal mode numeric keyboards with a
					// decimal point; only the start balance allows a sign, in both modes.
					if (!mB) {
						prefStartsaldo.getEditText().setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_NUMBER_FLAG_SIGNED);
						prefSoll.getEditText().setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
						prefPause.getEditText().setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
					} else {
						prefStartsaldo.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						prefSoll.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						prefPause.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					// The mode is stored at once, before the three summaries below are formatted,
					// rather than after this method returns when the framework saves it.
					Einstellungen.mPreferenzen.edit().putBoolean("anzeige_dezimal", mB).apply();
					// mZeit is reused for the three values; only the start-balance edit text is
					// refreshed, the target-hours and pause edit texts keep their text.
					final Uhrzeit mZeit = new Uhrzeit(Einstellungen.aktJob.getStartsaldo());
					prefStartsaldo.getEditText().setText(mZeit.getStundenString(false));
					prefStartsaldo.setSummary(Einstellungen.res.getString(R.string.pref_description_arbeitsplatz_startsaldo)+"\n\n" + mZeit.getStundenString(true));
					mZeit.set(Einstellungen.aktJob.getSollstunden());
					prefSoll.setSummary(mZeit.getStundenString(true));
					mZeit.set(Einstellungen.aktJob.getInt("pause"));
					prefPause.setSummary(mZeit.getStundenString(true));

				} else if (preference.getKey().equals("anzeige_r_soll")) {        // Sollstunden Spalte einblenden
					// Each right-header box sets or clears one bit of kRechts, e.g. 27 | 4 = 31
					// and 31 & ~4 = 27, leaving the other bits untouched; the mask reaches
					// preferences and database only in onDestroy and sichereEinstellungen.
					if (mB) kRechts|=Einstellungen.KOPF_RECHTS_SOLL; else kRechts&=~Einstellungen.KOPF_RECHTS_SOLL;
				} else if (preference.getKey().equals("anzeige_r_ist")) {        // bisher gearbeitet Spalte einblenden
					if (mB) kRechts|=Einstellungen.KOPF_RECHTS_IST; else kRechts&=~Einstellungen.KOPF_RECHTS_IST;
				} else if (preference.getKey().equals("anzeige_r_dif")) {        // Tagessaldo Spalte einblenden
					if (mB) kRechts|=Einstellungen.KOPF_RECHTS_DIFFERENZ; else kRechts&=~Einstellungen.KOPF_RECHTS_DIFFERENZ;
				} else if (preference.getKey().equals("anzeige_r_vm")) {        // Vormonatssaldo-Spalte einblenden
					if (mB) kRechts|=Einstellungen.KOPF_RECHTS_VORMONAT; else kRechts&=~Einstellungen.KOPF_RECHTS_VORMONAT;
				} else if (preference.getKey().equals("anzeige_r_saldo")) {        // Saldo-Spalte einblenden
					if (mB) kRechts|=Einstellungen.KOPF_RECHTS_SALDO; else kRechts&=~Einstellungen.KOPF_RECHTS_SALDO;
				} else if (preference.getKey().equals("anzeige_r_s_heute")) {        // Saldo-heute-Spalte einblenden
					if (mB) kRechts|=Einstellungen.KOPF_RECHTS_SALDO_HEUTE; else kRechts&=~Einstellungen.KOPF_RECHTS_SALDO_HEUTE;
				} else if (preference.getKey().equals("opt_notiz")) {        // Notiz-Modul
					// Module boxes read the job's current mask, change one bit and write it back,
					// so toggles on different modules keep each other's bits.
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_WERT_NOTIZ; else m&=~Einstellungen.OPT_WERT_NOTIZ;
					Einstellungen.aktJob.set("module",m);
				} else if (preference.getKey().equals("opt_spesen")) {        // Spesen-Modul
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_WERT_SPESEN; else m&=~Einstellungen.OPT_WERT_SPESEN;
					Einstellungen.aktJob.set("module",m);
				} else if (preference.getKey().equals("opt_strecke")) {        // Strecken-Modul
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_WERT_STRECKE; else m&=~Einstellungen.OPT_WERT_STRECKE;
					Einstellungen.aktJob.set("module",m);
				} else if (preference.getKey().equals("opt_eort")) {        // E-ort-Modul
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_WERT_EORT; else m&=~Einstellungen.OPT_WERT_EORT;
					Einstellungen.aktJob.set("module",m);
				} else if (preference.getKey().equals("opt_auto_we")) {        // Auto-Pause an Wochenenden
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_AUTO_RUHETAG; else m&=~Einstellungen.OPT_AUTO_RUHETAG;
					Einstellungen.aktJob.set("module",m);
				} else if (preference.getKey().equals("opt_auto_at")) {        // Auto-Pause nach Trennzeit
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_AUTO_ARBEITSTAG; else m&=~Einstellungen.OPT_AUTO_ARBEITSTAG;
					Einstellungen.aktJob.set("module",m);
				} else if (preference.getKey().equals("opt_ueber")) {        // Modul privat bezahlte Fahrtzeit
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_BEZ_UEBERSTUNDEN; else m&=~Einstellungen.OPT_BEZ_UEBERSTUNDEN;
					Einstellungen.aktJob.set("module",m);
				} else if (preference.getKey().equals("opt_pause_bez")) {        // Option bezahlte Pause
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_PAUSE_BEZAHLT; else m&=~Einstellungen.OPT_PAUSE_BEZAHLT;
					Einstellungen.aktJob.set("module",m);
				}
			} else if (preference instanceof SwitchPreference) {
				if (preference.getKey().equals("opt_auto_at")) {        // Auto-Pause nach Trennzeit
					int m = Einstellungen.aktJob.getInt("module");
					if (mB) m|=Einstellungen.OPT_AUTO_ARBEITSTAG; else m&=~Einstellungen.OPT_AUTO_ARBEITSTAG;
					Einstellungen.aktJob.set("module",m);
				} else  if (preference.getKey().equals("anzeige_bis_heute")) {
					// Turning on keeps the current month count, turning off stores -1 as
					// anzeige_zukunft; the month field's summary is then rebuilt to match.
					Einstellungen.aktJob.set("anzeige_zukunft", mB?Einstellungen.aktJob.getMonate_Zukunft():-1);
					EditTextPreference editPref =(EditTextPreference) preference.getPreferenceManager().findPreference("anzeige_zukunft");
					if (mB) {
						if (Einstellungen.aktJob.getMonate_Zukunft() > 0)
							editPref.setSummary(Einstellungen.res.getString(R.string.pref_summary_monate_zukunft_1, Einstellungen.aktJob.getMonate_Zukunft()));
						else
							editPref.setSummary(Einstellungen.res.getString(R.string.pref_summary_monate_zukunft_0));
					} else
						editPref.setSummary("");
				} else if (preference.getKey().equals("is_ende")) {
					// Turning is_ende off clears the job's end with setNoEnde(); turning it on
					// changes only the end-date summary, which reports no end until an end date is
					// set.
					Preference editPref =preference.getPreferenceManager().findPreference("end_datum");
					// Wenn is_ende einen wahren Wert hat...
					if (mB) {
						if (Einstellungen.aktJob.isEnde()) {
							editPref.setSummary(Einstellungen.res.getString(R.string.pref_sum_arbeitsplatz_ende) + ": " + Einstellungen.datumsformat.format(Einstellungen.aktJob.getEndDatum()));
						} else {
							editPref.setSummary(Einstellungen.res.getString(R.string.pref_sum_arbeitsplatz_noende));
						}
					} else {//...wenn is_ende falsch ist
						editPref.setSummary(Einstellungen.res.getString(R.string.pref_sum_arbeitsplatz_noende));
						Einstellungen.aktJob.setNoEnde();
					}
				} else if (preference.getKey().equals("opt_reset_saldo")) {        // Saldo Reset
					int m = Einstellungen.aktJob.getInt("module");
					EditTextPreference prefStartsaldo = (EditTextPreference) preference.getPreferenceManager().findPreference("startsaldo");
					// Turning on resets the start balance to 0 through the task, which is not
					// awaited, and shows zero; either way the mask bit is updated, and the
					// start-balance field is editable only while the reset is off.
					if(mB) {
						m|=Einstellungen.OPT_RESET_SALDO;
						EinstellungenTask fd = new EinstellungenTask(context,Einstellungen.res.getString(R.string.progress_startsaldo));
						fd.execute("startsaldo", String.valueOf(0));
						prefStartsaldo.setSummary(new Uhrzeit(0).getStundenString(true));
					} else m&=~Einstellungen.OPT_RESET_SALDO;
					Einstellungen.aktJob.set("module",m);
					prefStartsaldo.setEnabled(!mB);
				}
			}
			return true;
		}
	};

	/**
	 * Speichert die Einstellungen, wenn die Activity nicht nur wegen einer Konfigurationsänderung beendet wird
	 */
	@Override
	protected void onDestroy() {

		// Saving runs only when the activity finishes for good; during a configuration change
		// isChangingConfigurations() is true and nothing below runs.
		super.onDestroy();

		// Eintrag in DB aktualisieren

		if (!isChangingConfigurations()) {
 			Einstellungen.aktJob.schreibeJob();
			// kRechts is copied into the preferences and reset_m set to true before
			// sichereEinstellungen runs; apply() updates the in-memory preferences at once, so the
			// reads there already see these values.
			SharedPreferences.Editor editor= Einstellungen.mPreferenzen.edit();
			editor.putInt("anzeige_r_kopf", kRechts);
			editor.putBoolean("reset_m", true);
			editor.apply();

			sichereEinstellungen();
			// MainActivity is started explicitly after saving, then a backup is requested.
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			requestBackup();
		}
	}

	public void requestBackup() {
		BackupManager bm = new BackupManager(this);
		// dataChanged() only tells the backup service that data changed; the system schedules the
		// backup itself later.
		bm.dataChanged();
	}

	/**
	 * Builds the preference screen from XML and binds listeners; it reads the static isNewJob of
	 * EinstellungenActivity, so it relies on that activity's onCreate having run.
	 */
	public static class ArbeitsplatzSettingsFragment
			extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// reset() runs before the layouts are inflated, so the widgets and the bind-time
			// listener calls read the values just loaded from the database.
			EinstellungenActivity.reset();
			// A new job shows only the job settings; the general and display keys are neither
			// shown nor bound in that case.
			if (EinstellungenActivity.isNewJob) {
				addPreferencesFromResource(R.xml.pref_arbeitsplatz_solo);
			} else {
				addPreferencesFromResource(R.xml.pref_allgemein);
				addPreferencesFromResource(R.xml.pref_arbeitsplatz);
			    bindPreferenceSummaryToValue(findPreference("user"));
				bindPreferenceSummaryToValue(findPreference("anzeige_view"));
			    // opt_tagdiff has no branch in the checkbox listener, so binding it only attaches
			    // the listener.
			    bindPreferenceCheckbox(findPreference("opt_tagdiff"));
			    bindPreferenceCheckbox(findPreference("anzeige_dezimal"));
			    bindPreferenceSummaryToValue(findPreference("w_kurz"));
			    bindPreferenceSummaryToValue(findPreference("w_trenner"));
			    bindPreferenceCheckbox(findPreference("anzeige_r_soll"));
			    bindPreferenceCheckbox(findPreference("anzeige_r_ist"));
			    bindPreferenceCheckbox(findPreference("anzeige_r_dif"));
			    bindPreferenceCheckbox(findPreference("anzeige_r_vm"));
			    bindPreferenceCheckbox(findPreference("anzeige_r_saldo"));
			    bindPreferenceCheckbox(findPreference("anzeige_r_s_heute"));
			    bindPreferenceSummaryToValue(findPreference("anzeige_l_kopf"));
			}
			// Keys bound in both modes must exist in both the solo and the full layout, since
			// findPreference returns null for an absent key and the bind methods call methods on
			// the result.
			bindPreferenceSummaryToValue(findPreference("name"));
			bindPreferenceSummaryToValue(findPreference("farbe"));
			bindPreferenceSummaryToValue(findPreference("start_datum"));
			bindPreferenceSummaryToValue(findPreference("end_datum"));
			bindPreferenceCheckbox(findPreference("is_ende"));
			bindPreferenceSummaryToValue(findPreference("anzeige_zukunft"));
			bindPreferenceCheckbox(findPreference("anzeige_bis_heute"));
			bindPreferenceSummaryToValue(findPreference("startsaldo"));
			bindPreferenceSummaryToValue(findPreference("t_spesen"));
			bindPreferenceSummaryToValue(findPreference("t_km"));
			bindPreferenceSummaryToValue(findPreference("soll_h"));
			bindPreferenceSummaryToValue(findPreference("pause"));
			bindPreferenceSummaryToValue(findPreference("runden"));
			bindPreferenceSummaryToValue(findPreference("schicht_name_1"));
			bindPreferenceSummaryToValue(findPreference("von_1"));
			bindPreferenceSummaryToValue(findPreference("bis_1"));
			bindPreferenceSummaryToValue(findPreference("schicht_name_2"));
			bindPreferenceSummaryToValue(findPreference("von_2"));
			bindPreferenceSummaryToValue(findPreference("bis_2"));
            bindPreferenceSummaryToValue(findPreference("pause_basis"));
			bindPreferenceSummaryToValue(findPreference("email"));
			bindPreferenceSummaryToValue(findPreference("mailtext"));
			bindPreferenceSummaryToValue(findPreference("soll_woche"));
			bindPreferenceCheckbox(findPreference("opt_notiz"));
			bindPreferenceCheckbox(findPreference("opt_eort"));
			bindPreferenceCheckbox(findPreference("opt_spesen"));
			bindPreferenceCheckbox(findPreference("opt_strecke"));
			bindPreferenceCheckbox(findPreference("opt_auto_we"));
			bindPreferenceCheckbox(findPreference("opt_auto_at"));
			bindPreferenceCheckbox(findPreference("opt_ueber"));
			bindPreferenceCheckbox(findPreference("opt_pause_bez"));
			bindPreferenceCheckbox(findPreference("opt_reset_saldo"));
			bindPreferenceSummaryToValue(findPreference("wirkung_schule"));
			bindPreferenceSummaryToValue(findPreference("wirkung_ferien"));
			bindPreferenceSummaryToValue(findPreference("wirkung_feiertag"));
			bindPreferenceSummaryToValue(findPreference("wirkung_krank"));
			bindPreferenceSummaryToValue(findPreference("wirkung_arztbesuch"));
			bindPreferenceSummaryToValue(findPreference("wirkung_unfall"));
			bindPreferenceSummaryToValue(findPreference("wirkung_kompensation"));
			bindPreferenceSummaryToValue(findPreference("wirkung_militaer"));
			bindPreferenceSummaryToValue(findPreference("wirkung_freistellung"));
			bindPreferenceSummaryToValue(findPreference("wirkung_mutterschaft"));
			bindPreferenceSummaryToValue(findPreference("wirkung_karenz"));
			bindPreferenceSummaryToValue(findPreference("wirkung_unbezahlt"));
			// On API 21 and later both widgets are disabled, matching reset(), which fixes their
			// values to "1" there.
			if (Build.VERSION.SDK_INT>=21) {	// für Versionen ab 21 sind Runden und Pausenbasis nicht bearbeitbar
				Preference mPrf = findPreference("runden");
				//noinspection ConstantConditions
				mPrf.setEnabled(false);
				findPreference("pause_basis").setEnabled(false);
			}

		}
	}

	/**
	 * Weist das summary des Dialogfelds der Preference zu
	 *
	 * @param preference Das Dialogfeld was angepasst werden soll
	 */
	private static void
	bindPreferenceSummaryToValue(Preference preference) {
		// Setze den Listener
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Runs the listener once with the stored string, or "" when the key has no value, so
		// summaries and dependent states are set at start; this call also writes into the job just
		// as real edits do.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
		PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}
	/**
	 * Weist den Listener der Preference zu
	 *
	 * @param preference Das Dialogfeld was angepasst werden soll
	 */
	private static void
	bindPreferenceCheckbox(Preference preference) {
		// Setze den Listener
		preference.setOnPreferenceChangeListener(sBindPreferenceCheckboxListener);

		// Runs the listener once with the stored boolean, defaulting to true when unset, so input
		// types, bits and summaries match the stored state at start.
		sBindPreferenceCheckboxListener.onPreferenceChange(preference,
		PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(), true));
	}
}
