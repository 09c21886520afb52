/*
 * Exposes top-level date functions from app.ui as @JvmStatic members of one object, so Java code
 * can call them as plain static methods. Every member only forwards its argument, except getYear,
 * which does the Jalali conversion itself and keeps just the year.
 */
package utils

import app.ui.formatDayOfMonth
import app.ui.formatTime
import app.ui.getPersianMonthName
import app.ui.splitDurationParts
import app.ui.toCalendar as calendarOf
import ir.velsavan.iptv.helper.NumberFormatter
import java.util.Calendar

/**
 * The Persian date and duration helpers of app/ui/DateUtils.kt, for callers that reach them
 * through one object (countdowns and the prediction sheet).
 */
object DateUtils {

    /** [seconds, minutes, hours, days] of the duration, each two Persian digits. */
    @JvmStatic
    fun splitDuration(millis: Long): MutableList<String> = splitDurationParts(millis)

    /**
     * Forwards to app.ui's toCalendar, which is imported under another name so it does not clash
     * with this member; what a null millis gives is decided there.
     */
    @JvmStatic
    fun toCalendar(timeInMillis: Long?): Calendar = calendarOf(timeInMillis)

    /** The Jalali day of month, two Persian digits. */
    @JvmStatic
    fun getDay(calendar: Calendar): String = calendar.formatDayOfMonth()

    /** The Jalali month's name. */
    @JvmStatic
    fun getMonth(calendar: Calendar): String = calendar.getPersianMonthName()

    /** The Jalali year in Persian digits. */
    @JvmStatic
    fun getYear(calendar: Calendar): String =
        NumberFormatter.toPersian(app.ui.PersianCalendar.calendarToJalali(calendar)[0].toString())

    /** The time of day as hh:mm in Persian digits. */
    @JvmStatic
    fun getTime(timeInMillis: Long): String = formatTime(timeInMillis)
}
