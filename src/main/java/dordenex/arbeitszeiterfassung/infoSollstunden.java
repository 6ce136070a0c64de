/*
 * Shows a dialog without a title bar whose layout explains how target hours are computed for the
 * current job's hour type, read from Einstellungen.aktJob each time the view is built.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class infoSollstunden extends DialogFragment {
 
	 /*-----------------------------------------------------------------------------------*/
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 View rootView;
		 
		 // Three hour types get their own layout; any other value falls back to the monthly
		 // layout.
		 if(Einstellungen.aktJob.getStundentyp()==Einstellungen.Soll_Woche_rollend){
			 rootView=inflater.inflate(R.layout.fragment_berechnung_lgav, container, false);
		 } else if(Einstellungen.aktJob.getStundentyp()==Einstellungen.Soll_Woche_5_2)	{
			 rootView=inflater.inflate(R.layout.fragment_berechnung_5_2, container, false);
		 } else if(Einstellungen.aktJob.getStundentyp()==Einstellungen.Soll_Woche_6_1)	{
			 rootView=inflater.inflate(R.layout.fragment_berechnung_6_1, container, false);
		 } else {
			 rootView=inflater.inflate(R.layout.fragment_berechnung_monat, container, false);
		 }
         
		return rootView;
 }

	 public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		// The title feature must be requested before the fragment puts its content view into the
		// dialog's window; later requests throw.
		Dialog dialog= super.onCreateDialog(savedInstanceState);
		// Ohne Titelleiste
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		return dialog;
	}

}
