/*
 * Preference that edits a clock time in a TimePicker dialog and stores it as the text
 * Uhrzeit.getString(true) produces. onSetInitialValue loads lastTime, and onCreateDialogView
 * chooses the minute step and builds the picker. onBindDialogView shapes the minute wheel and sets
 * the current time. onDialogClosed turns the picker back into minutes and persists them. The
 * picker's minute value is a step index, multiplied by mSchritte on save.
 */
package dordenex.arbeitszeiterfassung;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TimePreference extends DialogPreference {
	private Uhrzeit lastTime = new Uhrzeit(0);
    private int mSchritte = 1;
	private TimePicker picker=null;

      public TimePreference(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		}

		@Override
		protected View onCreateDialogView() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop the step comes from the runden preference, default 15; from
                // Lollipop on every minute can be picked.
                mSchritte = Integer.parseInt(Einstellungen.mPreferenzen
                        .getString("runden", "15"));
            } else {
                mSchritte = 1;
            }
			picker = new TimePicker(getContext());
			picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
			return(picker);
		}
		
		@Override
		protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
        @SuppressWarnings("ConstantConditions")
        NumberPicker mMinuteSpinner = null;
        try {
            // Finds the TimePicker's internal minute NumberPicker by reflection. Any failure is
            // printed and the dialog still opens; without the wheel the picker holds minutes.
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field field = classForId.getField("minute");
            //the NumberPicker used in TimePicker
            mMinuteSpinner = (NumberPicker)picker.findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            // With a step of 15 the wheel gets indexes 0 to 3, labeled 00, 15, 30 and 45 by the
            // loop below.
            mMinuteSpinner.setMaxValue((60/mSchritte)-1);
            List<String> displayedValues = new ArrayList<>();
            for(int i = 0; i < 60; i += mSchritte ) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
            EditText text = (EditText)mMinuteSpinner.getChildAt(0);
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
        } catch (Exception e) {
            e.printStackTrace();
            if (mMinuteSpinner == null) mSchritte = 1;
        }
		picker.setCurrentHour(lastTime.getStunde());
		// Stored minutes are rounded down to a step index: 40 minutes with step 15 gives index 2,
		// shown as 30.
		picker.setCurrentMinute(lastTime.getMinute() / mSchritte);
		}

		@Override
		protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			lastTime.set(picker.getCurrentHour(),picker.getCurrentMinute() * mSchritte);
			// Index 3 with step 15 saves 45 minutes; the value is persisted only when the change
			// listener accepts it.
			if (callChangeListener(lastTime.getString(true))) {
				persistString(lastTime.getString(true));
			}
		}
		}
		
		@Override
		protected Object onGetDefaultValue(TypedArray a, int index) {
		return(a.getString(index));
		}

		@Override
        protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With restoreValue, the stored text wins, falling back to the default or to 00:00;
        // otherwise the default is used as it is. Uhrzeit.set parses the text.
        StringBuilder time = new StringBuilder(12);
        if (restoreValue) {
            if (defaultValue == null) {
				time.append(getPersistedString("00:00"));
			} else {
				time.append(getPersistedString(defaultValue.toString()));
			}
		} else {
            time.append(defaultValue.toString());
		}
        lastTime.set(time.toString());
	}
}
