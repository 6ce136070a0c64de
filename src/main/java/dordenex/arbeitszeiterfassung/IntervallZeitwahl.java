package dordenex.arbeitszeiterfassung;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// Zeitwahl HH:MM, die Minuten laufen in Schritten des Intervalls (Einstellung runden)
// Gleiche Technik wie DezimalZeitwahl: das Minutenrad zeigt den Index, erst beim Melden wird
// wieder in Minuten umgerechnet. Das Intervall gilt nur unter Android 5 (API 21), danach immer 1.

public class IntervallZeitwahl extends TimePickerDialog {
    private final OnTimeSetListener mCallback;
    private final int mIntervall;
    private TimePicker timePicker;

    public IntervallZeitwahl(Context context, OnTimeSetListener callBack, int stunde, int minute, int intervall) {
        super(context, callBack, stunde, minute / schritt(intervall), true);
        mCallback = callBack;
        mIntervall = schritt(intervall);
    }

    private static int schritt(int intervall) {
        return (Build.VERSION.SDK_INT < 21 && intervall > 1 && intervall < 60) ? intervall : 1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mIntervall == 1 || timePicker == null) {
            super.onClick(dialog, which);
        } else if (which == BUTTON_POSITIVE && mCallback != null) {
            // Index des Minutenrads zurück in Minuten: Index 3 bei 15 ergibt 45
            timePicker.clearFocus();
            mCallback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * mIntervall);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (mIntervall == 1) {
            super.onTimeChanged(view, hourOfDay, minute);
        } else {
            setTitle(new Uhrzeit(hourOfDay, minute * mIntervall).getString(false));
        }
    }

    @Override
    protected void onStop() {
        // ältere Versionen melden die Zeit auch beim Schliessen, das wäre der Index
        if (mIntervall == 1) super.onStop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIntervall == 1) return;
        try {
            final Class<?> clazz = Class.forName("com.android.internal.R$id");
            this.timePicker = (TimePicker) this.findViewById(clazz.getField("timePicker").getInt(null));
            Field f = clazz.getField("minute");
            NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(f.getInt(null));
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue((60 - 1) / mIntervall);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += mIntervall) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
        } catch (Exception e) {
            e.printStackTrace();
            timePicker = null;
        }
    }
}
