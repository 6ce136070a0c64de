/*
 * Dialog fragment with two linked number wheels; when OK is pressed it reports the chosen pair
 * through NumberPickerX2Listener. newInstance keeps the context, listener and a mode tag in static
 * fields. The setters then fix ranges, start values, optional display texts, separator and title,
 * and onCreateDialog copies them into the wheels once, so they must be called before the dialog is
 * created. When the first wheel wraps from its maximum to its minimum, the second wheel steps up
 * by one; a wrap the other way steps it down. In week mode the second value is a year, and the
 * first wheel's maximum follows that year's week count.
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
import java.util.Calendar;
import java.util.List;

public class NumberPickerX2 extends DialogFragment
{
  private static Context 				mContext;
	private static NumberPickerX2Listener	mCallback;
  /**
   * Compared with TAG_WOCHE to switch week-of-year handling on, and passed back to the listener.
   */
  private static int mTag;
  /**
   * Optional display texts; the text for value v is at index v minus that wheel's minimum, so a
   * list needs one entry per value in the range.
   */
  private List<String> mValues_1;
  private List<String> mValues_2;
	private NumberPicker vPicker_1;
	private NumberPicker vPicker_2;
	private TextView vTrenner ;
	private TextView vMessage ;
  private final int TAG_WOCHE = 0;
  private final int TAG_MONAT = 1;
  private String mTitel;
  private int mMin_1;
  private int mMax_1;
  private int mWert_1;
  private int mMin_2;
  private int mMax_2;
  private int mWert_2;
  private String mTrenner;
  public
  static NumberPickerX2 newInstance (Context context, NumberPickerX2Listener callBack, int tag)
  {
    mContext = context;
    mCallback = callBack;
    mTag = tag;
    return new NumberPickerX2();
  }

  /**
   * Defaults: both wheels run 0 to 99, start at 50 and are separated by a dot.
   */
  public NumberPickerX2 () {
    mMin_1 = 0;
    mMax_1 = 99;
    mWert_1 = 50;
    mMin_2 = 0;
    mMax_2 = 99;
    mWert_2 = 50;
    mTrenner = ".";
  }

  /**
   * A minimum above the current maximum lifts the maximum and the value to it; e.g. minimum 120
   * with maximum 99 gives maximum and value 120.
   */
  protected void setMin(int min_1, int min_2) {
    mMin_1 = min_1;
    mMin_2 = min_2;
    if ( mMin_1 > mMax_1 ) {
      mMax_1 = mMin_1;
      mWert_1 = mMin_1;
    }
    if ( mMin_2 > mMax_2 ) {
      mMax_2 = mMin_2;
      mWert_2 = mMin_2;
    }
  }
  /**
   * A maximum below the minimum is raised to the minimum, and the value is set to it as well.
   */
  protected void setMax( int max_1, int max_2 ) {
    mMax_1 = max_1;
    mMax_2 = max_2;
    if ( mMin_1 > mMax_1 ) {
      mMax_1 = mMin_1;
      mWert_1 = mMin_1;
    }
    if ( mMin_2 > mMax_2 ) {
      mMax_2 = mMin_2;
      mWert_2 = mMin_2;
    }
  }

  /**
   * Clamps each value into its range: with 0 to 99, 150 becomes 99 and -3 becomes 0. Call after
   * setMin and setMax, since it checks the current bounds.
   */
  protected void setWert( int wert_1, int wert_2 ) {
    if ( wert_1 >= mMin_1 && wert_1 <= mMax_1 ) {
      mWert_1 = wert_1;
    } else if ( wert_1 < mMin_1 ) {
      mWert_1 = mMin_1;
    } else {
      mWert_1 = mMax_1;
    }
    if ( wert_2 >= mMin_2 && wert_2 <= mMax_2 ) {
      mWert_2 = wert_2;
    } else if ( wert_2 < mMin_2 ) {
      mWert_2 = mMin_2;
    } else {
      mWert_2 = mMax_2;
    }
  }

  protected void setTitel( String titel ) {
    mTitel = titel;
  }

  protected void setTrenner( String trenner ){
    mTrenner = trenner;
  }

  /**
   * Appends one display text to the first or second list, creating it on first use; texts go in
   * value order from the minimum upward.
   */
  protected void addValues( boolean first, String text ) {
    if ( first ) {
      if ( mValues_1 == null ) {
        mValues_1 = new ArrayList<String>(  );
      }
      mValues_1.add( text );
    } else {
      if ( mValues_2 == null ) {
        mValues_2 = new ArrayList<String>(  );
      }
      mValues_2.add( text );
    }
  }

  @Override
  public void onSaveInstanceState (Bundle bundeState)
  {
    return ;
  }

  @Override
  public Dialog onCreateDialog (Bundle bundeState)
  {
    final AlertDialog.Builder mBuilder;
    final View view;

    // The throwaway LinearLayout parent lets layout params resolve without attaching the view.
    view = getActivity().getLayoutInflater ().inflate ( R.layout.fragment_picker_2, new LinearLayout( getActivity() ), false );
    vPicker_1 = (NumberPicker)view.findViewById ( R.id.picker_1 );
    vPicker_2 = (NumberPicker)view.findViewById ( R.id.picker_2 );
    vTrenner = (TextView) view.findViewById ( R.id.picker_trenner );
    vMessage = (TextView) view.findViewById ( R.id.picker_message );
    // Minimum, then maximum, then value, so each value lands in a range already set.
    vPicker_1.setMinValue ( mMin_1 );
    vPicker_2.setMinValue ( mMin_2 );
    vPicker_1.setMaxValue ( mMax_1 );
    vPicker_2.setMaxValue ( mMax_2 );
    vPicker_1.setValue ( mWert_1 );
    vPicker_2.setValue ( mWert_2 );
    vTrenner.setText ( mTrenner );
    // setMessage reads the lists and fields directly, so it can run before the display texts reach
    // the wheels.
    setMessage();
    if ( mValues_1 != null ) {
      vPicker_1.setDisplayedValues ( mValues_1.toArray( new String[mValues_1.size ()] ) );
    }
    if ( mValues_2 != null ) {
      vPicker_2.setDisplayedValues ( mValues_2.toArray( new String[mValues_2.size ()] ) );
    }
    vPicker_1.setOnValueChangedListener ( new NumberPicker.OnValueChangeListener () {
      @Override
      public void onValueChange (NumberPicker numberPicker, int oldVal, int newVal)
      {
        mWert_1 = newVal;
        // A jump from maximum to minimum is a forward wrap, so the second value rises by one
        // unless it is at its maximum; e.g. week 52 to 1 turns 2020 into 2021.
        if ( newVal == mMin_1 && oldVal == mMax_1 ) {
          if ( mWert_2 < mMax_2 ) {
            mWert_2++;
            vPicker_2.setValue ( mWert_2 );
            if ( mTag == TAG_WOCHE ) {
              Calendar cal = Calendar.getInstance ();
              cal.set ( mWert_2, Calendar.JANUARY, 1 );
              // Week count of the new year as Calendar computes it in the default locale, 52 or
              // 53.
              mMax_1 = cal.getActualMaximum ( Calendar.WEEK_OF_YEAR );
              vPicker_1.setMaxValue ( mMax_1 );
            }
          }
        } else if ( oldVal == mMin_1 && newVal == mMax_1 ) {
          if ( mWert_2 > mMin_2 ) {
            mWert_2--;
            vPicker_2.setValue ( mWert_2 );
            if ( mTag == TAG_WOCHE ) {
              Calendar cal = Calendar.getInstance ();
              cal.set ( mWert_2, Calendar.JANUARY, 1 );
              mMax_1 = cal.getActualMaximum ( Calendar.WEEK_OF_YEAR );
              vPicker_1.setMaxValue ( mMax_1 );
              // Read back because a smaller maximum clamps the week the wheel shows.
              mWert_1 = vPicker_1.getValue ();
            }
          }
        }
        setMessage();
      }
    } );
    vPicker_2.setOnValueChangedListener ( new NumberPicker.OnValueChangeListener()
    {
      @Override
      public void onValueChange (NumberPicker numberPicker, int i, int newVal)
      {
        mWert_2 = newVal;
        // In week mode the first wheel's range follows the chosen year's week count.
        if ( mTag == TAG_WOCHE ) {
          Calendar cal = Calendar.getInstance ();
          cal.set ( newVal, Calendar.JANUARY, 1 );
          mMax_1 = cal.getActualMaximum ( Calendar.WEEK_OF_YEAR );
          vPicker_1.setMaxValue ( mMax_1 );
          // The picker clamps a week beyond the new maximum, e.g. 53 to 52.
          mWert_1 = vPicker_1.getValue ();
        }
        setMessage();
      }
    } );

    mBuilder = new AlertDialog.Builder ( NumberPickerX2.mContext );
    mBuilder.setView ( view );
    mBuilder.setTitle ( mTitel );
    mBuilder.setPositiveButton ( android.R.string.ok,  new DialogInterface.OnClickListener(){
      @Override
      public void onClick (DialogInterface dialog, int which){
        // Reports the values last stored by the listeners or setters, together with the mode tag.
        NumberPickerX2.mCallback.onNumberSet ( mWert_1, mWert_2, mTag );
      }
    });
    return mBuilder.create ();
  }

  private void setMessage(  ) {
    String mMessage;
    if ( mValues_1 != null ) {
      // Example: minimum 1 and value 3 show the text at index 2.
      mMessage = mValues_1.get ( mWert_1 - mMin_1 );
    } else {
      mMessage = String.valueOf ( mWert_1 );
    }
    mMessage += mTrenner ;
    if ( mValues_2 != null ) {
      mMessage += mValues_2.get ( mWert_2 - mMin_2 );
    } else {
      mMessage += String.valueOf ( mWert_2 );
    }
    vMessage.setText ( mMessage );
  }
  public interface NumberPickerX2Listener {
   void onNumberSet (int wert1, int wert2, int tag );
  }
}
