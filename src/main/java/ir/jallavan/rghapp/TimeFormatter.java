/*
 * Turns server times in seconds, and counts, into the short strings that chat and message lists
 * show. formatChatTime picks today's clock time from formatTime, a weekday name or a Jalali date,
 * and hands digit strings to NumberFormatter for Persian digits. formatShortNumber stands apart,
 * and no method keeps state.
 */
package ir.jallavan.rghapp;

import java.util.Calendar;
import java.util.Locale;

import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.PersianDateUtils;

/**
 * Times of messages and chats (server times in seconds) as the lists show them.
 */
public class TimeFormatter {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so the first entry belongs to Calendar.SUNDAY (1)
     * and the order must not change.
     */
    private static final String[] WEEK_DAYS = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};

    /**
     * A count in short form: 999, 1.2K, 3M. The count rounded to what is shown (1200 for 1234)
     * goes into rounded[0] when rounded is given.
     */
    public static String formatShortNumber(int number, int[] rounded) {
        String[] units = {"", "K", "M", "B"};
        int unit = 0;
        double value = number;
        // Divides by 1000 for each unit step and stops at B, so the index never passes the array;
        // 1234 becomes 1.234 with unit 1.
        while (Math.abs(value) >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Above 999 the value is cut, not rounded, to one decimal. For 1999, 1.999 becomes 1.9,
        // which shows as 1.9K, and rounded[0] gets 1900.
        double shown = unit == 0 ? value : Math.floor(value * 10) / 10;
        if (rounded != null && rounded.length > 0) {
            rounded[0] = (int) (shown * Math.pow(1000, unit));
        }
        // Whole values drop the decimal, so 2000 shows 2K rather than 2.0K; Locale.US keeps a dot
        // as the separator.
        String text = shown == Math.floor(shown) ? String.valueOf((long) shown) : String.format(Locale.US, "%.1f", shown);
        return text + units[unit];
    }

    /** Local clock time "HH:mm" of the time in seconds, in ASCII digits. */
    public static String formatTime(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        return String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * A chat row's time, in Persian digits: the clock time for today, the weekday name within
     * the last week, else the Jalali date. A time of 0 (no message) gives "".
     */
    public static String formatChatTime(long seconds) {
        if (seconds <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000L);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return NumberFormatter.format(formatTime(seconds));
        }
        // Counts whole 24-hour spans that have elapsed, not calendar days; a time in the future
        // gives a negative count and falls through to the date.
        long days = (now.getTimeInMillis() - then.getTimeInMillis()) / (24L * 60 * 60 * 1000);
        if (days >= 0 && days < 7) {
            return WEEK_DAYS[then.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return NumberFormatter.format(PersianDateUtils.formatDate(seconds * 1000L));
    }
}
