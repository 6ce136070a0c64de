/*
 * Wraps an IntervallZeitwahl time dialog in a DialogFragment, taking the start hour, minute,
 * interval and calling fragment from static fields that newInstance fills.
 */
package dordenex.arbeitszeiterfassung;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

public class Zeitwahl extends DialogFragment {

	static int mStunde, mMinute, mIntervall;
	static Fragment mAufrufer;
    
    // creating a Dialogue
    public static Zeitwahl newInstance(int h, int m,Fragment Aufrufer, int intervall) {
    	
    	 mStunde=h;
     	 mMinute=m;
     	 mAufrufer=Aufrufer;
     	 mIntervall=intervall;
     	 
        return new Zeitwahl();
    }
 
    

    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
       	// The caller must implement TimePickerDialog.OnTimeSetListener, or this cast throws
       	// ClassCastException.
       	return new IntervallZeitwahl(getActivity(),(TimePickerDialog.OnTimeSetListener) mAufrufer, mStunde, mMinute, mIntervall);
       	
    }
    
    private boolean checkTwice = false;
    
      
}
