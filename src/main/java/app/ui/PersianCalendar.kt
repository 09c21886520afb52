package app.ui

import java.util.Calendar
import java.util.TimeZone

object PersianCalendar {
    fun getCalendar(): Calendar {
        // A fixed offset, so these calendars never shift for daylight saving. Each call returns a
        // new instance.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+03:30"))
    }

    fun getCurrentTimeMillis(): Long {
        return getCalendar().timeInMillis
    }

    /**
     * Converts a Gregorian date to a Jalali date.
     *
     * @param Gy Gregorian year
     * @param Gm Gregorian month (1-12)
     * @param Gd Gregorian day (1-31)
     *
     * @return Array containing [jy, jm, jd]
     */
    fun gregorianToJalali(Gy: Int, Gm: Int, Gd: Int): IntArray {
        // Days passed at the start of the Gregorian month
        val g_d_m = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

        var gy2: Int
        var jy: Int
        // After February, the leap-day count must include this year's leap day, so it uses the
        // next year.
        if (Gm > 2)
            gy2 = Gy + 1
        else
            gy2 = Gy
        // The absolute day count from which the Jalali year is derived by the cycle reductions
        // below.
        var days =
            355666 +
                    365 * Gy +
                    ((gy2 + 3) / 4).toInt() -
                    ((gy2 + 99) / 100).toInt() +
                    ((gy2 + 399) / 400).toInt() +
                    Gd +
                    g_d_m[Gm - 1]
        // 12053 days make one 33-year cycle (33 * 365 + 8).
        jy = -1595 + 33 * (days / 12053).toInt()
        days %= 12053
        // 1461 days make a four-year block (4 * 365 + 1).
        jy += 4 * (days / 1461).toInt()
        days %= 1461
        // The block's first year has 366 days, so later years are offset by one day. A remainder
        // of 366 gives the next year, day 0.
        if (days > 365) {
            jy += ((days - 1) / 365).toInt()
            days = (days - 1) % 365
        }
        val jm: Int
        val jd: Int
        // The first six months have 31 days each (6 * 31 = 186); later months have 30. Day 185
        // gives 6/31, and day 186 gives 7/1.
        if (days < 186) {
            jm = 1 + (days / 31).toInt()
            jd = 1 + days % 31
        } else {
            jm = 7 + ((days - 186) / 30).toInt()
            jd = 1 + (days - 186) % 30
        }
        return intArrayOf(jy, jm, jd)
    }


    /**
     * @param calendar Gregorian date to convert
     *
     * @return jalali year, jalali month [1-12], jalali day [1-31]
     */
    fun calendarToJalali(calendar: Calendar): IntArray {
        val gy = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, but gregorianToJalali expects months from 1 to 12.
        val gm = calendar.get(Calendar.MONTH) + 1
        val gd = calendar.get(Calendar.DAY_OF_MONTH)
        return gregorianToJalali(gy, gm, gd)
    }

}
