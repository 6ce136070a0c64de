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

/**
 * Wahl des Zeitraums für den CSV-Export (Woche, Monat, LGAV-Monat oder Jahr) und des
 * Trennzeichens. Jede Datumsänderung geht an die ExportActivity.
 */
public class ExportCsvFragment
        extends Fragment
        implements View.OnClickListener, NumberPickerX2.NumberPickerX2Listener {
    private final int TAG_WOCHE = 0;
    private final int TAG_MONAT = 1;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /** mögliche Trennzeichen, gleiche Reihenfolge wie die Texte in trennerTexte() */
    private static final String[] TRENNER = {";", "#"};

    private Context mContext;
    private LinearLayout cWoche, cMonat, cJahr;
    private TextView tWocheBeginn, tWocheEnde;
    private TextView tWoche, tMonat, tJahr, tTrenner;
    private RadioGroup rAuswahl;
    private Calendar mBeginn;/** Datum des Anfangs */
    private Calendar mAktuell;/** Das gewählte Datum */
    private Calendar mEnde;/** Letztes wählbares Datum */
    private Calendar wEnde;/** Ende der gewählten Woche */
    private DateFormat fWoche;/** Format für die Kalenderwoche */
    private DateFormat fMonat;/** Format für den Monat */
    /** Typ des Exportes:<p>1: LGAV<br>2: Stunden<br>3: Woche<br>4: Jahr</p> */
    protected int expTyp = 3;

    public ExportCsvFragment() {
        mBeginn = Calendar.getInstance();
        mAktuell = Calendar.getInstance();
        mEnde = Calendar.getInstance();
        wEnde = Calendar.getInstance();
        fWoche = new SimpleDateFormat("w/yyyy");
        fMonat = new SimpleDateFormat("MMMM yyyy");
    }

    public static ExportCsvFragment newInstance(int sectionNumber, long datum) {
        ExportCsvFragment fragment = new ExportCsvFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putLong("anzeige_datum", datum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_export_csv, container, false);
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
        cWoche = (LinearLayout) rootView.findViewById(R.id.expCSVContainerWoche);
        tWoche = (TextView) rootView.findViewById(R.id.expCSVWocheWert);
        tWocheBeginn = (TextView) rootView.findViewById(R.id.expCSVWocheBeginn);
        tWocheEnde = (TextView) rootView.findViewById(R.id.expCSVWocheEnde);
        zeigeWoche();
        tWoche.setOnClickListener(this);
        tWocheBeginn.setOnClickListener(this);
        //---Monat---------------------------
        cMonat = (LinearLayout) rootView.findViewById(R.id.expCSVContainerMonat);
        tMonat = (TextView) rootView.findViewById(R.id.expCSVMonatWert);
        tMonat.setOnClickListener(this);
        tMonat.setText(fMonat.format(mAktuell.getTime()));
        //---Jahr---------------------------
        cJahr = (LinearLayout) rootView.findViewById(R.id.expCSVContainerJahr);
        tJahr = (TextView) rootView.findViewById(R.id.expCSVJahrWert);
        tJahr.setOnClickListener(this);
        tJahr.setText(String.valueOf(mAktuell.get(Calendar.YEAR)));
        //---Trennzeichen---------------------
        tTrenner = (TextView) rootView.findViewById(R.id.expCSVTrennerWert);
        tTrenner.setOnClickListener(this);
        tTrenner.setText(trennerTexte()[trennerIndex()]);
        //---Radiobuttons---------------------
        rAuswahl = (RadioGroup) rootView.findViewById(R.id.expCSVButtonGroup);
        rAuswahl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.expCSVButtonJahr:
                        zeigeContainer(cJahr);
                        expTyp = 4;
                        tJahr.setText(String.valueOf(mAktuell.get(Calendar.YEAR)));
                        break;
                    case R.id.expCSVButtonLGAV:
                        zeigeContainer(cMonat);
                        expTyp = 1;
                        tMonat.setText(fMonat.format(mAktuell.getTime()));
                        break;
                    case R.id.expCSVButtonStunden:
                        zeigeContainer(cMonat);
                        expTyp = 2;
                        tMonat.setText(fMonat.format(mAktuell.getTime()));
                        break;
                    case R.id.expCSVButtonWoche:
                        zeigeContainer(cWoche);
                        expTyp = 3;
                        zeigeWoche();
                        break;
                }
            }
        });
        return rootView;
    }

    private void zeigeContainer(LinearLayout c) {
        cWoche.setVisibility(c == cWoche ? View.VISIBLE : View.GONE);
        cMonat.setVisibility(c == cMonat ? View.VISIBLE : View.GONE);
        cJahr.setVisibility(c == cJahr ? View.VISIBLE : View.GONE);
    }

    private void zeigeWoche() {
        tWoche.setText(fWoche.format(mAktuell.getTime()));
        tWocheBeginn.setText(Einstellungen.datumsformat.format(mAktuell.getTime()));
        tWocheEnde.setText(Einstellungen.datumsformat.format(wEnde.getTime()));
    }

    private String[] trennerTexte() {
        return new String[]{getString(R.string.exp_csv_semicolon), getString(R.string.exp_csv_hashtag)};
    }

    /** Index des gespeicherten Trennzeichens, Vorgabe ";" wie in den CSV-Exporten */
    private int trennerIndex() {
        return TRENNER[1].equals(Einstellungen.mPreferenzen.getString(Einstellungen.KEY_EXPORT_CSV_TRENNER, TRENNER[0])) ? 1 : 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expCSVTrennerWert:
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.exp_trenner)
                        .setSingleChoiceItems(trennerTexte(), trennerIndex(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Einstellungen.mPreferenzen.edit().putString(Einstellungen.KEY_EXPORT_CSV_TRENNER, TRENNER[which]).apply();
                                tTrenner.setText(trennerTexte()[which]);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.expCSVJahrWert:
                AlertDialog.Builder jDialog = new AlertDialog.Builder(mContext);
                jDialog.setTitle(Einstellungen.res.getString(R.string.exp_jahr_wahl));
                final NumberPicker mPicker = new NumberPicker(jDialog.getContext());
                mPicker.setMinValue(mBeginn.get(Calendar.YEAR));
                mPicker.setMaxValue(mEnde.get(Calendar.YEAR));
                mPicker.setValue(mAktuell.get(Calendar.YEAR));
                jDialog.setView(mPicker);
                jDialog.setPositiveButton(R.string.fertig,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mAktuell.set(Calendar.YEAR, mPicker.getValue());
                                tJahr.setText(String.valueOf(mPicker.getValue()));
                                ((ExportActivity) getActivity()).onDateChanged(mAktuell);
                            }
                        });
                jDialog.create().show();
                break;
            case R.id.expCSVMonatWert:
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
            case R.id.expCSVWocheBeginn:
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
            case R.id.expCSVWocheWert:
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
