/*
 * Holds the state that date picker builders share: the listener, the start date and the allowed
 * range. Each date is a Calendar built by day().
 */
package ir.velsavan.iptv.dialog.DatePicker;

import java.util.Calendar;

/**
 * The settings every date picker dialog shares: the date it opens on, the earliest and latest
 * date it allows (month zero-based, as java.util.Calendar counts) and who hears the date picked.
 */
public abstract class DatePickerBuilder {

    /** Told the date picked; the month is zero-based. */
    public interface DatePickerListener {
        void onDateSet(DatePickerView view, int year, int zeroBasedMonth, int dayOfMonth);
    }

    protected DatePickerListener listener;
    protected Calendar date;
    protected Calendar minDate;
    protected Calendar maxDate;

    /**
     * clear() runs before set, so every time field is zero and the Calendar marks midnight. Two
     * calls with the same arguments then give equal millis; day(y, 0, 31) is the 31st of January.
     */
    protected static Calendar day(int year, int zeroBasedMonth, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, zeroBasedMonth, dayOfMonth);
        return calendar;
    }
}
