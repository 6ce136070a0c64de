/*
 * Lets the user choose the period for a PDF export (a week, a month or a year) and reports each
 * new choice to the hosting ExportActivity through onDateChanged. All pickers read and change one
 * shared Calendar, mAktuell, which onCreateView seeds from the "anzeige_datum" argument written by
 * newInstance and snaps to a Monday. The choosable range runs from the job's start date to today
 * plus the job's future months. The radio group decides which of the three containers is shown and
 * sets expTyp. Clicks on the shown values open a year picker, a NumberPickerX2 for month or week,
 * or a DatePickerDialog, and their results come back through the dialog listeners or onNumberSet;
 * onCreateView must have run first, since it fills the views and range calendars these use.
 */
package dordenex.arbeitszeiterfassung;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExportPdfFragment
        extends Fragment
        implements View.OnClickListener, NumberPickerX2.NumberPickerX2Listener {
    /**
     * Tags handed to NumberPickerX2 and returned in onNumberSet, telling a week pick (0) apart
     * from a month pick (1).
     */
    private final int TAG_WOCHE = 0;
    private final int TAG_MONAT = 1;
    // The fragment argument representing the section number for a
// fragment.
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Context of the inflated root view, set in onCreateView and used to build every dialog, so no
     * click handler may run before that.
     */
    private Context mContext;
    private LinearLayout cWoche, cMonat, cJahr;
    private TextView tWocheBeginn, tWocheEnde;
    private TextView tWoche, tMonat, tJahr;
    private RadioGroup rAuswahl;
    /**
     * Id of the checked radio button, read at creation and then updated on each change;
     * getCheckedRadioButtonId gives -1 when none is checked.
     */
    private int aAuswahl;
    private final int AUSWAHL_WOCHE = R.id.expPDFButtonWoche;
    private final int AUSWAHL_LGAV = R.id.expPDFButtonLGAV;
    private final int AUSWAHL_MONAT = R.id.expPDFButtonStunden;
    private final int AUSWAHL_JAHR = R.id.expPDFButtonJahr;
    private String STATE_AUSWAHL = "aAuswahl";
    private  String STATE_BEGINN = "dBeginn";
    private String STATE_ENDE = "dEnde";
    private Calendar mBeginn;/** Datum des Anfangs */
    private Calendar mAktuell;/** Das gewählte Datum */
    private Calendar mEnde;/** Letztes wählbares Datum */
    private Calendar wEnde;/** Ende der gewählten Woche */
    private DateFormat fWoche;/** Format für die Kalenderwoche */
    private DateFormat fMonat;/** Format für den Monat */
    /** Typ des Exportes:<p>1: LGAV<br>2: Stunden<br>3: Woche<br>4: Jahr</p> */
    protected int expTyp = Einstellungen.TYP_WOCHE;

    /**
     * The calendars are created once and then changed in place by every handler; both formats use
     * the default locale, giving week of year and year separated by a slash, and the full month
     * name with the year.
     */
    public ExportPdfFragment() {
    mBeginn = Calendar.getInstance();
    mAktuell = Calendar.getInstance();
    mEnde = Calendar.getInstance();
    wEnde = Calendar.getInstance();
    fWoche = new SimpleDateFormat("w/yyyy");
    fMonat = new SimpleDateFormat("MMMM yyyy");
}

    /**
     * Returns a new instance of ExportPdfFragment.
     */
    public static ExportPdfFragment newInstance(
            int sectionNumber, long datum) {
        // onCreateView reads the date back as epoch milliseconds under the same "anzeige_datum"
        // key.
        ExportPdfFragment fragment = new ExportPdfFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putLong("anzeige_datum", datum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves the date back to the Monday of its week, since Calendar.MONDAY is 2. A Wednesday (4)
     * goes back 2 days. A Sunday (1) goes back 6 days, as it ends the week from Monday to Sunday.
     */
    static void aufMontag(Calendar cal) {
        // (DAY_OF_WEEK + 5) % 7 is the number of days since Monday: Monday (2) gives 0 and
        // Saturday (7) gives 5. Calendar.add carries a step back past the 1st into the previous
        // month.
        cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
    }
    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_export_pdf,
                container, false);
        // Kept for the dialogs opened later in onClick.
        mContext = rootView.getContext();
        //---Anzeigedatum---------
        mBeginn.setTime(Einstellungen.aktJob.getStartDatum());
        // The date from newInstance is taken with its time of day, and only the day is moved to
        // Monday below.
        mAktuell.setTimeInMillis(getArguments().getLong("anzeige_datum"));
        //---Kalenderwoche für Montag berechnen---------
        aufMontag(mAktuell);
        //--Letztes wählbares Datum
        mEnde.setTimeInMillis(Einstellungen.aktDatum.getTimeInMillis());
        // The last choosable date is today plus the job's future months; it caps the year picker,
        // the year column of both NumberPickerX2 dialogs and the date picker.
        mEnde.add(Calendar.MONTH, Einstellungen.aktJob.getMonate_Zukunft());
        //---Ende der Woche berechnen---------
        wEnde.setTime(mAktuell.getTime());
        // Six days after the Monday gives the Sunday, so the shown week runs Monday to Sunday.
        wEnde.add(Calendar.DAY_OF_MONTH, 6);
        //-----Woche---------------------------
        cWoche = (LinearLayout) rootView.findViewById(R.id.expPDFContainerWoche);
        tWoche = (TextView) rootView.findViewById(R.id.expPDFWocheWert);
        tWocheBeginn = (TextView) rootView.findViewById(R.id.expPDFWocheBeginn);
        tWocheEnde = (TextView) rootView.findViewById(R.id.expPDFWocheEnde);
        // Week, month and year all start from the same Monday, so when a week begins in the
        // previous month, the month and year shown are those of that Monday.
        tWoche.setText(fWoche.format(mAktuell.getTime()));
        tWocheBeginn.setText(Einstellungen.datumsformat.format(mAktuell.getTime()));
        tWocheEnde.setText(Einstellungen.datumsformat.format(wEnde.getTime()));
        // Only the week number and the start date open pickers; the end date is derived and gets
        // no listener.
        tWoche.setOnClickListener(this);
        tWocheBeginn.setOnClickListener(this);
        //---Monat---------------------------
        cMonat = (LinearLayout) rootView.findViewById(R.id.expPDFContainerMonat);
        tMonat = (TextView) rootView.findViewById(R.id.expPDFMonatWert);
        tMonat.setOnClickListener(this);
        tMonat.setText(fMonat.format(mAktuell.getTime()));
        //---Jahr---------------------------
        cJahr = (LinearLayout) rootView.findViewById(R.id.expPDFContainerJahr);
        tJahr = (TextView) rootView.findViewById(R.id.expPDFJahrWert);
        tJahr.setOnClickListener(this);
        tJahr.setText(String.valueOf(mAktuell.get(Calendar.YEAR)));
        //---Radiobuttons---------------------
        rAuswahl = (RadioGroup) rootView.findViewById(R.id.expPDFButtonGroup);
        aAuswahl = rAuswahl.getCheckedRadioButtonId();
        // Each switch shows one container, sets expTyp and refreshes that container's text from
        // mAktuell before telling the activity, so a date picked in one mode carries over to the
        // next.
        rAuswahl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                aAuswahl = i;
                switch (i) {
                    case R.id.expPDFButtonJahr:
                        cWoche.setVisibility(View.GONE);
                        cMonat.setVisibility(View.GONE);
                        cJahr.setVisibility(View.VISIBLE);
                        expTyp = Einstellungen.TYP_JAHR;
                        // Refreshed here because a month or week pick changes mAktuell without
                        // touching the hidden year text.
                        tJahr.setText(String.valueOf(mAktuell.get(Calendar.YEAR)));
                        break;
                    case R.id.expPDFButtonLGAV:
                        cWoche.setVisibility(View.GONE);
                        cMonat.setVisibility(View.VISIBLE);
                        cJahr.setVisibility(View.GONE);
                        // LGAV and hours share the month container and differ only in expTyp.
                        expTyp = Einstellungen.TYP_LGAV;
                        tMonat.setText(fMonat.format(mAktuell.getTime()));
                        break;
                    case R.id.expPDFButtonStunden:
                        cWoche.setVisibility(View.GONE);
                        cMonat.setVisibility(View.VISIBLE);
                        cJahr.setVisibility(View.GONE);
                        expTyp = Einstellungen.TYP_MONAT;
                        tMonat.setText(fMonat.format(mAktuell.getTime()));
                        break;
                    case R.id.expPDFButtonWoche:
                        cWoche.setVisibility(View.VISIBLE);
                        cMonat.setVisibility(View.GONE);
                        cJahr.setVisibility(View.GONE);
                        expTyp = Einstellungen.TYP_WOCHE;
                        // A month or year pick may have left mAktuell on another weekday, so the
                        // week is taken again from the Monday of that date.
                        aufMontag(mAktuell);
                        wEnde.setTime(mAktuell.getTime());
                        wEnde.add(Calendar.DAY_OF_MONTH, 6);
                        tWoche.setText(fWoche.format(mAktuell.getTime()));
                        tWocheBeginn.setText(Einstellungen.datumsformat.format(mAktuell.getTime()));
                        tWocheEnde.setText(Einstellungen.datumsformat.format(wEnde.getTime()));
                        break;
                }
                ((ExportActivity) getActivity()).onDateChanged(mAktuell);
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each case opens a dialog bounded by mBeginn and mEnde, and mAktuell only changes when
        // the user confirms.
        switch (view.getId()){
            case R.id.expPDFJahrWert:
                AlertDialog.Builder jDialog = new AlertDialog.Builder(mContext);
                jDialog.setTitle(Einstellungen.res.getString(R.string.exp_jahr_wahl));
                // Final so the button listener can read the chosen value; the range runs from the
                // job's start year to the last choosable year.
                final NumberPicker mPicker = new NumberPicker(jDialog.getContext());
                mPicker.setMinValue(mBeginn.get(Calendar.YEAR));
                mPicker.setMaxValue(mEnde.get(Calendar.YEAR));
                mPicker.setValue(mAktuell.get(Calendar.YEAR));
                jDialog.setView(mPicker);
                jDialog.setPositiveButton(R.string.fertig,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Only the year changes, so month and day stay; a lenient Calendar
                                // moves a 29 February set into a non-leap year to 1 March.
                                mAktuell.set(Calendar.YEAR, mPicker.getValue());
                                tJahr.setText(String.valueOf(mPicker.getValue()));
                                ((ExportActivity) getActivity()).onDateChanged(mAktuell);
                            }
                        });
                jDialog.create().show();
                break;
            case R.id.expPDFMonatWert:
                // The result returns through onNumberSet with TAG_MONAT, the first value being the
                // 1-based month and the second the year.
                NumberPickerX2 pDialog = NumberPickerX2.newInstance(mContext, this, TAG_MONAT);
                pDialog.setMin(1, mBeginn.get(Calendar.YEAR));
                pDialog.setMax(12, mEnde.get(Calendar.YEAR));
                // Calendar.MONTH is 0-based, so 1 is added to fit the picker's range of 1 to 12.
                pDialog.setWert(mAktuell.get(Calendar.MONTH) + 1, mAktuell.get(Calendar.YEAR));
                pDialog.setTrenner(" ");
                // getMonths can give more than 12 entries, so only the first 12 are added, as
                // labels for the values 1 to 12.
                String[] namenMonat = new DateFormatSymbols().getMonths();
                for (int i = 0; i < 12; i++) {
                    pDialog.addValues(true, namenMonat[i]);
                }
                pDialog.setTitel(getString(R.string.monatswahl));
                pDialog.show(getFragmentManager(), getString(R.string.exp_woche_wahl));
                break;
            case R.id.expPDFWocheBeginn:
                DatePickerDialog.OnDateSetListener wListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int dayOfMonth) {
                        // Only year, month and day are set, so the time of day of mAktuell is
                        // kept.
                        mAktuell.set(year, month, dayOfMonth);
                        // The picked date is snapped to the Monday of its week.
                        aufMontag(mAktuell);
                        tWoche.setText(fWoche.format(mAktuell.getTime()));
                        tWocheBeginn.setText(Einstellungen.datumsformat.format(mAktuell.getTime()));
                        wEnde.setTime(mAktuell.getTime());
                        wEnde.add(Calendar.DAY_OF_MONTH, 6);
                        tWocheEnde.setText(Einstellungen.datumsformat.format(wEnde.getTime()));
                        ((ExportActivity) getActivity()).onDateChanged(mAktuell);
                    }
                };

                // The picker opens on the current Monday and only allows dates from the job start
                // to the last choosable date.
                final DatePickerDialog wDialog = new DatePickerDialog(mContext, wListener,
                        mAktuell.get(Calendar.YEAR), mAktuell.get(Calendar.MONTH),
                        mAktuell.get(Calendar.DAY_OF_MONTH));
                wDialog.getDatePicker().setMinDate(mBeginn.getTimeInMillis());
                wDialog.getDatePicker().setMaxDate(mEnde.getTimeInMillis());
                wDialog.show();
                break;
            case R.id.expPDFWocheWert:
                // The week column's maximum is the number of weeks in mAktuell's year at opening,
                // even if another year is then chosen in the second column.
                NumberPickerX2 kwDialog = NumberPickerX2.newInstance(mContext, this, TAG_WOCHE);
                kwDialog.setMin(1, mBeginn.get(Calendar.YEAR));
                kwDialog.setMax(
                        mAktuell.getActualMaximum(Calendar.WEEK_OF_YEAR),
                        mEnde.get(Calendar.YEAR));
                kwDialog.setWert(mAktuell.get(Calendar.WEEK_OF_YEAR), mAktuell.get(Calendar.YEAR));
                kwDialog.setTrenner("/");
                kwDialog.setTitel(getString(R.string.exp_woche_wahl));
                kwDialog.show(getFragmentManager(), getString(R.string.exp_woche_wahl));
                break;
        }
    }
    /**
     * The tag says whether the two values are week and year or month and year, and after either
     * case the activity is told once.
     */
    @Override
    public void onNumberSet(int wert_1, int wert_2, int tag) {
        switch(tag){
            case TAG_WOCHE:
                // Setting WEEK_OF_YEAR last makes it the most recent field, so Calendar works out
                // the date from the week rather than from the old month and day.
                mAktuell.set(Calendar.YEAR, wert_2);
                mAktuell.set(Calendar.WEEK_OF_YEAR, wert_1);
                // The Sunday and all three week texts are worked out again from the new start.
                wEnde.setTime(mAktuell.getTime());
                wEnde.add(Calendar.DAY_OF_MONTH, 6);
                tWoche.setText(fWoche.format(mAktuell.getTime()));
                tWocheBeginn.setText(Einstellungen.datumsformat.format(mAktuell.getTime()));
                tWocheEnde.setText(Einstellungen.datumsformat.format(wEnde.getTime()));
                break;
            case TAG_MONAT:
                // The month from the picker is 1-based, so 1 is subtracted for Calendar. The 1st
                // keeps a shorter month from rolling over into the next.
                mAktuell.set(wert_2, wert_1 - 1, 1);
                tMonat.setText(fMonat.format(mAktuell.getTime()));
                break;
        }
        ((ExportActivity) getActivity()).onDateChanged(mAktuell);
    }
}
