/*
 * Plain JUnit checks of the Kotlin date helpers in DateUtilsKt and PersianCalendar. These turn a
 * timestamp into Persian calendar fields and format the numbers with NumberFormatter.toPersian.
 * Expected values go through the same formatter, so the tests check the calendar arithmetic and
 * the two-digit padding, not the digit conversion.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

import ir.velsavan.iptv.helper.NumberFormatter;

public class DateUtilsTest {

    // The Persian date helpers: noon of 20 March 2024 in Tehran (GMT+03:30) is
    // 1 Farvardin 1403, a Wednesday, at 12:00.
    @Test
    public void nowruz1403() {
        long noon = 1710923400000L; // 2024-03-20T08:30:00Z
        // formatTime below reads 12:00 only if the helpers add the 3:30 offset to the 08:30 UTC
        // instant.
        Calendar calendar = DateUtilsKt.toCalendar(noon);
        // The day is padded to two digits before the digits are converted.
        assertEquals(NumberFormatter.toPersian("01"), DateUtilsKt.formatDayOfMonth(calendar));
        assertEquals("فروردین", DateUtilsKt.getPersianMonthName(calendar));
        assertEquals("چهارشنبه", DateUtilsKt.getPersianWeekdayName(calendar));
        // calendarToJalali returns an array whose first element is the year.
        assertEquals(1403, PersianCalendar.INSTANCE.calendarToJalali(calendar)[0]);
        assertEquals(NumberFormatter.toPersian("12:00"), DateUtilsKt.formatTime(noon));
    }

    /** A duration splits into seconds, minutes, hours and days. */
    @Test
    public void durationParts() {
        String one = NumberFormatter.toPersian("01");
        // 27 hours, 2 minutes and 1 second come out as 1 day, 3 hours, 2 minutes and 1 second; the
        // parts are listed smallest first, each padded to two digits.
        assertEquals(Arrays.asList(one, NumberFormatter.toPersian("02"), NumberFormatter.toPersian("03"), one),
                DateUtilsKt.splitDurationParts(((24 + 3) * 3600 + 2 * 60 + 1) * 1000L));
    }

    /** A duration of 31 days keeps all 31 days. */
    @Test
    public void durationOfMoreThanAMonth() {
        // 31 days is 2,678,400,000 ms, past the int range, so the literal is long; the days part,
        // index 3, stays 31 and does not roll over into months.
        assertEquals(NumberFormatter.toPersian("31"), DateUtilsKt.splitDurationParts(31 * 24 * 3600 * 1000L).get(3));
    }
}
