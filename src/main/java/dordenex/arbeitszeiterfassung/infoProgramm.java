/*
 * Dialog that shows the program-info layout without a title bar, with the version name filled in
 * from the package manager.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Programminfo: Name, Version, Kurzbeschreibung und die Lizenz der verwendeten PDF-Bibliothek.
 */
public class infoProgramm extends DialogFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_programminfo, container, false);
		// Versionsname aus dem Manifest
		try {
			((TextView) rootView.findViewById(R.id.aboutVersion)).setText(
					getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, only the stack trace is printed and the version field
			// keeps its layout text.
			e.printStackTrace();
		}
		return rootView;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestWindowFeature must come before the dialog gets its content, which DialogFragment
		// sets after onCreateDialog returns.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Ohne Titelleiste
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

}
