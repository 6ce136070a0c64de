/*
 * Holds a signed time span or clock time as whole minutes in t. Values come from the current time,
 * minutes, hours and minutes, decimal hours, or text that uses Einstellungen.tTrenner as
 * separator. Output is hours with two-digit minutes, a clock string in Einstellungen.zeitformat,
 * or decimal hours.
 */
package dordenex.arbeitszeiterfassung;

import java.util.Calendar;
import java.util.Date;

public class Uhrzeit {
    int t;

    protected Uhrzeit() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        t = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
    }
    protected Uhrzeit(int ti) {
        t = ti;
    }
    protected Uhrzeit(String ts) {
        set(ts);
    }
    protected Uhrzeit(int h, int m) {
        t = (h * 60) + m;
    }

    protected void set(int h, int m) {
        t = (h * 60) + m;
    }

    protected void set(int ti) {
        t = ti;
    }
    protected void set(float td) {
        // Decimal hours are rounded to whole minutes: 1.25 gives 75.
        t = (Math.round(td*60));
    }
    /**
     * Parses an optional minus, hours, the separator and minutes up to a space. With ':', "8:75"
     * gives 555, ":45" gives 45, "7" gives 420 and "-1:30" gives -90. Minutes of 60 or more carry
     * into hours. Only the text after the first minus is read. A part that is not a number throws
     * NumberFormatException.
     */
    protected void set(String ts) {
        Boolean negativ = false;
        int mStunden;
        int mMinuten = 0;
        int mTrenner;
        if (ts.contains("-")) {
            negativ = true;
            ts = ts.substring(ts.indexOf("-") + 1);
        }
        char cTrenner = Einstellungen.tTrenner.charAt(0);
        mTrenner = ts.indexOf(cTrenner);
        if (mTrenner > 0) {
            mStunden = Integer.parseInt(ts.substring(0, mTrenner));
        } else if (mTrenner < 0) {
            mStunden = Integer.parseInt(ts);
        } else {
            mStunden = 0;
        }
        if (mTrenner >=0) {
            ts = ts.substring(mTrenner + 1);
            // Anything after a space, such as a unit, is ignored.
            mTrenner = ts.indexOf(" ");
            if (mTrenner > 0) {
                mMinuten = Integer.parseInt(ts.substring(0, mTrenner));
            } else if (mTrenner < 0) {
                if (ts.length() > 0) {
                    mMinuten = Integer.parseInt(ts);
                }
            }
            if (mMinuten >= 60) {
                mStunden += (mMinuten / 60);
                mMinuten = mMinuten % 60;
            }
        }
        t = (mStunden * 60) + mMinuten;
        if (negativ) {
            t = 0 - t;
        }
    }

    protected int getInt() {
        return t;
    }
    private float getDezimal() {
        return (float)t/60;
    }
    protected int getMinute() {
        int mMinuten;
        // Java's remainder keeps the sign, so -90 % 60 is -30; the sign is dropped here and
        // carried by getStunde or added by the caller.
        mMinuten = t % 60;
        if (mMinuten < 0) {
            mMinuten = 0 - mMinuten;
        }
        return mMinuten;
    }
    protected int getStunde() {
        // Division truncates toward zero, so -30 gives 0 hours; callers then add the minus
        // themselves.
        return t/60;
    }
    protected String getString(Boolean H24) {
        String s;
        if(H24) {
            int h = getStunde();
            int m = getMinute();
            // With ':', 485 gives "8:05", -90 gives "-1:30" and -30 gives "-0:30".
            s = String.valueOf(h) + Einstellungen.tTrenner + String.format("%02d", m);
            if (h == 0 && t < 0) s = "-" + s;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.set(0,
                    0,
                    0,
                    Uhrzeit.this.getStunde(),
                    Uhrzeit.this.getMinute(),
                    0 );
            s = Einstellungen.zeitformat.format(cal.getTimeInMillis());
        }
        return s;
    }
    protected String getStundenString(Boolean symbol) {
        StringBuilder ts = new StringBuilder();
        // The anzeige_dezimal preference, on by default, selects decimal hours, such as 1.5 for 90
        // minutes; otherwise the same signed H:MM form as getString(true) is built.
        if (Einstellungen.mPreferenzen.getBoolean("anzeige_dezimal", true)) {
            ts.append(Einstellungen.zahlenformat.format(getDezimal()));
            if (symbol) {
                ts.append(" ").append(Einstellungen.res.getString(R.string.k_stunde));
            }
        } else {
            int h = this.getStunde();
            int m = this.getMinute();
            if (h == 0 && t < 0) {
                    ts.append('-');
            }
            ts.append(String.valueOf(h)).append(Einstellungen.tTrenner).append(String.format("%02d", m));
        }
        return ts.toString();
    }
}
