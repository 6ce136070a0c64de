/*
 * Shows a date dialog cut down to month and year. newInstance stores the year, month, callback and
 * title resource in static fields, then builds the dialog on day 1. When the dialog is attached to
 * a window, reflection on the platform's internal id class finds its DatePicker. It then limits
 * the picker to the range from the current job's start date to the current date, and hides the
 * calendar and the day spinner. Each date change retitles the dialog with month name and year, and
 * the positive button reports year and month with the day fixed at 1.
 */
package dordenex.arbeitszeiterfassung;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonatsPicker extends DatePickerDialog
{
	/**
	 * All state is static, so the values newInstance sets are shared by every instance and read
	 * later by onCreate, onClick and onAttachedToWindow.
	 */
	private static int 					mMonat;
	private static int 					jMin=0;
	private static int 					jMax=0;
	private static int 					jWert=0;

  private static DatePicker datePicker;
  private static int mTitelID;
  private static OnDateSetListener mCallback;
  /**
   * Filled by the constructor with month names in calendar order, index 0 for January, and looked
   * up by the zero-based month in onDateChanged.
   */
  private static List<String> displayedValues = new ArrayList<String>();
  

  public
  static MonatsPicker newInstance (Context ctx, OnDateSetListener callBack, int min, int max, int jwert, int monat,
      int titelID)
  {
    jMin = min;
    jMax = max;
    jWert = jwert;
    mMonat = monat;
    mCallback = callBack;
    mTitelID = titelID;
    // The constructor's parameter order is tag, monat, jahr, so the day passed is 1 and the year
    // is jwert.
    return new MonatsPicker ( ctx, mCallback, 1, mMonat, jWert );
  }
    
    public MonatsPicker(Context ctx, OnDateSetListener callBack, int tag, int monat, int jahr)
    {
        // DatePickerDialog expects year, month, day, so the arguments are reordered here.
        super ( ctx, callBack, jahr, monat, tag );
        final Calendar cal = Calendar.getInstance ();
      // The pattern "MMMM" yields the full month name in the default locale.
      final DateFormat df = new SimpleDateFormat ( "MMMM" );

      for ( int i = 0; i < 12; i++ ) {
        cal.set ( Calendar.MONTH, i );
        displayedValues.add ( df.format ( cal.getTime () ) );
      }
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the positive button reports anything, and only once onAttachedToWindow has found
        // the DatePicker.
        if ( which == DialogInterface.BUTTON_POSITIVE && mCallback != null && datePicker != null ) {
            // clearFocus commits a value still being typed into a spinner before it is read.
            this.datePicker.clearFocus();
            // The day is always reported as 1, whatever the hidden day spinner holds.
            this.mCallback.onDateSet( this.datePicker, this.datePicker.getYear(), this.datePicker.getMonth(), 1 );
        }
    }

    @Override
    protected void onCreate (Bundle bundeState)
    {
        super.onCreate ( bundeState );
        // The title resource from newInstance is shown first; onDateChanged replaces it with month
        // and year.
        setTitle ( mTitelID );
    }

  @Override
  public void onDateChanged(DatePicker view, int year, int month, int day)
  {
      super.onDateChanged ( view, year, month, day );
      final StringBuilder mString = new StringBuilder();
      // Example: month 2 and year 2024 give the third name (March in English) followed by " 2024".
      mString.append ( this.displayedValues.get ( month ) ).append ( " " );
      mString.append ( String.format ( "%d", year ));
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

    try {
      // getInt(null) on a field of this class reads the static id that findViewById needs.
      final Class<?> classForid = Class.forName ( "com.android.internal.R$id" );
      Field field;

      // ID des DatePickers finden
      field = classForid.getField ( "datePicker" );
      // If any internal id lookup fails, the exception is only printed. Without the day spinner
      // the dialog keeps it, but the date limits are already set.
      MonatsPicker.datePicker = (DatePicker) findViewById ( field.getInt ( null ) );

      // The earliest allowed date is the current job's start, the latest is the current date kept
      // in Einstellungen.
      this.datePicker.setMinDate ( Einstellungen.aktJob.getStartDatum ().getTime () );
      this.datePicker.setMaxDate ( Einstellungen.aktDatum.getTimeInMillis () );
      // den Kalender verstecken
      this.datePicker.setCalendarViewShown ( false );

      //-------------
      // Spinner für Tage verstecken
      field =  classForid.getField ( "day" );
      final NumberPicker mTagesSpinner = (NumberPicker) MonatsPicker.datePicker.findViewById ( field.getInt ( null ) );

      // GONE removes the day spinner from the layout, so only month and year remain to pick.
      mTagesSpinner.setVisibility ( View.GONE );
      //----------------------
    } catch ( Exception e) {
      e.printStackTrace ();
    }
  }


}
