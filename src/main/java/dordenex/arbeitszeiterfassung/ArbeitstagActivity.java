/*
 * Shows one month of a job as swipeable day pages, with a header box above them whose rows and
 * left-hand lines are chosen from preferences. onCreate reads the day to show from the intent,
 * builds the month object and the pager, and decides which header parts are visible. The static
 * updateInfo then fills in the values on each resume. The selected day is saved on pause and when
 * opening the month view. All views, the month and the day cursor are static fields, so updateInfo
 * can reach them without an instance; onCreate must therefore run before it. Taps, double taps and
 * flings on the job box open the job chooser or switch the active job.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as its own click listener for the month box, as the listener for the JobAuswahl dialog's
 * delete and change callbacks, and as the gesture listener that the job box's touch handler feeds.
 */
public class ArbeitstagActivity extends Activity implements View.OnClickListener, JobAuswahl.NoticeDialogListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener  {

    /**
     * Set to the newest instance in onCreate and not read anywhere else in this class.
     */
    private static Context mContext;
	/**
	 * Holds the adapter from the latest onCreate; being static and protected, it stays reachable
	 * beyond one instance.
	 */
	protected static PagerAdapter mPagerAdapter;
    /**
     * Assigned only when updateInfo runs the week-report header (mode 3), and rebuilt on every
     * such call.
     */
    private static ArbeitsWoche aWoche;

	/**
	 * Month of the displayed day for the active job; onCreate passes the month as one-based
	 * (Calendar.MONTH + 1). updateInfo, the pager adapter and the day-to-page arithmetic all read
	 * it.
	 */
	protected static Arbeitsmonat mArbeitsmonat;
 	/**
 	 * Shared day cursor, cut to midnight in onCreate. onPause, onClick and updateInfo mode 3
 	 * overwrite its day-of-month with the pager's selection, so its value depends on which of
 	 * these ran last.
 	 */
 	private static Calendar mCal  = Calendar.getInstance();
	private static ViewPager mViewPager;
	/**
	 * Static, so each onCreate repoints them at the views of the newest instance, and the static
	 * updateInfo writes into those.
	 */
	private static TextView t_Monat,t_Vormonat,t_Soll,t_Ist,t_Differenz,t_Saldo,t_Job,t_Saldo_Tag;
    private static TextView t_Job_Zeile_1,t_Job_Zeile_2,t_Job_Zeile_3,t_Job_Zeile_4,t_Job_Zeile_5;
    private static LinearLayout b_Info, b_Monat, b_Job;
    private static TableRow z_Soll, z_Ist, z_Vormonat, z_Differenz, z_Saldo, z_Saldo_Tag ;
    private final Context context = this;
    /**
     * Gets every touch event of the job box and reports taps, double taps and flings back to this
     * activity.
     */
    GestureDetectorCompat gDetector ;



    /**
     * Assigned only when no active job is loaded yet; the constructor call is the point, since the
     * rest of onCreate reads Einstellungen' static fields.
     */
    private Einstellungen mEinstellungen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext=this;
        // Einstellungen.aktJob, aktDatum and mPreferenzen are all used below, so they must be set
        // before this point.
        if (Einstellungen.aktJob==null) {
            mEinstellungen = new Einstellungen(this);
        }
        
        setContentView(R.layout.activity_arbeitstag);

        //**** anzuzeigendes Datum
        // aus Intent laden, oder wenn nicht da aktuelles laden
        Intent intent = getIntent();
        // Without an "anzeige_datum" extra, the settings' current date is used.
        mCal.setTimeInMillis(intent.getLongExtra("anzeige_datum", Einstellungen.aktDatum.getTimeInMillis() ));
        // Cutting to midnight keeps the day arithmetic and saved timestamps at whole days.
        mCal.set(Calendar.HOUR_OF_DAY,0);
        mCal.set(Calendar.MINUTE,0);
        mCal.set(Calendar.SECOND,0);
        mCal.set(Calendar.MILLISECOND,0);

		//**** Arbeitsmonat initieren
		mArbeitsmonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH)+1,true,true);

        // ViewPager initiieren
        mPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		// The adapter is built after mArbeitsmonat because its constructor copies mCal and its
		// page count comes from the month.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		// Gap between adjacent day pages, in pixels.
		mViewPager.setPageMargin(4);
		// Page 0 is the month's start day. With start day 1 and a shown date of the 15th, the
		// pager opens on page 14.
		mViewPager.setCurrentItem(mCal.get(Calendar.DATE) - mArbeitsmonat.getStartTag());

		//**** Views erzeugen
		t_Monat = (TextView) findViewById(R.id.infoMonat);
		b_Monat = (LinearLayout) findViewById(R.id.boxTagMonat);
        b_Job = (LinearLayout) findViewById(R.id.boxTagJob);
        b_Info = (LinearLayout) findViewById(R.id.boxInfoTag);
		t_Job = (TextView) findViewById(R.id.infoArbeitsplatz);
        t_Job_Zeile_1 = (TextView) findViewById(R.id.KopfLinks1);
        t_Job_Zeile_2 = (TextView) findViewById(R.id.KopfLinks2);
        t_Job_Zeile_3 = (TextView) findViewById(R.id.KopfLinks3);
        t_Job_Zeile_4 = (TextView) findViewById(R.id.KopfLinks4);
        t_Job_Zeile_5 = (TextView) findViewById(R.id.KopfLinks5);

		t_Soll = (TextView) findViewById(R.id.wertTagSoll);
		t_Ist = (TextView) findViewById(R.id.wertTagIst);
		t_Differenz = (TextView) findViewById(R.id.wertTagDifferenz);
		t_Vormonat = (TextView) findViewById(R.id.wertTagVormanat);
        t_Saldo = (TextView) findViewById(R.id.wertTagSaldo);
        t_Saldo_Tag = (TextView) findViewById(R.id.wertHeuteSaldo);

        z_Soll = (TableRow) findViewById(R.id.zeileSollTag);
        z_Ist  =(TableRow) findViewById(R.id.zeileIstTag);
        z_Saldo=(TableRow) findViewById(R.id.zeileSaldoTag);
        z_Saldo_Tag  =(TableRow) findViewById(R.id.zeileSaldoHeute);
        z_Vormonat = (TableRow) findViewById(R.id.zeileVormonatTag);
        z_Differenz = (TableRow) findViewById(R.id.zeileDifferenzTag);

        // Formatvorlage festlegen
		DateFormat f_Monat = new SimpleDateFormat("MMMM yyyy");


		//**** Arbeitsplatz
		t_Job.setText(Einstellungen.mPreferenzen.getString("name", ""));
        // The job's colour is applied to the job name, the month title and the info box, so all
        // three match.
        t_Job.setBackgroundColor(Einstellungen.aktJob.getInt("farbe"));
        // Farbe vom Job setzen
        t_Monat.setBackgroundColor(Einstellungen.aktJob.getInt("farbe"));
        b_Info.setBackgroundColor(Einstellungen.aktJob.getInt("farbe"));

        // Kopfbox - linke Zeile
        // Zeige welche Anzeige ?
        switch (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_l_kopf", "0"))) {
            //Aufzeichnungsbeginn
            case 0:
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT_BOLD);
                // zeige sie an
                t_Job_Zeile_1.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_2.setVisibility(TextView.VISIBLE);
                // andere verstecken
                t_Job_Zeile_3.setVisibility(TextView.GONE);
                t_Job_Zeile_4.setVisibility(TextView.GONE);
                t_Job_Zeile_5.setVisibility(TextView.GONE);

                // Text comes from the Resources held in Einstellungen.res, not from this activity.
                t_Job_Zeile_1.setText(Einstellungen.res.getString(R.string.aufzeichnungsbeginn));
                t_Job_Zeile_2.setText(Einstellungen.datumsformat.format(Einstellungen.aktJob.getStartDatum()));
                break;
            //Saldo bis zum aktuellen Monat
            case 1:
                // Zeige sie an
                t_Job_Zeile_1.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_2.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_3.setVisibility(TextView.VISIBLE);
                // andere verstecken
                t_Job_Zeile_4.setVisibility(TextView.GONE);
                t_Job_Zeile_5.setVisibility(TextView.GONE);

                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                t_Job_Zeile_3.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_1.setText(R.string.saldo_h);
                // Month and year of the displayed day, in the same pattern as the month title.
                t_Job_Zeile_2.setText(f_Monat.format(mCal.getTimeInMillis()));
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                break;
            // Saldo bis Monatsende (aktuelles Monat)
            case 2:
                // Zeige sie an
                t_Job_Zeile_1.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_2.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_3.setVisibility(TextView.VISIBLE);
                // andere verstecken
                t_Job_Zeile_4.setVisibility(TextView.GONE);
                t_Job_Zeile_5.setVisibility(TextView.GONE);

                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                t_Job_Zeile_3.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_1.setText(R.string.saldo_monatsende);
                //*** hier aktuellen Tag setzen
                t_Job_Zeile_2.setText(Einstellungen.datumsformat.format(Einstellungen.aktDatum.getTime()));
                break;
            //Wochenbericht
            case 3:
                // Zeige sie an
                t_Job_Zeile_1.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_2.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_3.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_4.setVisibility(TextView.VISIBLE);
                t_Job_Zeile_5.setVisibility(TextView.VISIBLE);
                // Fettdruck
                t_Job_Zeile_1.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                // Fettdruck
                t_Job_Zeile_3.setTypeface(Typeface.DEFAULT_BOLD);
                // Normal
                t_Job_Zeile_4.setTypeface(Typeface.DEFAULT);
                // Fettdruck
                t_Job_Zeile_5.setTypeface(Typeface.DEFAULT_BOLD);

                // Iststunden
                t_Job_Zeile_2.setText(Einstellungen.res.getString(R.string.ist));
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                // Differenz
                t_Job_Zeile_4.setText(Einstellungen.res.getString(R.string.diff_h));
                t_Job_Zeile_4.setTypeface(Typeface.DEFAULT);
                break;
        }

        //*** Monat setzen
		t_Monat.setText(f_Monat.format(mCal.getTimeInMillis()));


        //******* Felder für die die Auswahl steht
        // Sollstunden
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_soll", true)) {
            // The defaults here (true, true, false, true, true) must equal the ones in updateInfo,
            // or a visible row would stay empty or a hidden one would be filled.
            z_Soll.setVisibility(TableRow.VISIBLE);
        } else {
            z_Soll.setVisibility(TableRow.GONE);
        }

        // Iststunden
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_ist", true)) {
            z_Ist.setVisibility(TableRow.VISIBLE);
        } else {
            z_Ist.setVisibility(TableRow.GONE);
        }

        // Differenz
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_dif", false)) {
            z_Differenz.setVisibility(TableRow.VISIBLE);
        } else {
            z_Differenz.setVisibility(TableRow.GONE);
        }

        // Saldo Vormonat
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_vm", true)) {
            z_Vormonat.setVisibility(TableRow.VISIBLE);
        } else {
            z_Vormonat.setVisibility(TableRow.GONE);
        }

        // Saldo des Monats
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_saldo", true)) {
            z_Saldo.setVisibility(TableRow.VISIBLE);
        } else {
            z_Saldo.setVisibility(TableRow.GONE);
        }

        // Saldo bis heute
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_s_heute", true)) {
            // nur anzeigen wenn das Monat der aktuelle Monat ist
            if(mCal.get(Calendar.YEAR) == Einstellungen.aktDatum.get(Calendar.YEAR) &&
                    mCal.get(Calendar.MONTH) == Einstellungen.aktDatum.get(Calendar.MONTH)) {
                // Balance-to-today is only meaningful for the running month. If the month was
                // opened last month and the app is resumed after a month change, the row stays as
                // set here until onCreate runs again.
                z_Saldo_Tag.setVisibility(TableRow.VISIBLE);
            } else {
                z_Saldo_Tag.setVisibility(TableRow.GONE);
            }
        } else {
            z_Saldo_Tag.setVisibility(TableRow.GONE);
        }

        //Listener
        b_Monat.setOnClickListener(this);
        // Gesten auf der Job-Box erkennen
        gDetector = new GestureDetectorCompat(this, this);
        // Returns true so the box consumes ACTION_DOWN; otherwise later events of the gesture
        // would not arrive and no tap, double tap or fling could be detected.
        b_Job.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               // The detector's own result is ignored; the box reports every event as handled.
               gDetector.onTouchEvent(event);
               return true;
            }
        });
	}

    @Override
    protected void onResume() {
        super.onResume();
        // aktuelles Datum laden (wenn nach Mitternacht die App noch läuft)
        Einstellungen.aktDatum.setTime( new Date(  ) );
        // Resets today's date to midnight on every resume, so values that depend on today stay
        // correct if the app runs past midnight.
        Einstellungen.aktDatum.set(Calendar.HOUR_OF_DAY,0);
        Einstellungen.aktDatum.set(Calendar.MINUTE,0);
        Einstellungen.aktDatum.set(Calendar.SECOND,0);
        Einstellungen.aktDatum.set(Calendar.MILLISECOND,0);

        // Called after the date refresh, because modes 2 and the balance-to-today row read
        // aktDatum.
        updateInfo();
        // The notice about the new app appears only when the preference flag is set and the device
        // runs Android 4.4 or later.
        if ( Einstellungen.mPreferenzen.getBoolean("neue_app",false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            // zum Abschluss die Hinweisbox
            DialogFragment newFragment = new infoNeueApp();
            newFragment.show(getFragmentManager(), "SollstundenInfo");
            // Clearing the flag makes the notice a one-time event.
            Einstellungen.mPreferenzen.edit().putBoolean("neue_app", false).apply();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the day selected in the pager so it can be shown again later. The page index plus
        // the start day gives the day of month: page 14 with start day 1 gives the 15th.
        SharedPreferences.Editor editor = Einstellungen.mPreferenzen.edit();
        mCal.set(Calendar.DATE, mViewPager.getCurrentItem()+mArbeitsmonat.getStartTag());
        editor.putLong("anzeige_datum",mCal.getTimeInMillis());
        editor.putInt("anzeige_aktuell", 2);
        editor.apply();

        // Datensicherung
        requestBackup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // prüfen ob Activity beendet werden soll
        if (requestCode == Einstellungen.RESULT_QUIT && resultCode == RESULT_OK) {
            // A child activity started with RESULT_QUIT that returns RESULT_OK closes this one
            // too, so the whole chain unwinds.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
	public void onClick(View v) {
		// Only the month box is given this listener in onCreate.
		switch (v.getId()) {
			case R.id.boxTagMonat:

				Intent intent = new Intent();
				intent.setClass(this, MonatActivity.class);
				
				// akt. Datum im Preferenzeneintrag speichern
				SharedPreferences.Editor editor = Einstellungen.mPreferenzen.edit();
				// Saves the selected day first, so the month view reads it from "anzeige_datum" in
				// the preferences.
				mCal.set(Calendar.DATE, mViewPager.getCurrentItem()+mArbeitsmonat.getStartTag());
				editor.putLong("anzeige_datum",mCal.getTimeInMillis());
				editor.apply();

                // For any "anzeige_view" value except 2 this activity finishes right after
                // starting the month view. With 2 it stays below it, and onActivityResult can
                // close it when the month view replies RESULT_OK.
                if ( Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))) != 2 ) {
                    // diese Activity beenden
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A non-numeric "anzeige_view" value throws in parseInt, before any activity
                    // starts.
                    startActivityForResult(intent, Einstellungen.RESULT_QUIT);
                    finish();
                } else {
                    // nicht beenden bleibt als runterfallene Views auf dem Stack
                    startActivityForResult(intent, Einstellungen.RESULT_QUIT);
                }
				break;
            case R.id.boxTagJob:
                JobAuswahl.newInstance().show(getFragmentManager(), "JobAuswahl");



                break;
		}
	}

    @Override
    public void onBackPressed() {


        // The default handling runs first. After it, unless "anzeige_view" is 1, this activity
        // sets RESULT_CANCELED for its caller and finishes.
        super.onBackPressed();
        Intent returnIntent = getIntent();
        // prüfen ob Startansicht
        if ( Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))) != 1 ) {
            // Activity beenden wenn nicht Start-Activity
            setResult(RESULT_CANCELED, returnIntent);
            // A cancelled result does not trigger the RESULT_QUIT close in a caller that uses the
            // same check as onActivityResult here.
            finish();
        } else if (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))) == 3) {
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }

    @Override
        public void onJobgeloescht(DialogFragment dialog) {
        // Aufruf des MainActivity
        Intent intent = new Intent();
        // After a job is deleted in JobAuswahl, the main activity is opened and this one closes.
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

        // wenn nicht als Hauptfenster dann Resultat abschicken
        if ( Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))) != 2 ) {
            // RESULT_OK is sent for every view mode except 2, the same rule as in onJobWechsel and
            // the job-switching gestures.
            Intent returnIntent = getIntent();
            setResult(RESULT_OK, returnIntent);
        }
        finish();

    }

    // Auswahl eines Jobs
    // über das Interface JobAuswahl.NoticeDialogListener
    @Override
    public void onJobWechsel( Boolean neu) {
        // Aufruf der Hauptview
        Intent intent = new Intent();
        // Called when JobAuswahl selects a job. The flag for a newly created job is passed on to
        // the main activity as "neuer_job".
        intent.setClass(this, MainActivity.class);
        // übergeben ob neuer Job gewählt wurde
        intent.putExtra("neuer_job", neu);
        // Aufruf der Startactivity
        startActivity(intent);

        // wenn nicht als Hauptfenster dann Resultat abschicken
        if ( Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))) != 2 ) {
            Intent returnIntent = getIntent();
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }



    /***************************************************************************
     * Aktualisieren der Textfelder der Info Box
     * 
     ***************************************************************************/
    protected static void updateInfo() {
        // linke Kopfzeile bei Bedarf aktualisieren
        switch (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_l_kopf", "0"))) {
            // Static and working only on the static fields, so it fails before onCreate has set
            // them. Mode 1 shows the balance of the displayed month; mode 0 needs no values.
            case 1:

                t_Job_Zeile_3.setText((new Uhrzeit (mArbeitsmonat.getSaldo())).getStundenString(true));
                if ( mArbeitsmonat.getSaldo() < 0) {
                    t_Job_Zeile_3.setTextColor(Einstellungen.res.getColor(R.color.rot));
                } else {
                    t_Job_Zeile_3.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
                }
                break;
            case 2:
                // Builds a second month object for today's month, so this value ignores which
                // month is paged. The two false flags differ from the ones onCreate uses.
                int saldo = (new Arbeitsmonat(Einstellungen.aktJob.getId(), Einstellungen.aktDatum.get(Calendar.YEAR),  Einstellungen.aktDatum.get(Calendar.MONTH)+1, false, false)).getSaldo();
                t_Job_Zeile_3.setText((new Uhrzeit (saldo)).getStundenString(true));
                if ( saldo < 0) {
                    t_Job_Zeile_3.setTextColor(Einstellungen.res.getColor(R.color.rot));
                } else {
                    t_Job_Zeile_3.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
                }
                break;
            case 3:
                // A single Uhrzeit is reused for target, actual and difference; each set()
                // replaces the previous value.
                Uhrzeit uz = new Uhrzeit(0);
                StringBuilder text = new StringBuilder();

                // Datum des im ViewPager selektierten Tages
                mCal.set(Calendar.DATE, mViewPager.getCurrentItem() + mArbeitsmonat.getStartTag());
                // erzeugen der aktuellen Woche
                aWoche = new ArbeitsWoche(mCal.getTimeInMillis());

                // The week is taken from the day currently selected in the pager, with mCal moved
                // to that day first. Swiping therefore changes the week only when updateInfo runs
                // again.
                uz.set(aWoche.getSoll());
                text.append(Einstellungen.res.getString(R.string.woche)).append(" ").append(aWoche.getNummer());
                text.append(" (").append(uz.getStundenString(true)).append(")");
                t_Job_Zeile_1.setText(text);
                uz.set(aWoche.getIst());
                t_Job_Zeile_3.setText(uz.getStundenString(true));
                uz.set(aWoche.getIst()-aWoche.getSoll());
                t_Job_Zeile_5.setText(uz.getStundenString(true));
                // Red only for a negative difference: 38 actual against 40 target hours gives -2
                // and red, while zero stays black.
                if (uz.getInt()<0) {
                    t_Job_Zeile_5.setTextColor(Einstellungen.res.getColor(R.color.rot));
                } else {
                    t_Job_Zeile_5.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
                }
                break;
        }

        // Sollstunden bei Bedarf
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_soll", true)) {
            // Each right-hand row is refreshed only when its preference makes it visible; this
            // target row always uses the fixed target colour.
            t_Soll.setText((new Uhrzeit (mArbeitsmonat.getSoll())).getStundenString(true));
            t_Soll.setTextColor(Einstellungen.res.getColor(R.color.sollstunden));

        }

        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_ist", true)) {
            // Iststunden bei bedarf
            t_Ist.setText((new Uhrzeit (mArbeitsmonat.getIst())).getStundenString(true));
        }

        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_dif", false)) {
            // Differenz bei Bedarf
            if ( (mArbeitsmonat.getIst() - mArbeitsmonat.getSoll()) < 0) {
                // Colour and text both come from actual minus target of the displayed month.
                t_Differenz.setTextColor(Einstellungen.res.getColor(R.color.rot));
            } else {
                t_Differenz.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
            }
            // setzen
            t_Differenz.setText((new Uhrzeit (mArbeitsmonat.getIst() - mArbeitsmonat.getSoll())).getStundenString(true));
        }

        // Saldo Vormonat Bei Bedarf
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_vm", true)) {
            if ( mArbeitsmonat.getSaldoVormonat() < 0 ) {
                t_Vormonat.setTextColor(Einstellungen.res.getColor(R.color.rot));
            } else {
                t_Vormonat.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
            }
            t_Vormonat.setText((new Uhrzeit (mArbeitsmonat.getSaldoVormonat())).getStundenString(true));
        }

        // Monatssaldo bei Bedarf
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_saldo", true)) {
            if ( mArbeitsmonat.getSaldo() < 0 ) {
                t_Saldo.setTextColor(Einstellungen.res.getColor(R.color.rot));
            } else {
                t_Saldo.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
            }
            t_Saldo.setText((new Uhrzeit (mArbeitsmonat.getSaldo())).getStundenString(true));
        }
        // Bis Heute Saldo Bei Bedarf UND nur wenn aktuelles Monat
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_s_heute", true) &&
           mArbeitsmonat.getJahr() == Einstellungen.aktDatum.get(Calendar.YEAR) && mArbeitsmonat.getMonat() == Einstellungen.aktDatum.get(Calendar.MONTH)+1) {
            // Balance up to today's day of month. The checks above compare the month's one-based
            // month with Calendar.MONTH + 1.
            int saldo = mArbeitsmonat.getSaldoHeute(Einstellungen.aktDatum.get(Calendar.DATE));
            if ( saldo < 0 ) {
                t_Saldo_Tag.setTextColor(Einstellungen.res.getColor(R.color.rot));
            } else {
                t_Saldo_Tag.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
            }
            t_Saldo_Tag.setText((new Uhrzeit (saldo)).getStundenString(true));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.arbeitstag, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true tells the framework the item was handled; only items not matched below fall back to
        // the superclass.
        boolean flag=true;
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(this, EinstellungenActivity.class);
            startActivity(intent);
            // Opening the settings closes this activity without setting a result.
            finish();
         } else if (id == R.id.action_export) {
            Intent intent = new Intent();
            intent.setClass(this, ExportActivity.class);
            // Passes the current value of mCal, which this method does not recompute from the
            // pager; it holds the day last written by onCreate, onPause, onClick or updateInfo
            // mode 3.
            intent.putExtra( "anzeige_datum", mCal.getTimeInMillis() );
            startActivity(intent);
        } else if (id == R.id.action_sollstunden ) {
            // Sollstundeninfobox anzeigen
            DialogFragment newFragment = new infoSollstunden();
            newFragment.show(getFragmentManager(), "SollstundenInfo");
        } else if (id == R.id.action_about ) {
            // Hinweisbox anzeigen
            DialogFragment newFragment = new infoProgramm();
            newFragment.show(getFragmentManager(), "ProgrammInfo");
        } else if (id == R.id.action_backup) {
            Intent intent = new Intent();
            intent.setClass(this, SicherungActivity.class);
            startActivity(intent);

            // wenn nicht als Hauptfenster dann Resultat abschicken
            if ( Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))) != 2 ) {
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
            }
            finish();
        } else {
            // Unhandled items fall through to the superclass, whose result is returned.
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }


	/***************************************************************************
	 *Fragmentadapter fuer die Tabellenansicht (Tag) des akuelen Monats
	 * 
	 ***************************************************************************/
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Copy of the shown date made in the constructor, so every page uses the same year and
		 * month. getItem changes its day and passes this same instance to each fragment.
		 */
		private Calendar aCal=Calendar.getInstance();

		/**
		 * Must be built after mArbeitsmonat and mCal are set, since both are read here and in
		 * later calls.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
            aCal.setTimeInMillis(mCal.getTimeInMillis());
        }

		@Override
		public Fragment getItem(int position) {
            // Position plus start day gives the page's day: position 0 with start day 1 is the
            // 1st, position 29 is the 30th.
            aCal.set(Calendar.DATE, mArbeitsmonat.getStartTag()+position);
			return ArbeitstagFragment.newInstance(aCal);

		}

		@Override
		public int getCount() {
			// One page for each day counted by the month object.
			return mArbeitsmonat.getTagZahl();
		}

        /**
         * We override the method to tell the adapter that it shouldn't
         * cache the items by indicating that the whole dataset has changed
         * anytime notifyDataSetChanged is called.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
        
	}

    public void requestBackup() {

        // Marks this app's data as changed, so the Android backup service schedules a backup pass;
        // runs on every pause.
        BackupManager bm = new BackupManager(this);
        bm.dataChanged();
    }


    //##################################################
    // Gesten zum erkennen ob jobs gewischt werden sollen
    //##################################################
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // A confirmed single tap, which means no second tap followed, opens the job chooser.
        JobAuswahl.newInstance().show(getFragmentManager(), "JobAuswahl");
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean flag=true;
        int jobIndex;
        long jobId;
        // With at most one job, nothing happens and false is returned. The jobs are kept in a list
        // whose entries are parsed as IDs through toString.
        if (Einstellungen.jobList.size() > 1) {
            // aktuellen index holen
            jobIndex = Einstellungen.jobList.indexOf(Einstellungen.aktJob.getId());
            // nächster eintrag
            jobIndex++;
            // wenn größer Anzahl, dann ersten
            if (jobIndex < Einstellungen.jobList.size() ) {
                // Moves to the next job and wraps at the end. With 3 jobs and the current at index
                // 2, the index becomes 3, which fails this test, so index 0 is used. If the
                // current ID is not in the list, indexOf gives -1, which becomes 0.
                jobId = Long.parseLong(Einstellungen.jobList.get(jobIndex).toString());
            } else {
                jobId = Long.parseLong(Einstellungen.jobList.get(0).toString());
            }
            // Replaces the global active job, then restarts from the main activity, which shows
            // the new job.
            Einstellungen.aktJob = new Arbeitsplatz(Einstellungen.Datenbank, jobId);
            // Einstellungsdaten für allfälligen Preferenzenbackup merken
             EinstellungenActivity.reset();
            // Aufruf der Hauptview
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);

            // wenn nicht als Hauptfenster dann Resultat abschicken
            if ( Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))) != 2 ) {
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
            }
            finish();

        } else {
            // Returning false reports that the double tap was not handled.
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // The remaining callbacks do nothing. onDown returns false here, but the detector still
        // gets the later events because the touch listener consumes ACTION_DOWN.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean flag = true;
        int jobIndex;
        int max;
        long jobId;
        // Vertical direction decides the step: a fling ending lower than it started picks the next
        // job, and any other fling, including a purely sideways one, picks the previous job.
        if (Einstellungen.jobList.size() > 1) {
            // aktuellen index holen
            jobIndex = Einstellungen.jobList.indexOf(Einstellungen.aktJob.getId());
            max = Einstellungen.jobList.size() - 1;
            // Screen Y grows downward, so e1 above e2 means a downward swipe.
            if ( e1.getY() < e2.getY() ) {
                // wenn am Maximum, dann 0, sonst aktuellen +1
                if (jobIndex >= max) {
                    // Wraps both ways. With 3 jobs (max 2), a downward swipe from index 2 goes to
                    // 0, and an upward swipe from 0 goes to 2. A missing current ID (-1) gives 0
                    // downward and max upward.
                    jobIndex = 0;
                } else {
                    jobIndex++;
                }
            } else {
                // wenn am Anfang, dann index vom max, sonst aktuellen -1
                if (jobIndex <= 0) {
                    jobIndex = max;
                } else {
                    jobIndex--;
                }
            }

            // The selected entry is loaded as the new active job, the same steps as for a double
            // tap.
            jobId = Long.parseLong(Einstellungen.jobList.get(jobIndex).toString());
            Einstellungen.aktJob = new Arbeitsplatz(Einstellungen.Datenbank, jobId);
            // Einstellungsdaten für allfälligen Preferenzenbackup merken
            EinstellungenActivity.reset();
            // Aufruf der Hauptview
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);

            // wenn nicht als Hauptfenster dann Resultat abschicken
            if ( Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view",String.valueOf(1))) != 2 ) {
                Intent returnIntent = getIntent();
                setResult(RESULT_OK, returnIntent);
            }
            finish();

        } else {
            // With at most one job the fling is not used, and false is returned.
            flag = false;
        }
        return flag;
    }
}
