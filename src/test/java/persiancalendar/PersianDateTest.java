/*
 * Tests PersianDate, which turns a millisecond instant into a Persian year, month and day and can
 * be set from a Persian date. Both tests build their instants with noon(), so the day being tested
 * doesn't shift with the JVM's default zone near Iran's. One test reads the Persian fields and
 * numeric text; the other sets a Persian date and reads the Gregorian fields that get exposes.
 */
package persiancalendar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The Persian (Jalali) calendar. */
public class PersianDateTest {

    /** Noon UTC of a Gregorian day, so the day is the same in any time zone near Iran's. */
    private static long noon(int year, int month, int day) {
        // The calendar is in UTC; clear() drops every field, seconds and milliseconds included, so
        // the instant is exactly 12:00:00.000.
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        // month is zero-based as Calendar uses it, so callers pass Calendar constants rather than
        // month numbers.
        utc.set(year, month, day, 12, 0);
        return utc.getTimeInMillis();
    }

    // A Gregorian day reads as its Persian date: 20 March 2024 is 1 Farvardin 1403.
    @Test
    public void gregorianDayReadsAsItsPersianDate() {
        PersianDate date = new PersianDate(noon(2024, Calendar.MARCH, 20));
        // Persian months count from 1, so the first month of the year reads as 1.
        assertEquals(1403, date.getPersianYear());
        assertEquals(1, date.getPersianMonth());
        assertEquals(1, date.getPersianDay());
        // getNumericDate writes year/month/day with month and day padded to two digits.
        assertEquals("1403/01/01", date.getNumericDate());
    }

    // Setting a Persian date from a day 31 lands on that date (1 Esfand 1402 is
    // 20 February 2024), not in the month after.
    @Test
    public void persianDateSetFromADay31LandsOnThatDate() {
        // The object starts on a 31st, so the set must replace the day along with the year and
        // month for the checks below to hold.
        PersianDate date = new PersianDate(noon(2024, Calendar.JANUARY, 31));
        date.setPersianDate(1402, 12, 1);
        // get reads Gregorian fields, where MONTH is zero-based, so the expectation is a Calendar
        // constant.
        assertEquals(Calendar.FEBRUARY, date.get(Calendar.MONTH));
        assertEquals(20, date.get(Calendar.DATE));
        assertEquals("1402/12/01", date.getNumericDate());
    }
}
