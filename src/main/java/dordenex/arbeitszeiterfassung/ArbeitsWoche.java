package dordenex.arbeitszeiterfassung;

import android.content.ContentValues;

import java.util.Calendar;

/**
 * Target (Soll) and actual (Ist) work of the week that contains a given date, worked out for
 * Einstellungen.aktJob.
 */
public class ArbeitsWoche {
    private int mNummer;
    private int mJahr;
    private int mSoll = Einstellungen.aktJob.getWocheSoll();
    private int mIst = 0;

    protected int getNummer() {
        return mNummer;
    }

    protected int getIst() {
        return mIst;
    }

    protected int getSoll() {
        return mSoll;
    }

    ArbeitsWoche(long datum) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(datum);
        //bringe datum auf Mondtag der Woche
        if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so Thursday (5) moves back 3 days to
            // Monday; Sunday would give +1, hence the separate branch.
            cal.add(Calendar.DAY_OF_MONTH, Calendar.MONDAY - (cal.get(Calendar.DAY_OF_WEEK)));
        } else {
            // Wenn Sonntag ist -> Montag geht nur eine Woche zurück
            cal.add(Calendar.DAY_OF_MONTH, -6);
        }
        // Week number and year come from the Monday, so a week spanning New Year counts for the
        // Monday's year.
        mNummer = cal.get(Calendar.WEEK_OF_YEAR);
        mJahr = cal.get(Calendar.YEAR);
        Arbeitsmonat mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), mJahr, cal.get(Calendar.MONTH) + 1, true, false);
        ContentValues mTag = mMonat.getArbeitstag(cal.get(Calendar.DAY_OF_MONTH));

        //durchlaufe alle 7 Tage der Woche
        for (int i = 1; i <= 7; i++) {
            //werte die Zusätze des Tages nur aus, wenn das Datum nicht vor dem Vertragsbeginn und nicht nach dem Vertragsende liegt
            if (!cal.getTime().before(Einstellungen.aktJob.getStartDatum()) && (!Einstellungen.aktJob.isEnde() || !cal.getTime().after(Einstellungen.aktJob.getEndDatum()))) {
                // A day without a stored entry changes neither Soll nor Ist.
                if (mTag != null) {
                    int mWirkung_1 = Einstellungen.aktJob.getZusatz_Wirkung(mTag.getAsInteger("zusatz_1"));
                    int mWirkung_2 = Einstellungen.aktJob.getZusatz_Wirkung(mTag.getAsInteger("zusatz_2"));
                    int dNetto = mMonat.getTagArbeitNetto(cal.get(Calendar.DAY_OF_MONTH));
                    if (mWirkung_1 > 0 || mWirkung_2 > 0) {
                        mIst += dNetto;
                    }
                    // A negative effect lowers the target by the shortfall only; with a day target
                    // of 8 and a netto of 3, Soll drops by 5.
                    if (mWirkung_1 < 0 || mWirkung_2 < 0) {
                        if (dNetto < Einstellungen.aktJob.getTagSoll()) {
                            mSoll -= (Einstellungen.aktJob.getTagSoll() - dNetto);
                        }
                    }
                }
            } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && Einstellungen.aktJob.getStundentyp() == Einstellungen.Soll_Woche_6_1) {
                // außerhalb der Vertragslaufzeit ziehe den Tages-Soll ab, bei Typ=3 auch am Samstag
                mSoll -= Einstellungen.aktJob.getTagSoll();
            } else if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                // sonst ziehe den Tages-Soll an allen Werktagen ab
                mSoll -= Einstellungen.aktJob.getTagSoll();
            }
            //setze einen Tag weiter für 6 Tage bis Sonntag
            cal.add(Calendar.DAY_OF_MONTH, 1);
            // getArbeitstag takes only the day of month, so crossing into a new month has to load
            // that month first.
            if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                mMonat = new Arbeitsmonat(Einstellungen.aktJob.getId(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, true, false);
            }
            mTag = mMonat.getArbeitstag(cal.get(Calendar.DAY_OF_MONTH));
        }
        // Both values are clamped, so neither is ever negative.
        if (mSoll < 0) {
            mSoll = 0;
        }
        if (mIst < 0) {
            mIst = 0;
        }
    }
}
