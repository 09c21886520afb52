/*
 * Formats times and dates for Persian display. Calendars come from PersianCalendar fixed at
 * GMT+03:30, Jalali fields come from calendarToJalali, and numbers are zero-padded with %02d and
 * then converted by NumberFormatter.toPersian. Unmatched values give an empty name.
 */
package app.ui

import ir.velsavan.iptv.helper.NumberFormatter
import java.util.Calendar

/**
 * A null timeInMillis leaves the calendar at the current time.
 */
fun toCalendar(timeInMillis: Long?): Calendar {
    val calendar = PersianCalendar.getCalendar()
    timeInMillis?.let {
        calendar.timeInMillis = it
    }
    return calendar
}

/**
 * Index 2 of the Jalali array is the day, so day 5 becomes "05".
 */
fun Calendar.formatDayOfMonth(): String {
    return NumberFormatter.toPersian(
        String.format(
            "%02d",
            PersianCalendar.calendarToJalali(this)[2]
        )
    )
}

fun Calendar.getPersianWeekdayName() = when (get(Calendar.DAY_OF_WEEK)) {
    Calendar.MONDAY -> "دوشنبه"
    Calendar.TUESDAY -> "سه شنبه"
    Calendar.WEDNESDAY -> "چهارشنبه"
    Calendar.THURSDAY -> "پنجشنبه"
    Calendar.FRIDAY -> "جمعه"
    Calendar.SATURDAY -> "شنبه"
    Calendar.SUNDAY -> "یکشنبه"
    else -> ""
}

/**
 * Index 1 of the Jalali array is the month; anything outside 1 to 12 yields "".
 */
fun Calendar.getPersianMonthName() = when (PersianCalendar.calendarToJalali(this)[1]) {
    1 -> "فروردین"
    2 -> "اردیبهشت"
    3 -> "خرداد"
    4 -> "تیر"
    5 -> "مرداد"
    6 -> "شهریور"
    7 -> "مهر"
    8 -> "آبان"
    9 -> "آذر"
    10 -> "دی"
    11 -> "بهمن"
    12 -> "اسفند"
    else -> ""
}

/**
 * @param millis duration in milliseconds
 * @return ArrayList<String> [Seconds, Mins, Hours, Days]
 */
fun splitDurationParts(millis: Long): ArrayList<String> {
    val result = ArrayList<String>()
    // Days are not wrapped: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
    val days: Int = (millis / (1000 * 60 * 60 * 24)).toInt()
    val hours: Int = ((millis / (1000 * 60 * 60)) % 24).toInt()
    val mins: Int = ((millis / (1000 * 60)) % 60).toInt()
    val seconds: Int = ((millis / 1000) % 60).toInt()
    // Seconds are added first, so the list runs seconds, minutes, hours, days.
    result.add(NumberFormatter.toPersian(String.format("%02d", seconds)))
    result.add(NumberFormatter.toPersian(String.format("%02d", mins)))
    result.add(NumberFormatter.toPersian(String.format("%02d", hours)))
    result.add(NumberFormatter.toPersian(String.format("%02d", days)))
    return result
}

/**
 * Fields are read in GMT+03:30, so 0 ms formats as 03:30.
 */
fun formatTime(timeInMillis: Long): String {
    val calendar = toCalendar(timeInMillis)
    val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
    val minutes = calendar.get(Calendar.MINUTE)
    return NumberFormatter.toPersian(String.format("%02d:%02d", hourOfDay, minutes))
}
