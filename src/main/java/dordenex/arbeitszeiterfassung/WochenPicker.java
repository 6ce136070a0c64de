/*
 * Shows a dialog with two side-by-side number pickers, a separator text between them, and a line
 * echoing the currently chosen pair. A caller gets an instance through newInstance, which records
 * the context, callback and tag in static fields. The caller then sets ranges, start values,
 * labels and title through the protected setters before the dialog is built. onCreateDialog copies
 * that configuration into the views and keeps the two value fields in step with the wheels. On OK
 * it passes both values and the tag to the callback.
 */
package dordenex.arbeitszeiterfassung;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WochenPicker extends DialogFragment {
	private NumberPicker vPicker_1;
	private NumberPicker vPicker_2;
	private TextView vTrenner;
	private TextView vMessage;
	
	private String mTitel;
	private String mTrenner =".";
	private int mMin_1 = 0;
	private int mMax_1 = 99;
	private int mWert_1 = 50;
	private int mMin_2 = 0;
	private int mMax_2 = 99;
	private int mWert_2 = 50;
	private List<String> mValues_1;
	private List<String> mValues_2;

	/**
	 * These are static, so every instance shares them, and each newInstance call replaces the
	 * context, callback and tag used by any dialog already open.
	 */
	private static Context mContext;
	private static NumberPickerX2Listener mCallback;
	private static int mTag;

	/**
	 * Returns an unconfigured picker; the defaults (0 to 99, start 50, separator ".") apply until
	 * the setters change them.
	 */
	public static WochenPicker newInstance(Context c, NumberPickerX2Listener l, int tag) {
	 	mContext=c;
	 	mCallback=l;
	 	mTag=tag;
        return new WochenPicker();
    }

	 public interface NumberPickerX2Listener {
	        public void onNumberSet(int nummer_1, int nummer_2, int tag);
	 }
	 
	@Override
     public void onSaveInstanceState(Bundle outState) {
    
     }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_picker_2, new LinearLayout(getActivity()), false);
    	
    	vPicker_1 = (NumberPicker) view.findViewById(R.id.picker_1);
    	vPicker_2 = (NumberPicker) view.findViewById(R.id.picker_2);
    	vTrenner =  (TextView) view.findViewById(R.id.picker_trenner);
    	vMessage =  (TextView) view.findViewById(R.id.picker_message);
    	// Limits are applied before setValue so the start value falls inside the picker's range.
    	vPicker_1.setMinValue(mMin_1);
    	vPicker_2.setMinValue(mMin_2);
    	
    	vPicker_1.setMaxValue(mMax_1);
    	vPicker_2.setMaxValue(mMax_2);
    	
    	vPicker_1.setValue(mWert_1);
    	vPicker_2.setValue(mWert_2);
    	
    	vTrenner.setText(mTrenner);
    	// This runs only after vMessage is bound above, because setMessage writes to it.
    	setMessage();
    	
    	// Labels replace the numbers shown on the wheel, and NumberPicker needs at least max minus
    	// min plus one of them.
    	if(mValues_1!=null){
    		vPicker_1.setDisplayedValues(mValues_1.toArray(new String[mValues_1.size()]));
    	}
    	if(mValues_2!=null){
    		vPicker_2.setDisplayedValues(mValues_2.toArray(new String[mValues_2.size()]));
    	}
    	
    	
    	vPicker_1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
    		@Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	// Keeps the stored value current so setMessage and the OK handler see the wheel's
            	// position.
            	mWert_1=newVal;
            	setMessage();
            }
    	});
    	vPicker_2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
    		@Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	mWert_2=newVal;
            	setMessage();
            }
    	});
    	

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(view);
        mBuilder.setTitle(mTitel);
        mBuilder.setPositiveButton(android.R.string.ok,
			 new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
            	   // Reports the last values seen by the change listeners, together with the tag
            	   // given to newInstance.
            	   mCallback.onNumberSet(mWert_1,mWert_2,mTag);
               }
		 	}
        );
        return mBuilder.create();
    }

    /**
     * Raising a minimum above the current maximum lifts both maximum and value to it; for example,
     * setMin(120, 0) with maximum 99 gives a first range of 120 to 120 and a value of 120.
     */
    protected void setMin(int min_1, int min_2){
    	mMin_1=min_1;
    	mMin_2=min_2;
    	if(mMin_1>mMax_1){
    		mMax_1=mMin_1;
    		mWert_1=mMin_1;
    	}
    	if(mMin_2>mMax_2){
    		mMax_2=mMin_2;
    		mWert_2=mMin_2;
    	}
    }

    /**
     * A maximum below the minimum is replaced by the minimum and the value is reset to it; a value
     * above a lowered maximum is not clamped here.
     */
    protected void setMax(int max_1, int max_2){
    	mMax_1=max_1;
    	mMax_2=max_2;
    	if(mMin_1>mMax_1){
    		mMax_1=mMin_1;
    		mWert_1=mMin_1;
    	}
    	if(mMin_2>mMax_2){
    		mMax_2=mMin_2;
    		mWert_2=mMin_2;
    	}
    }

    /**
     * Clamps into the current range, so setWert should follow setMin and setMax; for example, with
     * a range of 0 to 99, setWert(150, -5) stores 99 and 0.
     */
    protected void setWert(int wert_1, int wert_2){
    	if(wert_1>=mMin_1 && wert_1<=mMax_1){
    		mWert_1=wert_1;
    	}else if(wert_1<mMin_1){
    		mWert_1=mMin_1;
    	}else
    		mWert_1=mMax_1;
    	if(wert_2>=mMin_2 && wert_2<=mMax_2){
    		mWert_2=wert_2;
    	}else if(wert_2<mMin_2){
    		mWert_2=mMin_2;
    	}else
    		mWert_2=mMax_2;
    }

    protected void setTitel(String titel){
    	mTitel=titel;
    }

    protected void setTrenner(String trenner){
    	mTrenner=trenner;
    }
    
    /**
     * Appends one label to the first list when erste is true, otherwise to the second; entry i
     * labels the value min plus i.
     */
    protected void addValues(boolean erste, String value){
    	if(erste){
    		if(mValues_1==null){
    			mValues_1 = new ArrayList<String>();
    		}
    		mValues_1.add(value);
    	}else{
    		if(mValues_2==null){
    			mValues_2 = new ArrayList<String>();
    		}
    		mValues_2.add(value);
    	}
    }
    
    // Shows both selected values joined by the separator
    private void setMessage(){
    	String mMessage;
    	
    	if(mValues_1!=null){
    		// The label index is the value's offset from the minimum; for example, minimum 1 and
    		// value 3 read entry 2.
    		mMessage=mValues_1.get((mWert_1-mMin_1));
    	}else{
    		mMessage=String.valueOf(mWert_1);
    	}
    	mMessage=mMessage + mTrenner;
    	if(mValues_2!=null){
    		mMessage=mMessage + mValues_2.get(mWert_2-mMin_2);
    	}else{
    		mMessage=mMessage + String.valueOf(mWert_2);
    	}
    	vMessage.setText(mMessage);
    			
    }
}
