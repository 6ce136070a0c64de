/*
 * Creates a database backup off the UI thread behind a progress dialog, then toasts the outcome
 * and finishes the activity it was given. The dialog is built in the constructor and shown in
 * onPreExecute. doInBackground ignores its parameters.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class SicherungTask extends AsyncTask<String, Integer, String> {
	Activity activity;
	ProgressDialog dialog;
	
	SicherungTask(Activity acty) {
		activity = acty;
		dialog = new ProgressDialog(acty);		
	}

	@Override
	protected void onPreExecute() {
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable(Einstellungen.res.getDrawable(R.drawable.progress_dialog_anim));
		dialog.setMessage(Einstellungen.res.getString(R.string.progress_sicherung));
		// Not cancelable, so the user cannot leave the dialog while the backup runs.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {
		DatenbankBackup mBackup = new DatenbankBackup(Einstellungen.Datenbank);
		// This is the success text, unless an exception replaces it with its localized message,
		// or with its name when it carries none.
		String result = Einstellungen.res.getString(R.string.backup_toast_erfolg);
		try {
			mBackup.backup();
		} catch (ParserConfigurationException | IOException | TransformerException e) {
			e.printStackTrace();
			result = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
		}
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		Toast toast = Toast.makeText(activity, result, Toast.LENGTH_LONG);
		toast.show();
		// For SicherungActivity, finishing triggers its onDestroy, which opens MainActivity.
		activity.finish();
	}
}
