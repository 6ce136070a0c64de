/*
 * Period choice for the calendar export. It reuses the PDF export fragment's arguments and view,
 * and hides the LGAV and year buttons so that only the other period choices remain.
 */
package dordenex.arbeitszeiterfassung;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wahl des Zeitraums für den Kalender-Export wie beim PDF-Export, aber nur Woche oder Monat.
 */
public class ExportCalFragment extends ExportPdfFragment {

    public static ExportCalFragment newInstance(int sectionNumber, long datum) {
        ExportCalFragment fragment = new ExportCalFragment();
        // Takes the arguments bundle built by ExportPdfFragment.newInstance, so the inherited code
        // finds the keys it expects; the temporary PDF fragment is discarded.
        fragment.setArguments(ExportPdfFragment.newInstance(sectionNumber, datum).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The buttons stay in the layout and are only set to GONE.
        rootView.findViewById(R.id.expPDFButtonLGAV).setVisibility(View.GONE);
        rootView.findViewById(R.id.expPDFButtonJahr).setVisibility(View.GONE);
        return rootView;
    }
}
