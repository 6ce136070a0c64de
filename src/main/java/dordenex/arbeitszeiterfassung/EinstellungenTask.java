/*
 * Runs Einstellungen.aktJob.set with the first two string parameters on a background thread.
 * Meanwhile it shows an indeterminate, non-cancellable progress dialog, which is dismissed once
 * the work finishes. Einstellungen must be constructed first, because res and aktJob are read
 * here.
 */
package dordenex.arbeitszeiterfassung;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class EinstellungenTask extends AsyncTask<String, Integer, String>  {
	ProgressDialog dialog;
	
	EinstellungenTask(Context mContext,String mTitel) {
		
		dialog =new ProgressDialog(mContext);
	    dialog.setMessage(mTitel);
		
		
	}
	
	@Override
	protected void onPreExecute() {
		dialog.setIndeterminate(true);
	    dialog.setIndeterminateDrawable(Einstellungen.res.getDrawable(R.drawable.progress_dialog_anim));
	    dialog.setCancelable(false);
	    dialog.show();
    	
	}
	@Override
	protected String doInBackground(String... params) {

		// At least two parameters are required; fewer cause an index exception.
		Einstellungen.aktJob.set(params[0], params[1]);
		return("");
	}
		
  
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // doInBackground always returns "", so the result is never null and the dialog is always
        // dismissed.
        if(result!=null) dialog.dismiss();
    }
}
