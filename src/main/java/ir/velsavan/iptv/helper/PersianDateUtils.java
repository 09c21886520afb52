/*
 * Converts Gregorian dates to a Jalali year, month and day with integer arithmetic, formats them,
 * and parses typed Jalali dates into the calendar library's PersianDate. formatDate and toJalali
 * both go through gregorianToJalali.
 */
package ir.velsavan.iptv.helper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dates in the Persian (Jalali) calendar, which the app's screens show in place of Gregorian
 * dates.
 */
public class PersianDateUtils {

    /**
     * Days before each Gregorian month in a common year; leap days are added separately in the day
     * count.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Jalali year, month (1 to 12) and day for a Gregorian date (month 1 to 12). Example:
     * 2024-03-20 gives 1403/1/1.
     */
    public static int[] gregorianToJalali(int gy, int gm, int gd) {
        // From March on, gy + 1 makes the leap-year terms include the current year, which covers
        // its February 29.
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
        // Worked example for 2024-03-20: the day count is 1094997, and 90 blocks of 12053 give
        // year 1375. The remaining 10227 is exactly 7 blocks of 1461, giving year 1403 and leaving
        // day 0, which is month 1, day 1.
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        // Days 0 to 185 fall in the six 31-day months; later days fall in the 30-day months from
        // month 7.
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }

    /** Jalali year, month and day of the local calendar's date. */
    public static int[] toJalali(Calendar calendar) {
        return gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The local date of the instant as a Jalali "yyyy/MM/dd" in ASCII digits. */
    public static String formatDate(long millis) {
        // Uses the default time zone, so the same instant can give different dates on different
        // devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int[] jalali = toJalali(calendar);
        return String.format(Locale.US, "%04d/%02d/%02d", jalali[0], jalali[1], jalali[2]);
    }

    /** The text with a leading 0 when it is a single character ("3" gives "03"). */
    public static String padTwoDigits(String text) {
        return text != null && text.length() == 1 ? "0" + text : text;
    }

    /**
     * A Persian date written "yyyy-MM-dd" (or with "/"), month 1 to 12; null when the text is not
     * such a date.
     */
    public static persiancalendar.PersianDate parseDate(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("[-/]");
        if (parts.length != 3) {
            return null;
        }
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            // Only these ranges are checked here; a day 31 in a 30-day month reaches
            // setPersianDate as given.
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                return null;
            }
            persiancalendar.PersianDate date = new persiancalendar.PersianDate();
            date.setPersianDate(year, month, day);
            return date;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
