/*
 * Restores the database from a backup in the background while a non-cancelable spinner dialog is
 * shown. It then reloads the current job, resets and saves the settings, shows the outcome in a
 * toast and closes the calling activity.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

public class RestoreTask extends AsyncTask<String, Integer, String>
{
	ProgressDialog		dialog;
	Activity			activity;
	
	RestoreTask( Activity acty )
	{
		activity = acty;
		dialog = new ProgressDialog(acty);
	}
	
	@Override
	protected void onPreExecute()
	{
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable ( 
				Einstellungen.res.getDrawable ( R.drawable.progress_dialog_anim ) );
		dialog.setMessage( Einstellungen.res.getString( R.string.progress_restore) );
		dialog.setCancelable(false);
		dialog.show();
		return;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		DatenbankBackup mBackup = new DatenbankBackup( Einstellungen.Datenbank );
		// params[0] names the backup and also begins the toast text, which ends with the success
		// or failure string.
		String result = params[0] + " ";
		try {
			mBackup.restore( params[0] );
			Einstellungen.aktJob = new Arbeitsplatz( Einstellungen.Datenbank, 0L );
			EinstellungenActivity.reset();
			EinstellungenActivity.sichereEinstellungen();
			result += Einstellungen.res.getString( R.string.restore_toast_erfolg );
		} catch ( Exception e ) {
			result += Einstellungen.res.getString( R.string.restore_toast_miserfolg );
		}			
		return result;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		if(result != null)
		{
			dialog.dismiss();
		}
		
		Toast toast = Toast.makeText( activity, result , Toast.LENGTH_LONG );
		toast.show() ;
		// The activity is closed after the toast, whether the restore worked or not.
		activity.finish () ;
		return ;
	}
}
