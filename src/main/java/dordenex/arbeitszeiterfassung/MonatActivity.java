package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Calendar;
import java.util.Date;

/**
 * Diese Klasse behandelt die ViewStruktur für ein PageView der Arbeitsmonate
 * Das Layout ist in activity_monat.xml vorhanden.
 */
public class MonatActivity
        extends Activity implements JobAuswahl.NoticeDialogListener,
        MonatFragment.MonatFragmentCallbacks {
    private final Context context = this;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    protected static PagerAdapter mPagerAdapter;
    /**
     * Das {@link android.support.v4.view.ViewPager} das zum darstellen der
     * Monate gebraucht wird.
     */
    ViewPager mViewPager;
    /**
     * die Klasse für die Einstellungen, wird bei Bedarf initialisiert
     */
    private Einstellungen mEinstellungen;
    /**
     * Holds the date of the shown page with the chosen day. It is written to anzeige_datum on
     * pause.
     */
    private Calendar mCal = Calendar.getInstance();
    /**
     * setzt die globalen Vertagsvariablen wenn noch nicht geschehen<p>
     * erzeugt das Pager view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Einstellungen.aktJob == null) mEinstellungen = new Einstellungen(this);
        mCal.setTimeInMillis(Einstellungen.mPreferenzen.getLong("anzeige_datum",
                Einstellungen.aktDatum.getTimeInMillis()));
        // The time of day is cleared, so the stored display date is midnight of that day.
        mCal.set(Calendar.HOUR_OF_DAY, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);
        setContentView(R.layout.activity_monat);

// ---Create the adapter that will return a fragment for each month---------------------------------
        mPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

// Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPageMargin(4);
// ---Startdatum des Jobs---------------------------------------------------------------------------
        Calendar startDate = Calendar.getInstance();
        // The page index is the number of months between the job start and the display date.
        // Example: start March 2020 (MONTH 2), display January 2021 gives 2021*12+0 - (2020*12+2)
        // = 10.
        startDate.setTimeInMillis(Einstellungen.aktJob.getStartDatum().getTime());
// ---aktuelles Datum setzten (Position)----------------------------------------------------------------
        mViewPager.setCurrentItem(mCal.get(Calendar.YEAR) * 12 +
                mCal.get(Calendar.MONTH) -
                (startDate.get(Calendar.YEAR) * 12 +
                        startDate.get(Calendar.MONTH)));

    }
    /**
     * Speichert das angezeigte Datum und die Monatsansicht
     * als zuletzt aktive Ansicht in den SharedPreferences
     */
    @Override
    protected void onPause() {
        super.onPause();
        //---anzeigetyp für den Aktivitywechsel----------------------------------------------------------
        SharedPreferences.Editor editor = Einstellungen.mPreferenzen.edit();
        editor.putLong("anzeige_datum", mCal.getTimeInMillis());
        // 1 marks the month view as the last active one. MainActivity reads this when anzeige_view
        // is 3.
        editor.putInt("anzeige_aktuell", 1);
        editor.apply();
    }
    /**
     * setzt als aktuelles Datum den Moment
     * Falls es eine neue Version sind soll ein Dialog mit den Neurungen ausgegeben werden
     * ...das erledigt aber die ausgelagerte infoNeueApp.java
     */
    @Override
    public void onResume() {
        super.onResume();
        // Today's date at midnight, refreshed on every resume so a change of day while paused is
        // picked up.
        Einstellungen.aktDatum.setTime(new Date());
        Einstellungen.aktDatum.set(Calendar.HOUR_OF_DAY, 0);
        Einstellungen.aktDatum.set(Calendar.MINUTE, 0);
        Einstellungen.aktDatum.set(Calendar.SECOND, 0);
        Einstellungen.aktDatum.set(Calendar.MILLISECOND, 0);
        // The info dialog needs KitKat or later. The flag is cleared right after showing, so the
        // dialog appears once.
        if (Einstellungen.mPreferenzen.getBoolean("neue_app",
                false) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DialogFragment dialog = new infoNeueApp();
            dialog.show(getFragmentManager(), "SollstundenInfo");
            Einstellungen.mPreferenzen.edit().putBoolean("neue_app", false).apply();
        }
    }
    @Override
    public void onJobgeloescht(DialogFragment dialog) {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // NO_HISTORY keeps the restarted MainActivity off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        // Outside view 1 the caller receives RESULT_OK before this activity closes.
        if (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1))) != 1) {
            final Intent returnIntent = getIntent();
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }
    @Override
    public void onJobWechsel(Boolean isNeu) {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("neuer_job", isNeu);
        startActivity(intent);
        if (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1))) != 1) {
            final Intent returnIntent = getIntent();
            setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request code RESULT_QUIT closes this view as well.
        if (requestCode == Einstellungen.RESULT_QUIT && resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * realisiert das Drücken der Back-Taste
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = getIntent();
        if (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1))) == 1) {
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        } else if (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1))) == 3) {
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        // The default back handling runs last, so the result set above reaches the caller.
        super.onBackPressed();
    }
    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.arbeitstag, menu);
        return true;
    }
    /**
     * Menuanwahl im Elternmenu, die Infos werden durch ein eingebundenes Fraqgment
     * realisiert, der Rest durch sich selbst respektive
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean back = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent();
            intent.setClass(this, EinstellungenActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_export) {
            Intent intent = new Intent();
            intent.setClass(this, ExportActivity.class);
            intent.putExtra("anzeige_datum", Einstellungen.mPreferenzen.getLong("anzeige_datum", Einstellungen.aktDatum.getTimeInMillis()));
            startActivity(intent);
        } else if (id == R.id.action_sollstunden) {
            DialogFragment dialog = new infoSollstunden();
            dialog.show(getFragmentManager(), "SollstundenInfo");
        } else if (id == R.id.action_about) {
            DialogFragment dialog = new infoProgramm();
            dialog.show(getFragmentManager(), "ProgrammInfo");
        } else if (id == R.id.action_backup) {
            Intent intent = new Intent();
            intent.setClass(this, SicherungActivity.class);
            startActivity(intent);
            if (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1))) == 2) {
                final Intent returnIntent = getIntent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
            }
            finish();
        } else {
            back = super.onOptionsItemSelected(item);
        }

        return back;
    }
    /**
     * Merkt sich den im angezeigten Monat gewählten Tag
     * diese Methode kommt vom MonatFragment
     */
    @Override
    public void onTagWechsel(int position, int tag) {
        // The pager also creates neighbouring pages in advance. Only the visible page may change
        // the remembered day.
        if (position == mViewPager.getCurrentItem()) {
            // The page position counts months from the job start, so adding it to the start date
            // gives the page's month before the day is set.
            mCal.setTime(Einstellungen.aktJob.getStartDatum());
            mCal.add(Calendar.MONTH, (mViewPager.getCurrentItem()));
            mCal.set(Calendar.DAY_OF_MONTH, tag);
        }
    }
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment
     * corresponding to one of the months of the current job.
     */
    public class SectionsPagerAdapter
            extends FragmentPagerAdapter {
        /** Anzahl der zu erzeugenden Monatsseiten */
        private int mSeiten = 0;
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            Calendar start = Calendar.getInstance();
            start.setTime(Einstellungen.aktJob.getStartDatum());
            if (Einstellungen.aktJob.isEnde()) {
                Calendar ende = Calendar.getInstance();
                ende.setTime(Einstellungen.aktJob.getEndDatum());
                // Counts the months including both ends. Example: March 2020 to February 2021
                // gives (2021*12+1) - (2020*12+2) + 1 = 12 pages.
                mSeiten = (ende.get(Calendar.YEAR) * 12 +
                        ende.get(Calendar.MONTH)) -
                        (start.get(Calendar.YEAR) * 12 +
                                start.get(Calendar.MONTH)) + 1;
            } else {//---bis zum heutigen Monat + feste Zukunftsmonate-----
                // Without an end date the pages run from the start month to the current month
                // inclusive, plus the configured future months.
                mSeiten = (Einstellungen.aktDatum.get(Calendar.YEAR) * 12 +
                        Einstellungen.aktDatum.get(Calendar.MONTH)) -
                        (start.get(Calendar.YEAR) * 12 +
                                start.get(Calendar.MONTH)) + Einstellungen.aktJob.getMonate_Zukunft() + 1;
            }
        }
        /**
         * Instanziert ein neues MonatFragment für die Position
         */
        @Override
        public Fragment getItem(int position) {
            return MonatFragment.newInstance(position);
        }
        /**
         * liefert die Anzahl der Monate
         */
        @Override
        public int getCount() {
            return mSeiten;
        }
        /**
         * Überschreibt die Methode um fragment neu zu laden (z.B. beim aktualisieren des Menues wichtig)
         * Rückgabe(-2) => POSITION_NONE für überall gleiches Fragment
         *
         * @param object in dieser Implementierung NICHT verwendet
         * @return POSITION_NONE
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so the shown months are rebuilt.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
