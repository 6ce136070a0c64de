/*
 * Edits a job's start or end date as a preference through a date-picker dialog, storing it as a
 * string formatted by Einstellungen.datumsformat. The custom datum attribute read in the
 * constructor picks the mode: start_datum, or any other value for the end date. onSetInitialValue
 * seeds year, month and day from Einstellungen.aktJob, and the dialog opens on them. onDateChanged
 * tracks each pick, and onDialogClosed writes the chosen day on OK.
 */
package dordenex.arbeitszeiterfassung;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePreference extends DialogPreference
        implements DatePicker.OnDateChangedListener {
    private DatePicker picker = null;
    private Context context;
    private String mQuelle;
    /**
     * Month is kept 1-based here, while the picker and Calendar use 0-based months, hence the -1
     * and +1 at each hand-over.
     */
    private int mJahr, mMonat, mTag;


    public DatePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);

        context = ctxt;

        TypedArray a = ctxt.getTheme().obtainStyledAttributes(attrs, R.styleable.DatePreference, 0, 0);
        mQuelle = a.getString(R.styleable.DatePreference_datum);
        a.recycle();

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new DatePicker(context);

        picker.init(mJahr, mMonat - 1, mTag, this);
        //nur feste Anfangsdatum bis heute möglich
        if (mQuelle.equals("start_datum")) {
            picker.setMaxDate(new Date().getTime());
        } else {
            // nur ein Endsdatum nach dem Startdatum möglich
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeInMillis(Einstellungen.aktJob.getStartDatum().getTime());
            // The earliest allowed end date is the day after the job's start, e.g. a start on the
            // 31st allows the 1st of the next month at the earliest.
            mCal.add(Calendar.DAY_OF_MONTH, 1);
            picker.setMinDate(mCal.getTimeInMillis());
        }

        picker.setCalendarViewShown(false);

        return (picker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            Calendar mDatum = Calendar.getInstance();
            if (picker != null) {
                mDatum.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
            } else {
                // Falls back to the tracked fields when no dialog view was created.
                mDatum.set(mJahr, mMonat - 1, mTag, 0, 0, 0);
            }
            String datum = Einstellungen.datumsformat.format(mDatum.getTime());
            // The string is persisted only if the change listener accepts it; a cancelled dialog
            // persists nothing.
            if (callChangeListener(datum)) {
                persistString(datum);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

        return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The persisted value and defaultValue are both ignored: the date always comes from the
        // current job, and an open-ended job's end defaults to Einstellungen.aktDatum.
        Calendar datum = Calendar.getInstance();
        if (mQuelle.equals("start_datum")) {
            datum.setTime(Einstellungen.aktJob.getStartDatum());
        } else {
            datum.setTime(Einstellungen.aktJob.isEnde() ? Einstellungen.aktJob.getEndDatum() : Einstellungen.aktDatum.getTime());
        }
        mTag = datum.get(Calendar.DAY_OF_MONTH);
        mMonat = datum.get(Calendar.MONTH) + 1;
        mJahr = datum.get(Calendar.YEAR);

    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mJahr = year;
        mMonat = monthOfYear + 1;
        mTag = dayOfMonth;
    }
}
