/*
 * Turns a TimePickerDialog in 24-hour spinner mode into a month and year picker: the hour wheel
 * becomes a month wheel with names, and the minute wheel becomes a year wheel. Years are carried
 * as offsets from 2000; newInstance subtracts 2000 from the bounds and the value, and onClick and
 * onTimeChanged add it back. newInstance fills static fields that onCreate, onClick and
 * onAttachedToWindow read later. onAttachedToWindow finds the internal TimePicker views by
 * reflection, and onClick reports nothing until that lookup has stored the picker.
 */
package dordenex.arbeitszeiterfassung;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonatsPicker_alt extends TimePickerDialog
{
	/**
	 * Static, so the values set by newInstance are shared by every instance and read after
	 * construction.
	 */
	private static int 					mMonat;
	private static int 					jMin=0;
	private static int 					jMax=0;
	private static int 					jWert=0;

  private static TimePicker timePicker;
  private static int mTitelID;
  private static OnTimeSetListener mCallback;
  /**
   * Short month names, filled in onAttachedToWindow and indexed by the month wheel's value 0 to
   * 11.
   */
  private static List<String> displayedValues = new ArrayList<String>();

  public
  static MonatsPicker_alt newInstance (Context ctx, OnTimeSetListener callBack, int min, int max, int jwert, int monat,
      int titelID)
  {
    // Example: years 2015 to 2024 with value 2020 become 15, 24 and 20, which the minute wheel
    // then uses as its range.
    jMin = min - 2000;
    jMax = max - 2000;
    jWert = jwert - 2000;
    mMonat = monat;
    mCallback = callBack;
    mTitelID = titelID;
    // The month goes in as the hour and the year offset as the minute.
    return new MonatsPicker_alt ( ctx, mCallback, mMonat, jWert);
  }
    
    public MonatsPicker_alt(Context ctx, OnTimeSetListener callBack, int monat, int jahr)
    {
        // 24-hour mode is on, so no AM/PM control appears next to the month spinner. The Holo
        // dialog theme keeps the time picker in spinner mode, whose wheels onAttachedToWindow sets.
        super( ctx, android.R.style.Theme_Holo_Light_Dialog, callBack, monat, jahr, true );
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if ( which == DialogInterface.BUTTON_POSITIVE && mCallback != null && timePicker != null ) {
            this.timePicker.clearFocus();
            // The hour is the month 0 to 11, and the minute plus 2000 is the full year; e.g.
            // minute 20 reports 2020.
            this.mCallback.onTimeSet( this.timePicker, this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute() + 2000 );
        }
    }
    
    @Override
    protected void onCreate (Bundle bundeState)
    {
        super.onCreate ( bundeState );
        // The title resource from newInstance is shown until onTimeChanged replaces it with month
        // and year.
        setTitle ( mTitelID );
    }

    @Override
  public void onTimeChanged(TimePicker view, int monat, int jahr)
    {
        super.onTimeChanged ( view, monat, jahr );
        final StringBuilder mString = new StringBuilder();
        mString.append ( this.displayedValues.get ( monat ) ).append ( " " );
        // The minute is the year offset, so 2000 is added for display; e.g. jahr 20 shows 2020.
        mString.append ( String.format ( "%d", jahr + 2000 ));
        setTitle ( mString );
    }

    @Override
    protected void onStop ()
    {
        // bewusst leer, super.onStop() wird nicht aufgerufen
    }

  @Override
  public void onAttachedToWindow ()
  {
        super.onAttachedToWindow ();

        final Calendar cal = Calendar.getInstance ();
      // The pattern "MMM" gives the abbreviated month name in the default locale.
      final DateFormat df = new SimpleDateFormat ( "MMM" );

    try {
      final Class<?> classForid = Class.forName ( "com.android.internal.R$id" );
      Field field;

      // ID des TimePickers finden
      field = classForid.getField ( "timePicker" );
      MonatsPicker_alt.timePicker = (TimePicker) findViewById ( field.getInt ( null ) );

      //---------------
      // Spinner für Monate einrichten
      field =  classForid.getField ( "hour" );
      // The hour spinner, found by the internal "hour" id, is reused as the month spinner with
      // range 0 to 11.
      final NumberPicker mMonatsSpinner = (NumberPicker) MonatsPicker_alt.timePicker.findViewById ( field.getInt ( null ) );
      mMonatsSpinner.setMinValue ( 0 );
      mMonatsSpinner.setMaxValue ( 11 );
      for ( int i = 0; i < 12; i++ ) {
        cal.set ( Calendar.MONTH, i );
        displayedValues.add ( df.format ( cal.getTime () ) );
      }
      // NumberPicker needs at least as many display texts as values in its range, twelve here.
      mMonatsSpinner.setDisplayedValues ( displayedValues.toArray ( new String[displayedValues.size ()] ) );
      // Set after range and names, so the month 0 to 11 lies inside the bounds.
      mMonatsSpinner.setValue ( MonatsPicker_alt.mMonat );
      //---------------
      // Text zwischen Monat und Jahr löschen
      field =  classForid.getField ( "divider" );
      final TextView mTeiler = (TextView) MonatsPicker_alt.timePicker.findViewById ( field.getInt ( null ) );
      // Blanks the time separator so month and year read as two separate words.
      mTeiler.setText ( " " );
      //-------------------
      // Spinner für Jahre einrichten
      field =  classForid.getField ( "minute" );
      final NumberPicker mJahresSpinner = (NumberPicker) MonatsPicker_alt.timePicker.findViewById ( field.getInt ( null ) );

      // The range and value are the year offsets from newInstance, e.g. 15, 24 and 20.
      mJahresSpinner.setMinValue ( MonatsPicker_alt.jMin );
      mJahresSpinner.setMaxValue ( MonatsPicker_alt.jMax );
      mJahresSpinner.setValue ( MonatsPicker_alt.jWert );
      //----------------------
    } catch ( Exception e) {
      // A failed lookup or cast stops setup at that step with the trace printed; the steps already
      // done stay applied.
      e.printStackTrace ();
    }
  }

}
