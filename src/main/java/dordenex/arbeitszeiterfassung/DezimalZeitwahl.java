/*
 * Shows a 24-hour time picker dialog that can limit the hour range, step minutes by an interval
 * and show minutes as decimal hundredths. newInstance stores all settings in static fields and
 * builds the dialog. onAttachedToWindow then finds the framework's internal picker by reflection
 * and reshapes its hour and minute wheels. onTimeChanged mirrors each change into mWert and the
 * title, and onClick reports the chosen time scaled back to real minutes. The settings are static,
 * so they come from the most recent newInstance call and are shared by every open dialog.
 */
package dordenex.arbeitszeiterfassung;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// gebe verschiedene Varianten der Zeit Darstellen
// 1. klassisch HH:MM   oder - wenn gewünscht
// 2. dezimal

public class DezimalZeitwahl extends TimePickerDialog {
    private static Uhrzeit mWert;
    private static Uhrzeit mMin;
    private static Uhrzeit mMax;
    private static OnTimeSetListener mCallback;
    private static int mIntervall;
    private static int mTitelID;
    private static Boolean mDezimal;
    /**
     * Found by reflection in onAttachedToWindow; stays null if that lookup fails.
     */
    private TimePicker timePicker;


    public static DezimalZeitwahl newInstance(Context context,
                                              OnTimeSetListener callBack,
                                              int minZeit,
                                              int maxZeit,
                                              int aktOffset,
                                              int intervall,
                                              int titelRessource,
                                              Boolean mitDezimal) {

        mMin = new Uhrzeit(minZeit);
        mMax = new Uhrzeit(maxZeit);
        mWert = new Uhrzeit(aktOffset);
        mDezimal = mitDezimal;
        mCallback = callBack;
        mTitelID = titelRessource;
        // das Minutenintervall wird nur unter Android 5 (API 21) verwendet,
        // ab Android 5 gilt immer ein Intervall von 1
        if (Build.VERSION.SDK_INT < 21) {
            mIntervall = intervall;
        } else {
            mIntervall = 1;
        }

        // The minute handed to the dialog is a wheel index, not minutes: with an interval of 15,
        // 45 minutes becomes index 3.
        return new DezimalZeitwahl(context, mCallback, mWert.getStunde(), mWert.getMinute() / mIntervall);
    }

    private DezimalZeitwahl(Context context, OnTimeSetListener c, int h, int m) {
        super(context, c, h, m, true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only OK reports a time, from the picker found in onAttachedToWindow.
        if (which == BUTTON_POSITIVE && mCallback != null && timePicker != null) {
            timePicker.clearFocus();
            if (Build.VERSION.SDK_INT < 23) {
                // The index is multiplied back, so index 3 at interval 15 reports 45 minutes; from
                // API 21 the interval is 1 and the minute passes through unchanged.
                mCallback.onTimeSet(timePicker, timePicker.getCurrentHour(), (timePicker.getCurrentMinute() * mIntervall));
            } else {
                mCallback.onTimeSet(timePicker, timePicker.getHour(), (timePicker.getMinute() * mIntervall));
            }
        } else if (which == BUTTON_POSITIVE && timePicker == null) {
            // Without the picker found in onAttachedToWindow the dialog reports its own picker.
            super.onClick(dialog, which);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitelID);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        // Keeps mWert in real minutes so the title shows the current choice.
        mWert.set(hourOfDay, minute * mIntervall);
        setTitle(mWert.getStundenString(false));
    }

    /**
     * The body is empty, so TimePickerDialog.onStop does not run.
     */
    @Override
    protected void onStop() {
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (Build.VERSION.SDK_INT < 21) {
            try {
                // Internal view ids are looked up by reflection; any failure is only logged, and
                // timePicker may then stay null, so onClick reports the dialog's own picker.
                final Class<?> clazz = Class.forName("com.android.internal.R$id");
                this.timePicker = (TimePicker) this.findViewById(clazz.getField("timePicker").getInt(null));
                Field f = clazz.getField("hour");
                NumberPicker mStundenSpinner = (NumberPicker) timePicker.findViewById(f.getInt(null));
                // The hour wheel runs from the hour of mMin to the hour of mMax, so its value is
                // the hour itself.
                mStundenSpinner.setMinValue(mMin.getStunde());
                mStundenSpinner.setMaxValue(mMax.getStunde());
                mStundenSpinner.setValue(mWert.getStunde());

                f = clazz.getField("divider");
                TextView mDivider = (TextView) timePicker.findViewById(f.getInt(null));
                // In decimal mode the divider text between the wheels is replaced by
                // Einstellungen.dTrenner.
                if (mDezimal) mDivider.setText(Einstellungen.dTrenner);

                f = clazz.getField("minute");
                NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(f.getInt(null));
                mMinuteSpinner.setMinValue(0);
                // The wheel has one position per interval step: (60 - 1) / 15 = 3 gives positions
                // 0 to 3, matching the four labels built below.
                mMinuteSpinner.setMaxValue((60 - 1) / mIntervall);
                List<String> displayedValues = new ArrayList<>();
                for (int i = 0; i < 60; i += mIntervall) {
                    if (mDezimal) {
                        // Decimal mode labels each step in hundredths of an hour as i * 100 / 60,
                        // so 15, 30 and 45 minutes read 25, 50 and 75.
                        displayedValues.add(String.format("%02d", ((i * 100) / 60)));
                    } else {
                        displayedValues.add(String.format("%02d", i));
                    }
                }
                // setDisplayedValues needs one label per value between min and max, which the loop
                // above provides.
                mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
                ((EditText) mMinuteSpinner.getChildAt(0)).setInputType(InputType.TYPE_CLASS_NUMBER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                final Class<?> clazz = Class.forName("com.android.internal.R$id");
                this.timePicker = (TimePicker) this.findViewById(clazz.getField("timePicker").getInt(null));
                if (Build.VERSION.SDK_INT < 23) {
                    // With an interval of 1 the wheels take mWert's hour and minute directly.
                    timePicker.setCurrentHour(mWert.getStunde());
                    timePicker.setCurrentMinute(mWert.getMinute());
                } else {
                    timePicker.setHour(mWert.getStunde());
                    timePicker.setMinute(mWert.getMinute());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
