/*
 * Wraps the PDF export fragment's view in the CSV layout and adds a field showing the current
 * separator. Tapping the field opens a single-choice dialog. The choice is stored under
 * KEY_EXPORT_CSV_TRENNER, and ExportCSVMonat reads that key when the next export object is
 * created. The dialog index selects both the text and the value, so TRENNER and trennerTexte must
 * keep the same order.
 */
package dordenex.arbeitszeiterfassung;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wahl des Zeitraums für den CSV-Export wie beim PDF-Export (Woche, Monat, LGAV-Monat oder Jahr),
 * dazu das Trennzeichen, das die CSV-Exporte aus den Preferenzen lesen.
 */
public class ExportCsvFragment extends ExportPdfFragment {
    /** mögliche Trennzeichen, gleiche Reihenfolge wie die Texte in trennerTexte() */
    private static final String[] TRENNER = {";", "#"};

    public static ExportCsvFragment newInstance(int sectionNumber, long datum) {
        ExportCsvFragment fragment = new ExportCsvFragment();
        fragment.setArguments(ExportPdfFragment.newInstance(sectionNumber, datum).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outer CSV layout is inflated as a ViewGroup so that the inherited PDF view can be
        // added into it.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_export_csv, container, false);
        // rootView is passed as the container, so the inner view gets layout parameters that match
        // the outer layout.
        rootView.addView(super.onCreateView(inflater, rootView, savedInstanceState));
        final TextView tTrenner = (TextView) rootView.findViewById(R.id.expCSVTrennerWert);
        tTrenner.setText(trennerTexte()[trennerIndex()]);
        tTrenner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.exp_trenner)
                        .setSingleChoiceItems(trennerTexte(), trennerIndex(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // apply updates the in-memory preferences immediately and writes
                                // to disk in the background.
                                Einstellungen.mPreferenzen.edit().putString(Einstellungen.KEY_EXPORT_CSV_TRENNER, TRENNER[which]).apply();
                                tTrenner.setText(trennerTexte()[which]);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        return rootView;
    }

    private String[] trennerTexte() {
        return new String[]{getString(R.string.exp_csv_semicolon), getString(R.string.exp_csv_hashtag)};
    }

    /** Index des gespeicherten Trennzeichens, Vorgabe ";" wie in den CSV-Exporten */
    private int trennerIndex() {
        // Any stored value other than "#" maps to index 0, so an unknown value is shown as the
        // semicolon choice.
        return TRENNER[1].equals(Einstellungen.mPreferenzen.getString(Einstellungen.KEY_EXPORT_CSV_TRENNER, TRENNER[0])) ? 1 : 0;
    }
}
