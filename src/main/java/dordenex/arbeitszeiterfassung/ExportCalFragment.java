package dordenex.arbeitszeiterfassung;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Wahl des Zeitraums für den Kalender-Export (Woche oder Monat).
 * Jede Datumsänderung geht an die ExportActivity.
 */
public class ExportCalFragment
        extends Fragment
        implements View.OnClickListener, NumberPickerX2.NumberPickerX2Listener {
    private final int TAG_WOCHE = 0;
    private final int TAG_MONAT = 1;
    private static final String ARG_SECTION_NUMBER = "section_number";

    private Context mContext;
    private LinearLayout cWoche, cMonat;
    private TextView tWocheBeginn, tWocheEnde;
    private TextView tWoche, tMonat;
    private RadioGroup rAuswahl;
    private Calendar mBeginn;/** Datum des Anfangs */
    private Calendar mAktuell;/** Das gewählte Datum */
    private Calendar mEnde;/** Letztes wählbares Datum */
    private Calendar wEnde;/** Ende der gewählten Woche */
    private DateFormat fWoche;/** Format für die Kalenderwoche */
    private DateFormat fMonat;/** Format für den Monat */
    /** Typ des Exportes:<p>2: Monat<br>3: Woche</p> */
    protected int expTyp = 3;

    public ExportCalFragment() {
        mBeginn = Calendar.getInstance();
        mAktuell = Calendar.getInstance();
        mEnde = Calendar.getInstance();
        wEnde = Calendar.getInstance();
        fWoche = new SimpleDateFormat("w/yyyy");
        fMonat = new SimpleDateFormat("MMMM yyyy");
    }

    public static ExportCalFragment newInstance(int sectionNumber, long datum) {
        ExportCalFragment fragment = new ExportCalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putLong("anzeige_datum", datum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_export_cal, container, false);
        mContext = rootView.getContext();
        //---Anzeigedatum, auf den Montag der Woche---------
        mBeginn.setTime(Einstellungen.aktJob.getStartDatum());
        mAktuell.setTimeInMillis(getArguments().getLong("anzeige_datum"));
        mAktuell.add(Calendar.DAY_OF_MONTH, 2 - mAktuell.get(Calendar.DAY_OF_WEEK));
        //--Letztes wählbares Datum
        mEnde.setTimeInMillis(Einstellungen.aktDatum.getTimeInMillis());
        mEnde.add(Calendar.MONTH, Einstellungen.aktJob.getMonate_Zukunft());
        wEnde.setTime(mAktuell.getTime());
        wEnde.add(Calendar.DAY_OF_MONTH, 6);
        //-----Woche---------------------------
        cWoche = (LinearLayout) rootView.findViewById(R.id.expCALContainerWoche);
        tWoche = (TextView) rootView.findViewById(R.id.expCALWocheWert);
        tWocheBeginn = (TextView) rootView.findViewById(R.id.expCALWocheBeginn);
        tWocheEnde = (TextView) rootView.findViewById(R.id.expCALWocheEnde);
        zeigeWoche();
        tWoche.setOnClickListener(this);
        tWocheBeginn.setOnClickListener(this);
        //---Monat---------------------------
        cMonat = (LinearLayout) rootView.findViewById(R.id.expCALContainerMonat);
        tMonat = (TextView) rootView.findViewById(R.id.expCALMonatWert);
        tMonat.setOnClickListener(this);
        tMonat.setText(fMonat.format(mAktuell.getTime()));
        //---Radiobuttons---------------------
        rAuswahl = (RadioGroup) rootView.findViewById(R.id.expCALButtonGroup);
        rAuswahl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.expCALButtonStunden:
                        cWoche.setVisibility(View.GONE);
                        cMonat.setVisibility(View.VISIBLE);
                        expTyp = 2;
                        tMonat.setText(fMonat.format(mAktuell.getTime()));
                        break;
                    case R.id.expCALButtonWoche:
                        cWoche.setVisibility(View.VISIBLE);
                        cMonat.setVisibility(View.GONE);
                        expTyp = 3;
                        zeigeWoche();
                        break;
                }
            }
        });
        return rootView;
    }

    private void zeigeWoche() {
        tWoche.setText(fWoche.format(mAktuell.getTime()));
        tWocheBeginn.setText(Einstellungen.datumsformat.format(mAktuell.getTime()));
        tWocheEnde.setText(Einstellungen.datumsformat.format(wEnde.getTime()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expCALMonatWert:
                NumberPickerX2 pDialog = NumberPickerX2.newInstance(mContext, this, TAG_MONAT);
                pDialog.setMin(1, mBeginn.get(Calendar.YEAR));
                pDialog.setMax(12, mEnde.get(Calendar.YEAR));
                pDialog.setWert(mAktuell.get(Calendar.MONTH) + 1, mAktuell.get(Calendar.YEAR));
                pDialog.setTrenner(" ");
                String[] namenMonat = new DateFormatSymbols().getMonths();
                for (int i = 0; i < 12; i++) {
                    pDialog.addValues(true, namenMonat[i]);
                }
                pDialog.setTitel(getString(R.string.monatswahl));
                pDialog.show(getFragmentManager(), getString(R.string.exp_woche_wahl));
                break;
            case R.id.expCALWocheBeginn:
                DatePickerDialog.OnDateSetListener wListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        mAktuell.set(year, month, dayOfMonth);
                        mAktuell.add(Calendar.DAY_OF_MONTH, 2 - mAktuell.get(Calendar.DAY_OF_WEEK));
                        wEnde.setTime(mAktuell.getTime());
                        wEnde.add(Calendar.DAY_OF_MONTH, 6);
                        zeigeWoche();
                        ((ExportActivity) getActivity()).onDateChanged(mAktuell);
                    }
                };
                final DatePickerDialog wDialog = new DatePickerDialog(mContext, wListener,
                        mAktuell.get(Calendar.YEAR), mAktuell.get(Calendar.MONTH),
                        mAktuell.get(Calendar.DAY_OF_MONTH));
                wDialog.getDatePicker().setMinDate(mBeginn.getTimeInMillis());
                wDialog.getDatePicker().setMaxDate(mEnde.getTimeInMillis());
                wDialog.show();
                break;
            case R.id.expCALWocheWert:
                NumberPickerX2 pDialog1 = NumberPickerX2.newInstance(mContext, this, TAG_WOCHE);
                pDialog1.setMin(1, mBeginn.get(Calendar.YEAR));
                pDialog1.setMax(mAktuell.getActualMaximum(Calendar.WEEK_OF_YEAR), mEnde.get(Calendar.YEAR));
                pDialog1.setWert(mAktuell.get(Calendar.WEEK_OF_YEAR), mAktuell.get(Calendar.YEAR));
                pDialog1.setTrenner("/");
                pDialog1.setTitel(getString(R.string.exp_woche_wahl));
                pDialog1.show(getFragmentManager(), getString(R.string.exp_woche_wahl));
                break;
        }
    }

    @Override
    public void onNumberSet(int wert_1, int wert_2, int tag) {
        switch (tag) {
            case TAG_WOCHE:
                mAktuell.set(Calendar.YEAR, wert_2);
                mAktuell.set(Calendar.WEEK_OF_YEAR, wert_1);
                wEnde.setTime(mAktuell.getTime());
                wEnde.add(Calendar.DAY_OF_MONTH, 6);
                zeigeWoche();
                break;
            case TAG_MONAT:
                // Tag 1, sonst springt z.B. der 31. in einem kürzeren Monat in den nächsten
                mAktuell.set(wert_2, wert_1 - 1, 1);
                tMonat.setText(fMonat.format(mAktuell.getTime()));
                break;
        }
        ((ExportActivity) getActivity()).onDateChanged(mAktuell);
    }
}
