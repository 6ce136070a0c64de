package dordenex.arbeitszeiterfassung;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Zeigt einmalig die Neuerungen nach einer Aktualisierung.
 * Das Zurücksetzen der Preferenz neue_app erledigt der Aufrufer.
 */
public class infoNeueApp extends DialogFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info_neue_version, container, false);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Ohne Titelleiste
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

}
