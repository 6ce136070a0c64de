/*
 * Shows one month of the active job as a pager page: a coloured header with job information, rows
 * of month totals and a scrollable list with one row per day. The month is the job start date
 * moved forward by the position argument. onCreate reads that position, onCreateView binds the
 * views, and onActivityCreated builds the Arbeitsmonat, applies preference-driven visibility and
 * wires the list and gestures. onResume reloads the data, scrolls to the relevant day and calls
 * updateView to fill the totals. mCal is shared state: its year and month pick the page, and its
 * day is the focused day that scrolling and row clicks set. Header gestures switch jobs by
 * restarting MainActivity, and tapping the payout value edits aMonat's Auszahlung.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The fragment is its own listener for header gestures, for clicks on the payout value and for
 * DezimalZeitwahl's time result, so all of these share aMonat and mCal directly.
 */
public class MonatFragment extends Fragment implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    /**
     * The host activity, cast in onAttach; updateView uses it to report a change of week when the
     * header is in mode 3.
     */
    private MonatFragmentCallbacks mCallbacks;

    /**
     * Created in onActivityCreated and loaded with leseMonat/leseTage in onResume; the adapter,
     * updateView and the payout dialog all read from this one instance.
     */
    private Arbeitsmonat aMonat;
    /**
     * Cached week for header mode 3; rebuilt only when the calendar week of mCal no longer matches
     * getNummer().
     */
    private ArbeitsWoche aWoche;
    /**
     * Month offset from the job start date, taken from the "position" argument.
     */
    private int mPosition;

    private MonatsListAdapter myAdapter;
    private ListView mListe;
    /**
     * Its year and month identify this page; its day is the day in focus, moved by scrolling and
     * row clicks and read for the week header and the day activity.
     */
    private Calendar mCal;

    private View rootView;

    private TextView t_Job,t_Job_Zeile_1,t_Job_Zeile_2,t_Job_Zeile_3,t_Job_Zeile_4,t_Job_Zeile_5,
            t_Monat, t_Monat_Soll, t_Monat_Ist, t_Monat_Differenz,t_Vormonat_Saldo, t_Monat_Saldo, t_Ueberstunden_Wert, t_Tag_Saldo;
    private TableRow z_Monat_Soll,z_Monat_Ist,z_Monat_Differenz,z_Vormonat_Saldo,z_Monat_Saldo, z_Tag_Saldo;
    private LinearLayout b_Job,b_Info,b_Ueberstunden;
    /**
     * Set only on the SDK < 21 path of onClick, before DezimalZeitwahl is shown; onTimeSet
     * switches on its id.
     */
    private TextView aktZeitwahlView;

    /**
     * Kept as a field so the header's touch listener can forward every event to the same detector
     * instance.
     */
    GestureDetectorCompat gDetector;

    /**
     * The position travels in the arguments Bundle rather than a field so that it survives the
     * fragment being recreated; onCreate reads it back under the same "position" key.
     */
    public static MonatFragment newInstance(int position) {
        MonatFragment fragment = new MonatFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host without MonatFragmentCallbacks fails here at attach time rather than later
            // in updateView.
            mCallbacks = (MonatFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCal is only created in this branch, so the fragment must be built through newInstance:
        // onActivityCreated and onResume use mCal without a null check.
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position");
            mCal = Calendar.getInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_monat, container, false);
        // Every header and total view is looked up here once; onActivityCreated and updateView use
        // these fields and need them to be bound first.
        t_Job= (TextView) rootView.findViewById(R.id.textJobName);
        b_Job= (LinearLayout)rootView.findViewById(R.id.boxMonatJob);
        b_Info= (LinearLayout)rootView.findViewById(R.id.boxInfoMonat);
        b_Ueberstunden= (LinearLayout)rootView.findViewById(R.id.ContainerUeberMonat);
        t_Job_Zeile_1=(TextView) rootView.findViewById(R.id.monatKopfLinks1);
        t_Job_Zeile_2=(TextView) rootView.findViewById(R.id.monatKopfLinks2);
        t_Job_Zeile_3=(TextView) rootView.findViewById(R.id.monatKopfLinks3);
        t_Job_Zeile_4=(TextView) rootView.findViewById(R.id.monatKopfLinks4);
        t_Job_Zeile_5=(TextView) rootView.findViewById(R.id.monatKopfLinks5);
        t_Monat= (TextView) rootView.findViewById(R.id.textMonat);
        t_Monat_Soll= (TextView) rootView.findViewById(R.id.wertMonatSoll);
        t_Monat_Ist= (TextView) rootView.findViewById(R.id.wertMonatIst);
        t_Monat_Saldo = (TextView) rootView.findViewById(R.id.wertMonatSaldo);
        t_Vormonat_Saldo = (TextView) rootView.findViewById(R.id.wertMonatVormonat);
        t_Tag_Saldo = (TextView) rootView.findViewById(R.id.wertAktuellSaldo);
        t_Monat_Differenz = (TextView) rootView.findViewById(R.id.wertMonatDifferenz);
        t_Ueberstunden_Wert = (TextView) rootView.findViewById(R.id.WertUeberMonat);
        z_Monat_Soll = (TableRow) rootView.findViewById(R.id.zeileSollMonat);
        z_Monat_Ist = (TableRow) rootView.findViewById(R.id.zeileIstMonat);
        z_Monat_Saldo = (TableRow) rootView.findViewById(R.id.zeileSaldoMonat);
        z_Vormonat_Saldo = (TableRow) rootView.findViewById(R.id.zeileVormonatMonat);
        z_Monat_Differenz = (TableRow) rootView.findViewById(R.id.zeileDifferenzMonat);
        z_Tag_Saldo = (TableRow) rootView.findViewById(R.id.zeileSaldoAktuell);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Calendar.add rolls the year over, so a start month of November plus position 3 yields
        // February of the next year.
        mCal.setTime(Einstellungen.aktJob.getStartDatum());
        mCal.add(Calendar.MONTH,mPosition);
        // Calendar.MONTH is zero-based, so one is added to give Arbeitsmonat a month from 1 to 12;
        // updateView compares against the same +1 form.
        aMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(),
                mCal.get(Calendar.YEAR),
                mCal.get(Calendar.MONTH) + 1,
                true,
                true);
        //Kalender auf richtigen  Tag setzen
        int aktMonat = Einstellungen.aktDatum.get(Calendar.YEAR)*12+Einstellungen.aktDatum.get(Calendar.MONTH);
        // year*12+month turns a month into one comparable integer: month 11 of year Y gives
        // 12Y+11, and month 0 of year Y+1 gives 12Y+12, exactly one greater.
        int viewMonat = mCal.get(Calendar.YEAR)*12+mCal.get(Calendar.MONTH);
        // A past month focuses its last day, a future month its first day. For the current month
        // today's day is shifted back by getStartTag()-1: today 10 with getStartTag() 1 gives day
        // 10, with getStartTag() 3 it gives day 8.
        if (viewMonat < aktMonat) {
            mCal.set(Calendar.DAY_OF_MONTH,mCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (viewMonat > aktMonat) {
            mCal.set(Calendar.DAY_OF_MONTH,1);
        } else {

            mCal.set(Calendar.DAY_OF_MONTH, Einstellungen.aktDatum.get(Calendar.DAY_OF_MONTH) - (aMonat.getStartTag() - 1));
        }

        //Daten einsetzen
        t_Job.setBackgroundColor(Einstellungen.aktJob.getInt("farbe"));
        // Title, job name and info box all take the job's "farbe" integer as their background
        // colour.
        t_Monat.setBackgroundColor(Einstellungen.aktJob.getInt("farbe"));
        b_Info.setBackgroundColor(Einstellungen.aktJob.getInt("farbe"));
        // Pattern und Locale beziehen sich auf den StandardKontruktor mit Locale.Default
        DateFormat f_Monat = new SimpleDateFormat("MMMM yyyy");
        t_Job.setText(Einstellungen.mPreferenzen.getString("name",""));

        // Job-Infoblok im Kopf
        // null=Beginndatum,1=Saldo Arbeitsplatz,2=Saldo Aktueller Monat,3=Saldo Aktuelle Woche
        switch(Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_l_kopf","0"))) {
            case 0:
                t_Job_Zeile_1.setVisibility(View.VISIBLE);
                t_Job_Zeile_2.setVisibility(View.VISIBLE);
                t_Job_Zeile_3.setVisibility(View.GONE);
                t_Job_Zeile_4.setVisibility(View.GONE);
                t_Job_Zeile_5.setVisibility(View.GONE);
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_1.setText(Einstellungen.res.getString(R.string.aufzeichnungsbeginn));
                t_Job_Zeile_2.setText(Einstellungen.datumsformat.format(Einstellungen.aktJob.getStartDatum()));
                break;
            // Row 3 receives the job saldo in updateView; row 2 keeps whatever text the layout
            // provides.
            case 1:
                t_Job_Zeile_1.setVisibility(View.VISIBLE);
                t_Job_Zeile_2.setVisibility(View.VISIBLE);
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                t_Job_Zeile_3.setVisibility(View.VISIBLE);
                t_Job_Zeile_4.setVisibility(View.GONE);
                t_Job_Zeile_5.setVisibility(View.GONE);
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                t_Job_Zeile_3.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_1.setText(R.string.saldo_h);
                break;
            // Row 2 shows today's date as formatted by Einstellungen.datumsformat; row 3 gets the
            // saldo of today's month in updateView, regardless of which month this page shows.
            case 2:
                t_Job_Zeile_1.setVisibility(View.VISIBLE);
                t_Job_Zeile_2.setVisibility(View.VISIBLE);
                t_Job_Zeile_3.setVisibility(View.VISIBLE);
                t_Job_Zeile_4.setVisibility(View.GONE);
                t_Job_Zeile_5.setVisibility(View.GONE);
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                t_Job_Zeile_3.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_1.setText(R.string.saldo_monatsende);
                t_Job_Zeile_2.setText(Einstellungen.datumsformat.format(Einstellungen.aktDatum.getTime()));
                break;
            // All five rows are used: updateView writes the week label into row 1, the week's
            // actual time into row 3 and the difference into row 5, while rows 2 and 4 keep the
            // fixed labels set here.
            case 3:
                t_Job_Zeile_1.setVisibility(View.VISIBLE);
                t_Job_Zeile_2.setVisibility(View.VISIBLE);
                t_Job_Zeile_3.setVisibility(View.VISIBLE);
                t_Job_Zeile_4.setVisibility(View.VISIBLE);
                t_Job_Zeile_5.setVisibility(View.VISIBLE);
                t_Job_Zeile_1.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_2.setTypeface(Typeface.DEFAULT);
                t_Job_Zeile_3.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_4.setTypeface(Typeface.DEFAULT);
                t_Job_Zeile_5.setTypeface(Typeface.DEFAULT_BOLD);
                t_Job_Zeile_2.setText(Einstellungen.res.getString(R.string.ist));
                t_Job_Zeile_4.setText(Einstellungen.res.getString(R.string.diff_h));
                break;
        }




        // Only the month and year of mCal show in the title, so the day chosen above does not
        // affect it.
        t_Monat.setText(f_Monat.format(mCal.getTimeInMillis()));

        // Monatsreihen
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_soll",true)) {
            z_Monat_Soll.setVisibility(View.VISIBLE);
        } else {
            z_Monat_Soll.setVisibility(View.GONE);
        }
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_ist",true)) {
            z_Monat_Ist.setVisibility(View.VISIBLE);
        } else {
            z_Monat_Ist.setVisibility(View.GONE);
        }
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_dif",false)) {
            z_Monat_Differenz.setVisibility(View.VISIBLE);
        } else {
            z_Monat_Differenz.setVisibility(View.GONE);
        }
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_vm",true)) {
            z_Vormonat_Saldo.setVisibility(View.VISIBLE);
        } else {
            z_Vormonat_Saldo.setVisibility(View.GONE);
        }
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_saldo",true)) {
            z_Monat_Saldo.setVisibility(View.VISIBLE);
        } else {
            z_Monat_Saldo.setVisibility(View.GONE);
        }

        // The today-saldo row appears only when the preference is on and this page is the current
        // month; updateView checks the identical condition before filling it.
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_s_heute",true)) {
            if (aMonat.getJahr()==Einstellungen.aktDatum.get(Calendar.YEAR) &&
                aMonat.getMonat()==Einstellungen.aktDatum.get(Calendar.MONTH)+1) {
                z_Tag_Saldo.setVisibility(View.VISIBLE);
            } else {
                z_Tag_Saldo.setVisibility(View.GONE);
            }
        } else {
            z_Tag_Saldo.setVisibility(View.GONE);
        }


        //die Tagesliste
        mListe = (ListView) rootView.findViewById(R.id.listeMonat);
        myAdapter = new MonatsListAdapter();
        // The adapter is both the data source and the item click listener, so row-to-day mapping
        // is shared in one class.
        mListe.setAdapter(myAdapter);
        mListe.setOnItemClickListener(myAdapter);
        mListe.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (Einstellungen.mPreferenzen.getBoolean("monat_sort",false)) {
                    // In descending order the day comes from the top visible row, as in the row
                    // click. With 30 rows, getStartTag() 1 and first visible position 0 this sets
                    // day 30. In ascending order it is getStartTag() plus the last visible position.
                    mCal.set(Calendar.DAY_OF_MONTH,mListe.getCount()-mListe.getFirstVisiblePosition()+aMonat.getStartTag()-1);
                } else {
                    // In ascending order, getStartTag() 1 and last visible position 9 focus day
                    // 10.
                    mCal.set(Calendar.DAY_OF_MONTH,aMonat.getStartTag()+mListe.getLastVisiblePosition());
                }
                updateView();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

        // The payout value only becomes clickable when its box is shown; onClick handles no other
        // view id.
        if  (Einstellungen.mPreferenzen.getBoolean("opt_ueber",true)) {
            b_Ueberstunden.setVisibility(View.VISIBLE);
            t_Ueberstunden_Wert.setOnClickListener(this);
        } else {
            b_Ueberstunden.setVisibility(View.GONE);
        }


        // Gesten Erkennung für den kompletten Monatskopf
        gDetector = new GestureDetectorCompat(getActivity(),this);

        b_Job.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, including ACTION_DOWN, so the detector
                // receives the full touch sequence it needs to recognise taps, double taps and
                // flings.
                gDetector.onTouchEvent(event);
                return true;
            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();

        //neue Daten Laden und anzeigen
        aMonat.leseMonat();
        aMonat.leseTage();

        //auf den angezeigten Tag der aktuelle setzen
        int monatView = mCal.get(Calendar.YEAR)*12+mCal.get(Calendar.MONTH);
        int monatAkt = Einstellungen.aktDatum.get(Calendar.YEAR)*12+Einstellungen.aktDatum.get(Calendar.MONTH);
        if (Einstellungen.mPreferenzen.getBoolean("monat_sort",false)) {
            if (monatView>monatAkt) {
                mListe.setSelection(mListe.getCount());
            } else if (monatView==monatAkt) {
                mListe.setSelection(mListe.getCount()-(Einstellungen.aktDatum.get(Calendar.DAY_OF_MONTH) - (aMonat.getStartTag() - 1)));
            }
        } else {
            if (monatView<monatAkt) {
                mListe.setSelection(mListe.getCount());
            } else if (monatView==monatAkt) {
                mListe.setSelection(Einstellungen.aktDatum.get(Calendar.DAY_OF_MONTH)-(aMonat.getStartTag()));
            }
        }

        // The list is redrawn before the totals so both reflect the freshly loaded month.
        myAdapter.notifyDataSetChanged();
        updateView();
    }

    /**
     * Refreshes the header figures and the month totals from aMonat and mCal without rebuilding
     * the layout; called from onResume and after each scroll.
     */
    protected void updateView() {
        // Zeile 1 aktualisieren

        switch (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_l_kopf", "0"))) {
            case 0:
                break;
            case 1:
                // Mode 1 shows the saldo of this page's month, red when negative and black
                // otherwise.
                t_Job_Zeile_3.setText(new Uhrzeit(aMonat.getSaldo()).getStundenString(true));
                t_Job_Zeile_3.setTypeface(Typeface.DEFAULT_BOLD);
                if (aMonat.getSaldo() < 0) {
                    t_Job_Zeile_3.setTextColor(Einstellungen.res.getColor(R.color.rot));
                } else {
                    t_Job_Zeile_3.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
                }
                break;

            case 2:
                // A separate Arbeitsmonat for today's month is built on every call, so mode 2
                // always shows the current month's saldo no matter which page is displayed.
                int mSaldo = new Arbeitsmonat(Einstellungen.aktJob.getId(),
                        Einstellungen.aktDatum.get(Calendar.YEAR),
                        Einstellungen.aktDatum.get(Calendar.MONTH)+1,
                        false,
                        false).getSaldo();
                t_Job_Zeile_3.setText(new Uhrzeit(mSaldo).getStundenString(true));
                t_Job_Zeile_3.setTypeface(Typeface.DEFAULT_BOLD);
                if (mSaldo<0) {
                    t_Job_Zeile_3.setTextColor(Einstellungen.res.getColor(R.color.rot));
                } else {
                    t_Job_Zeile_3.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
                }
                break;
            case 3:
                // wochensaldo manuell zusammestellen
                Uhrzeit mZeit = new Uhrzeit(0);
                StringBuilder mText = new StringBuilder();
                // The week is rebuilt only when mCal has moved into another calendar week, and
                // only then is the host told via onTagWechsel with this page's position and the
                // focused day.
                if (aWoche == null || aWoche.getNummer() != mCal.get(Calendar.WEEK_OF_YEAR)) {
                    aWoche = new ArbeitsWoche(mCal.getTimeInMillis());
                    mCallbacks.onTagWechsel(mPosition, mCal.get(Calendar.DAY_OF_MONTH));
                }
                mZeit.set(aWoche.getSoll());
                mText.append(Einstellungen.res.getString(R.string.woche)).append(" ").append(aWoche.getNummer());
                mText.append(" (").append(mZeit.getStundenString(true)).append(")");
                t_Job_Zeile_1.setText(mText);
                mZeit.set(aWoche.getIst());
                t_Job_Zeile_3.setText(mZeit.getStundenString(true));
                // The difference is Ist minus Soll; below zero it is shown red.
                mZeit.set(aWoche.getIst() - aWoche.getSoll());
                t_Job_Zeile_5.setText(mZeit.getStundenString(true));
                if (mZeit.getInt() < 0) {
                    t_Job_Zeile_5.setTextColor(Einstellungen.res.getColor(R.color.rot));
                } else {
                    t_Job_Zeile_5.setTextColor(Einstellungen.res.getColor(R.color.schwarz));
                }
                break;
        }
        // Monatszeilen aktualisieren
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_soll",true)) {
            t_Monat_Soll.setText(new Uhrzeit(aMonat.getSoll()).getStundenString(true));
        }
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_ist",true)) {
            t_Monat_Ist.setText(new Uhrzeit(aMonat.getIst()).getStundenString(true));
        }
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_dif",false)) {
            if ((aMonat.getIst() - aMonat.getSoll()) < 0) {
                t_Monat_Differenz.setTextColor(getResources().getColor(R.color.rot));
            } else {
                t_Monat_Differenz.setTextColor(getResources().getColor(R.color.schwarz));
            }
            t_Monat_Differenz.setText(new Uhrzeit(aMonat.getIst() - aMonat.getSoll()).getStundenString(true));
        }
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_vm",true)) {
            if ((aMonat.getSaldoVormonat()) < 0) {
                t_Vormonat_Saldo.setTextColor(getResources().getColor(R.color.rot));
            } else {
                t_Vormonat_Saldo.setTextColor(getResources().getColor(R.color.schwarz));
            }
            t_Vormonat_Saldo.setText(new Uhrzeit(aMonat.getSaldoVormonat()).getStundenString(true));
        }
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_saldo",true)) {
            if (aMonat.getSaldo() < 0) {
                t_Monat_Saldo.setTextColor(getResources().getColor(R.color.rot));
            } else {
                t_Monat_Saldo.setTextColor(getResources().getColor(R.color.schwarz));
            }
            t_Monat_Saldo.setText(new Uhrzeit(aMonat.getSaldo()).getStundenString(true));
        }

        // Same condition as the row's visibility, so today's saldo is computed only when the row
        // is shown.
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_r_s_heute",true) &&
                aMonat.getJahr() == Einstellungen.aktDatum.get(Calendar.YEAR) &&
                aMonat.getMonat() == Einstellungen.aktDatum.get(Calendar.MONTH)+1) {
            int mSaldo = aMonat.getSaldoHeute(Einstellungen.aktDatum.get(Calendar.DAY_OF_MONTH));
            if (mSaldo<0) {
                t_Tag_Saldo.setTextColor(getResources().getColor(R.color.rot));
            } else {
                t_Tag_Saldo.setTextColor(getResources().getColor(R.color.schwarz));
            }
            t_Tag_Saldo.setText(new Uhrzeit(mSaldo).getStundenString(true));
        }

        if (Einstellungen.mPreferenzen.getBoolean("opt_ueber",true)) {

            // Available balance: today's saldo in the current month, otherwise the month saldo,
            // plus the payout already entered. It is divided by the job's "runden" value and only
            // decides whether the payout field is enabled: 50 divided by 15 gives 3 and enables
            // it, 10 gives 0 and disables it, as does any balance at or below zero.
            int pSaldo;
            if (aMonat.getJahr() == Einstellungen.aktDatum.get(Calendar.YEAR) &&
                    aMonat.getMonat() == Einstellungen.aktDatum.get(Calendar.MONTH)+1) {
                pSaldo = aMonat.getSaldoHeute(Einstellungen.aktDatum.get(Calendar.DAY_OF_MONTH))+aMonat.getAuszahlung();
            } else {
                pSaldo = aMonat.getSaldo()+aMonat.getAuszahlung();
            }
            if (pSaldo > 0) {
                pSaldo = pSaldo/Einstellungen.aktJob.getInt("runden");
            } else {
                pSaldo = 0;
            }
            // The field shows the current payout itself, not the available balance computed above.
            t_Ueberstunden_Wert.setText(new Uhrzeit(aMonat.getAuszahlung()).getStundenString(true));
            t_Ueberstunden_Wert.setEnabled(pSaldo > 0);
        }



    }




    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        boolean mReturn = false;
        try {
            JobAuswahl.newInstance().show(getFragmentManager(),"JobAuswahl");
            mReturn = true;
        } catch (IllegalStateException e) {

        }

        return mReturn;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        boolean mReturn = false;
        if (Einstellungen.jobList.size() > 1) {
            int mListenPosition = Einstellungen.jobList.indexOf(Einstellungen.aktJob.getId());
            long mJobID;
            if ((mListenPosition + 1) < Einstellungen.jobList.size()) {
                mJobID = Long.parseLong(Einstellungen.jobList.get(mListenPosition + 1).toString());
            } else {
                mJobID = Long.parseLong(Einstellungen.jobList.get(0).toString());
            }
            Einstellungen.aktJob = new Arbeitsplatz(Einstellungen.Datenbank, mJobID);

            // After the active job changes, settings are reset and MainActivity is started anew,
            // then this activity finishes; when "anzeige_view" is not 1 the activity first sets
            // RESULT_CANCELED with its own intent.
            EinstellungenActivity.reset();

            Intent intent = new Intent();
            intent.setClass(getActivity(), MainActivity.class);

            startActivity(intent);
            if (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1))) != 1) {
                Intent returnIntent = getActivity().getIntent();
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
            }
            getActivity().finish();
            mReturn = true;
        }
        return mReturn;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        boolean mReturn = false;
        if (Einstellungen.jobList.size() > 1) {
            int mListenPosition = Einstellungen.jobList.indexOf(Einstellungen.aktJob.getId());
            long mJobID;
            int mListenSize = Einstellungen.jobList.size() - 1;
            if (motionEvent.getY() < motionEvent2.getY()) {
                // Wischen nach unten
                if (mListenPosition < mListenSize) {
                    mJobID = Long.parseLong(Einstellungen.jobList.get(mListenPosition + 1).toString());
                } else {
                    mJobID = Long.parseLong(Einstellungen.jobList.get(0).toString());
                }
            } else {
                // Wischen nach oben
                if (mListenPosition > 0) {
                    mJobID = Long.parseLong(Einstellungen.jobList.get(mListenPosition - 1).toString());
                } else {
                    mJobID = Long.parseLong(Einstellungen.jobList.get(mListenSize).toString());
                }
            }
            Einstellungen.aktJob = new Arbeitsplatz(Einstellungen.Datenbank, mJobID);

            EinstellungenActivity.reset();

            Intent intent = new Intent();
            intent.setClass(getActivity(), MainActivity.class);

            startActivity(intent);
            if (Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1))) != 1) {
                Intent returnIntent = getActivity().getIntent();
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
            }
            getActivity().finish();
            mReturn=true;
        }
        return mReturn;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.WertUeberMonat:
                final Uhrzeit mZeit;
                final Uhrzeit mMax;
                if (aMonat.getJahr() == Einstellungen.aktDatum.get(Calendar.YEAR) &&
                        aMonat.getMonat() == Einstellungen.aktDatum.get(Calendar.MONTH)+1) {
                    mMax = new Uhrzeit(aMonat.getSaldoHeute(Einstellungen.aktDatum.get(Calendar.DAY_OF_MONTH)));
                } else {
                    mMax = new Uhrzeit(aMonat.getSaldo());
                }
                mMax.set(mMax.getInt()+aMonat.getAuszahlung());

                if (Build.VERSION.SDK_INT < 21) {
                    aktZeitwahlView = (TextView) view;
                    //Neues Alert generieren und anzeigen
                    DezimalZeitwahl.newInstance(view.getContext(),
                            this,
                            0,
                            mMax.getInt(),
                            aMonat.getAuszahlung(),
                            Integer.parseInt(Einstellungen.mPreferenzen.getString("runden", "15")),
                            R.string.TitelUeberMonat,
                            Einstellungen.mPreferenzen.getBoolean("anzeige_dezimal",true)).show();
                } else {
                    // Feld für die Zeitanzeige
                    mZeit = new Uhrzeit(aMonat.getAuszahlung() > 0 ? aMonat.getAuszahlung() : 0);

                    final EditText input = new EditText(getActivity());
                    if (Einstellungen.mPreferenzen.getBoolean("anzeige_dezimal", true)) {
                        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else {
                        input.setInputType(InputType.TYPE_CLASS_DATETIME);
                    }
                    if (mZeit.getInt() > 0) {
                        input.setText(mZeit.getStundenString(false));
                        // With text pre-filled, the selection is extended to its end.
                        input.extendSelection(input.length());
                    }
                    //Fertige Buillder erzeugen
                    new AlertDialog.Builder(getActivity())
                            .setTitle(this.getString(R.string.TitelUeberMonat))
                            .setMessage(this.getString(R.string.message_ueberMonat, mMax.getStundenString(false)))
                            .setView(input)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String mBetrag;
                                    // Text containing ":" is parsed as an hours-and-minutes
                                    // string; any other text is read as a decimal number, with a
                                    // comma accepted as the decimal separator. If parsing fails a
                                    // toast is shown and mZeit keeps its pre-filled value. Empty
                                    // text sets 0.
                                    if (input.getText().length() > 0) {
                                        mBetrag = input.getText().toString();
                                        if (mBetrag.contains(":")) {
                                            mZeit.set(mBetrag);
                                        } else {
                                            mBetrag = input.getText().toString().replace(",", ".");
                                            try {
                                                mZeit.set(Float.valueOf(mBetrag).floatValue());
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getActivity(),getString(R.string.e_nummerformat),Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    } else {
                                        mZeit.set(0);
                                    }
                                    // The stored payout is clamped to the maximum: with a maximum
                                    // of 5:00 an input of 7 stores and shows 5:00.
                                    if (mZeit.getInt() <= mMax.getInt()) {
                                        t_Ueberstunden_Wert.setText(mZeit.getStundenString(true));
                                        aMonat.setAuszahlung(mZeit.getInt());
                                    } else {
                                        t_Ueberstunden_Wert.setText(mMax.getStundenString(true));
                                        aMonat.setAuszahlung(mMax.getInt());
                                    }

                                    // The static pager adapter is notified so the pages rebuild
                                    // with the new payout.
                                    MonatActivity.mPagerAdapter.notifyDataSetChanged();

                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * Interface für Klicks auf die Zeitwahl
     * @param view die Dezimalbox
     * @param stunden Stundenwert
     * @param minuten Minutenwert
     */
    @Override
    public void onTimeSet(TimePicker view, int stunden, int minuten) {
        // Hours and minutes become one Uhrzeit value, stored as the payout when the picker was
        // opened from the payout field. The text field is not set here; the pager notification is
        // the only refresh step.
        Uhrzeit mZeit = new Uhrzeit(stunden, minuten);
        switch (aktZeitwahlView.getId()) {
            case R.id.WertUeberMonat:
                aMonat.setAuszahlung(mZeit.getInt());
                MonatActivity.mPagerAdapter.notifyDataSetChanged();
                break;

        }

    }

    /**
     * Liste der Tages
     */

    class MonatsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final LayoutInflater mInflater;
        public MonatsListAdapter() {
            super();
            // Created in onActivityCreated, when getActivity() already returns the host.
            mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return aMonat.getTagZahl();
        }

        @Override
        public Object getItem(int i) {
            // No item objects are kept; bindView reads each day straight from aMonat.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated every time and convertView is ignored, so visibility changes
            // made in bindView never carry over from one day's row to another.
            LinearLayout itemView = (LinearLayout) mInflater.inflate(R.layout.fragment_tag_zeile, parent, false);
            bindView(itemView, position);
            return itemView;
        }
        private void bindView(LinearLayout view, int position) {
            //Daten für die Position
            ContentValues tag;
            if (Einstellungen.mPreferenzen.getBoolean("monat_sort",false)) {
                // Descending with 30 days and getStartTag() 1: position 0 asks for day 30 and
                // position 29 for day 1. Ascending asks for getStartTag() plus the position.
                // onItemClick and the scroll listener use the same arithmetic.
                tag = aMonat.getArbeitstag(aMonat.getTagZahl()-position+(aMonat.getStartTag()-1));
            } else {
                tag = aMonat.getArbeitstag(aMonat.getStartTag() + position);
            }

            //Werte für die Listenadaptaer
            Uhrzeit mVon = new Uhrzeit(0);
            Uhrzeit mBis = new Uhrzeit(0);

            // Without data for this position the row stays exactly as inflated.
            if (tag != null) {
                int soll = Einstellungen.aktJob.getTagSoll();
                Boolean pause = false;
                Boolean mWochenende = false;
                Calendar cal = Calendar.getInstance();

                // Id an die Zeile anhängen
                view.setId((int) getItemId(position));

                TextView t_Datum = (TextView)view.findViewById(R.id.tabelleDatum);
                TextView t_schicht1 = (TextView)view.findViewById(R.id.tabelleSchicht1);
                TextView t_schicht2 = (TextView)view.findViewById(R.id.tabelleSchicht2);
                TextView t_pause  = (TextView)view.findViewById(R.id.tabellePause);
                TextView t_netto  = (TextView)view.findViewById(R.id.tabelleNetto);
                TextView t_diff  = (TextView)view.findViewById(R.id.tabelleDiff);
                LinearLayout c_Container = (LinearLayout)view.findViewById(R.id.containerTag);
                ImageView i_schicht_1 = (ImageView)view.findViewById(R.id.imageSchicht1);
                ImageView i_schicht_2 = (ImageView)view.findViewById(R.id.imageSchicht2);
                TextView t_Bemerkung = (TextView)view.findViewById(R.id.tabelleBemerkung);

                // Only a positive "tag" value fills the row; otherwise just both shift texts are
                // cleared.
                if (tag.getAsInteger("tag") > 0) {
                    cal.set(aMonat.getJahr(), aMonat.getMonat() - 1, tag.getAsInteger("tag"), 0, 0, 0);
                    //Bezeichnung und Icon für Zusätze ermitteln
                    int mZusatz_1 = tag.getAsInteger("zusatz_1");
                    int mZusatz_2 = tag.getAsInteger("zusatz_2");
                    int mWirkung_1 = Einstellungen.aktJob.getZusatz_Wirkung(mZusatz_1);
                    int mWirkung_2 = Einstellungen.aktJob.getZusatz_Wirkung(mZusatz_2);

                    Boolean mSamstag = (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
                    Boolean mSonntag = (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
                    // Weekend handling depends on the job's Stundentyp: with Soll_Woche_6_1 only
                    // Sunday counts, with Soll_Woche_rollend no day does, and otherwise Saturday
                    // and Sunday do. The background colour follows the weekday alone.
                    if (Einstellungen.aktJob.getStundentyp()==Einstellungen.Soll_Woche_6_1) {
                        if (mSonntag) {
                            mWochenende = true;
                        }
                    } else if ((mSamstag || mSonntag) && Einstellungen.aktJob.getStundentyp() != Einstellungen.Soll_Woche_rollend) {
                        mWochenende = true;
                    }
                    if (mSamstag) {
                        c_Container.setBackgroundColor(Einstellungen.res.getColor(R.color.samstag));
                    }else if (mSonntag) {
                        c_Container.setBackgroundColor(Einstellungen.res.getColor(R.color.sonntag));
                    }

                    // Datum in voller Länge
                    DateFormat datumsstring = DateFormat.getDateInstance(DateFormat.FULL);
                    t_Datum.setText(datumsstring.format(cal.getTimeInMillis()));

                    // Zusätze 1 und 15 werden mit Von-Bis-Zeiten angezeigt
                    if (mZusatz_1 == 1 || mZusatz_1 == 15) {
                        mVon.set(tag.getAsInteger("von_1").intValue());
                        mBis.set(tag.getAsInteger("bis_1").intValue());
                        t_schicht1.setText(mVon.getString(false) + " - " + mBis.getString(false));
                        i_schicht_1.setImageResource(Einstellungen.aktJob.getZusatz_IconID(mZusatz_1));
                        // pause marks that a timed entry was shown; only then is the break time
                        // displayed below.
                        pause = true;
                    } else if (mZusatz_1 != 0) {
                        t_schicht1.setText(Einstellungen.aktJob.getZusatz_Name(mZusatz_1));
                        i_schicht_1.setImageResource(Einstellungen.aktJob.getZusatz_IconID(mZusatz_1));
                    } else {
                        t_schicht1.setText("");
                        i_schicht_1.setVisibility(View.GONE);
                    }
                    if (mZusatz_2 == 1 || mZusatz_2 == 15) {
                        mVon.set(tag.getAsInteger("von_2").intValue());
                        mBis.set(tag.getAsInteger("bis_2").intValue());
                        t_schicht2.setText(mVon.getString(false) + " - " + mBis.getString(false));
                        // The second icon appears only when the first entry was not a timed one;
                        // for two timed entries only the first icon is shown.
                        if (mZusatz_1 != 1 && mZusatz_1 != 15) {
                            i_schicht_2.setImageResource(Einstellungen.aktJob.getZusatz_IconID(mZusatz_2));
                        } else {
                            i_schicht_2.setVisibility(View.GONE);
                        }
                        pause = true;
                    } else if (mZusatz_2 != 0 && mZusatz_1 != mZusatz_2) {
                        i_schicht_2.setImageResource(Einstellungen.aktJob.getZusatz_IconID(mZusatz_2));
                        t_schicht2.setText(Einstellungen.aktJob.getZusatz_Name(mZusatz_2));
                    } else {
                        t_schicht2.setText("");
                        i_schicht_2.setVisibility(View.GONE);
                    }

                    // When neither entry has a Wirkung, the row shows no net, difference or break
                    // figures.
                    if (mWirkung_1==0 && mWirkung_2==0) {
                        t_netto.setText("");
                        t_diff.setText("");
                        t_pause.setText("");
                    } else {
                        // Pausenzeiten nur anzeigen wenn 1 und/oder 2 Zeiten haben
                        if (pause) {
                            t_pause.setText(new Uhrzeit(tag.getAsInteger("pause").intValue()).getStundenString(true) + " " + Einstellungen.res.getString(R.string.pause));
                        } else {
                            t_pause.setText("");
                        }

                        int netto;

                        // An Wochenenden abweichende Berechnung des Sollsaldos (Differenz zum Sollst.)
                        if (mWochenende) {
                            netto = aMonat.getTagArbeitNetto(tag.getAsInteger("tag"));
                            if (netto > 0) {
                                t_netto.setText(new Uhrzeit(netto).getStundenString(true));
                                // am Wochenende wird kein Soll abgezogen
                                if (mZusatz_1 == 3 || mZusatz_2 == 3) {
                                    netto = netto;
                                } else {
                                    netto = netto;
                                }
                                // Wenn berechnete Differenz ungelich Null und die Differenz in den Einstellungen zu sehen ist
                                if (netto != 0 && Einstellungen.mPreferenzen.getBoolean("opt_tagdiff", true)) {
                                    t_diff.setText("(" + new Uhrzeit(netto).getStundenString(false) + ")");
                                    if (netto < 0) {
                                        // Tage mit negativer Wirkung bekommen keine rote Schrift
                                        if (mWirkung_1 >= 0 && mWirkung_2 >= 0) {
                                            t_diff.setTextColor(Einstellungen.res.getColor(R.color.rot));
                                        } else {
                                            if (Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Woche_rollend) {
                                                t_diff.setVisibility(View.GONE);
                                            } else {
                                                t_diff.setTextColor(Einstellungen.res.getColor(R.color.sollstunden));
                                            }
                                        }
                                    }
                                } else {
                                    t_diff.setVisibility(View.GONE);
                                }
                            } else {
                                t_netto.setText("");
                                t_diff.setText("");
                                t_pause.setText("");
                            }
                        } else {
                            // On working days the net time is always shown, except for the rolling
                            // type, where zero or less stays blank.
                            netto = aMonat.getTagArbeitNetto(tag.getAsInteger("tag"));
                            if (Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Woche_rollend) {
                                if (netto > 0) {
                                    t_netto.setText(new Uhrzeit(netto).getStundenString(true));
                                } else {
                                    t_netto.setText("");
                                }
                            } else {
                                t_netto.setText(new Uhrzeit(netto).getStundenString(true));
                            }

                            // bei Zusatz 3 zählt nur das halbe Soll
                            if (mZusatz_1 == 3 || mZusatz_2 == 3) {
                                // With soll 480 and net 360, Zusatz 3 gives 360 - 240 = 120, any
                                // other entry gives 360 - 480 = -120. soll/2 is integer division,
                                // so 481 also halves to 240.
                                netto = netto - (soll / 2);
                            } else {
                                netto = netto - soll;
                            }

                            // Wenn berechnete Differenz ungelich Null und die Differenz in den Einstellungen zu sehen ist
                            if (netto != 0 && Einstellungen.mPreferenzen.getBoolean("opt_tagdiff", true)) {
                                t_diff.setText("(" + new Uhrzeit(netto).getStundenString(false) + ")");
                                // A negative difference is red when both Wirkungen are zero or
                                // more; if either is negative, the rolling type hides the
                                // difference and other types colour it with sollstunden.
                                if (netto < 0) {
                                    // Tage mit negativer Wirkung bekommen keine rote Schrift
                                    if (mWirkung_1 >= 0 && mWirkung_2 >= 0) {
                                        t_diff.setTextColor(Einstellungen.res.getColor(R.color.rot));
                                    } else {
                                        if (Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Woche_rollend) {
                                            t_diff.setVisibility(View.GONE);
                                        } else {
                                            t_diff.setTextColor(Einstellungen.res.getColor(R.color.sollstunden));
                                        }
                                    }
                                }
                            } else {
                                t_diff.setVisibility(View.GONE);
                            }

                        }
                    }
                    // Datenbank Feld mit Bemerkungen
                    t_Bemerkung.setText(tag.getAsString("bemerkung"));
                    // The remark line takes space only when the day has text in "bemerkung".
                    if (t_Bemerkung.getText().length()>0) {
                        t_Bemerkung.setVisibility(View.VISIBLE);
                    } else {
                        t_Bemerkung.setVisibility(View.GONE);
                    }


                } else {
                    t_schicht1.setText("");
                    t_schicht2.setText("");
                }
            }

        }

        //Arbeitstag auswählen
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tapped row's day is put into mCal using the bindView mapping; descending with 30
            // rows and getStartTag() 1, row 0 is day 30.
            if (Einstellungen.mPreferenzen.getBoolean("monat_sort",false)) {
                mCal.set(Calendar.DAY_OF_MONTH, mListe.getCount() - i + aMonat.getStartTag() - 1);
            } else {
                mCal.set(Calendar.DAY_OF_MONTH, aMonat.getStartTag() + i);
            }

            Intent intent = new Intent();
            intent.setClass(getActivity(), ArbeitstagActivity.class);
            intent.putExtra("anzeige_datum", mCal.getTimeInMillis());
            // When "anzeige_view" is not 1 the fragment starts the day activity with CLEAR_TOP and
            // finishes its host; otherwise the host activity starts it for result and stays open.
            if ( Integer.parseInt(Einstellungen.mPreferenzen.getString("anzeige_view", String.valueOf(1))) != 1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MonatFragment.this.startActivityForResult(intent, Einstellungen.RESULT_QUIT);
                getActivity().finish();
            } else {
                getActivity().startActivityForResult(intent, Einstellungen.RESULT_QUIT);
            }
        }
    }

    /**
     * Implemented by the host activity; updateView calls onTagWechsel with this page's position
     * and the focused day of month whenever the mode 3 header moves to another week.
     */
    public interface MonatFragmentCallbacks {
        void onTagWechsel(int aPosition, int aTag);
    }

}
