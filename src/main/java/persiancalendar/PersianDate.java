/*
 * Extends GregorianCalendar with a Persian date held in three cached fields. Each setter
 * overridden here applies the Gregorian change first and then calls syncPersianFields, which
 * converts the calendar's year, month and day with gregorianToPersian. setPersianDate goes the
 * other way through persianToGregorian. The getters only read the cache, and both conversions use
 * zero-based months as Calendar does.
 */
package persiancalendar;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class PersianDate extends GregorianCalendar {
    /**
     * Month lengths of a common Gregorian year; both conversions add February's leap day
     * separately.
     */
    private static int[] gregorianDaysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Persian month lengths, zero-indexed. gregorianToPersian never subtracts the last entry, so
     * any remaining days land in the final month.
     */
    private static int[] persianDaysInMonth = new int[]{31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

    /**
     * Cached Persian year, zero-based month and day, written by syncPersianFields and
     * setPersianDate.
     */
    private int y0;

    private int y1;

    private int y2;

    private String sep = "/";

    public PersianDate(long millis) {
        setTimeInMillis(millis);
    }

    private String twoDigits(int i) {
        if (i < 10)
            return "0" + i;
        return i + "";
    }

    /**
     * Mutates its argument. It counts days from year 1600 to the date, shifts by 79, then strips
     * 12053-day cycles (33 × 365 + 8, the rule persianToGregorian uses) and 1461-day blocks to
     * find the year. Example: 2000, month 0, day 1 gives 146097 days and n = 146018, so r = 1375,
     * then 1378 with 286 days left, which the month loop turns into (1378, 9, 11).
     */
    private static YmdTuple gregorianToPersian(YmdTuple date) {
        if (date.getMonth() > 11 || date.getMonth() < -11) {
            throw new IllegalArgumentException();
        }

        date.setYear(date.getYear() - 1600);
        date.setDay(date.getDay() - 1);

        //Days in Gregorian calender
        int l = (365 * date.getYear()) + ((int) Math.floor((date.getYear() + 3) / 4)) - ((int) Math.floor((date.getYear() + 99) / 100)) + ((int) Math.floor((date.getYear() + 399) / 400));

        for (int i = 0; i < date.getMonth(); i = i + 1)
            l += gregorianDaysInMonth[i];

        // leap and after Feb
        if (date.getMonth() > 1 && ((date.getYear() % 4 == 0 && date.getYear() % 100 != 0) || (date.getYear() % 400 == 0)))
            l += 1;

        l += date.getDay();

        int n = l - 79;

        int np = (int) Math.floor(n / 12053);

        n = n % 12053;

        int r = 979 + (33 * np) + (4 * ((int) Math.floor(n / 1461)));

        n = n % 1461;

        // The first year of each 1461-day block has 366 days. Past it, one day is removed and the
        // rest is split into 365-day years.
        if (n >= 366) {
            r = r + ((int) Math.floor((n - 1) / 365));

            n = (n - 1) % 365;
        }

        int i;
        for (i = 0; i < 11 && n >= persianDaysInMonth[i]; i++) {
            n = n - persianDaysInMonth[i];
        }

        YmdTuple tuple = new YmdTuple(r, i, n + 1);
        return tuple;
    }

    /**
     * Mutates its argument. It counts days from Persian year 979 with 8 leap days per 33 years,
     * then peels 400-, 100- and 4-year Gregorian cycles to rebuild the year; leap records whether
     * February gets a 29th day.
     */
    private static YmdTuple persianToGregorian(YmdTuple date) {
        if (date.getMonth() > 11 || date.getMonth() < -11) {
            throw new IllegalArgumentException();
        }

        date.setYear(date.getYear() - 979);
        date.setDay(date.getDay() - 1);

        int a = 365 * date.getYear() + (((int) (date.getYear() / 33)) * 8) + ((int) Math.floor(((date.getYear() % 33) + 3) / 4));

        for (int i = 0; i < date.getMonth(); i = (i + 1)) {
            a = a + persianDaysInMonth[i];
        }

        a = a + date.getDay() + 79;

        int gy = 1600 + (400 * (int) Math.floor(a / 146097));

        a = a % 146097;

        boolean leap = true;
        if (a >= 36525) {
            a--;

            gy += (100 * (int) Math.floor(a / 36524));

            a = a % 36524;

            if (a >= 365)
                a++;
            else
                leap = false;
        }

        gy += (4 * (int) Math.floor(a / 1461));
        a %= 1461;

        if (a >= 366) {
            leap = false;

            a--;
            gy += (int) Math.floor(a / 365);
            a %= 365;
        }

        int i = 0;
        // The extra term is 1 only for index 1 in a leap year, and 0 otherwise.
        while (a >= gregorianDaysInMonth[i] + (i == 1 && leap ? i : 0)) {
            a -= gregorianDaysInMonth[i] + (i == 1 && leap ? i : 0);
            i++;

        }
        return new YmdTuple(gy, i, a + 1);
    }

    protected void syncPersianFields() {
        // get() reads the calendar's fields for the current time, so the cache follows the latest
        // Gregorian date.
        YmdTuple td = gregorianToPersian(new YmdTuple(get(GregorianCalendar.YEAR), get(GregorianCalendar.MONTH), get(GregorianCalendar.DAY_OF_MONTH)));
        this.y0 = td.year;
        this.y1 = td.month;
        this.y2 = td.day;
    }

    public int getPersianDay() {
        return this.y2;
    }

    /**
     * Weekday, day, month name and year, joined by two spaces.
     */
    public String getDisplayDate() {
        return getWeekDayName() + "  " + this.y2 + "  " + getMonthName()
                + "  " + this.y0;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int getPersianMonth() {
        // y1 is zero-based, so 1 is added here; getMonthName indexes with the raw y1.
        return y1 + 1;
    }

    public String getMonthName() {
        return PersianNames.monthNames[this.y1];
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Zero-padded year, month and day joined by sep, e.g. 1378/10/11 for the example above.
     */
    public String getNumericDate() {
        return twoDigits(this.y0) + this.sep + twoDigits(this.getPersianMonth())
                + this.sep + twoDigits(this.y2);
    }

    public String getWeekDayName() {
        // Starts from index 6, Friday's slot; the switch maps Saturday to 0 through Friday to 6.
        String wd = PersianNames.weekDayNames[6];
        switch (this.get(GregorianCalendar.DAY_OF_WEEK)) {
            case GregorianCalendar.SATURDAY:
                wd = PersianNames.weekDayNames[0];
                break;
            case GregorianCalendar.SUNDAY:
                wd = PersianNames.weekDayNames[1];
                break;
            case GregorianCalendar.MONDAY:
                wd = PersianNames.weekDayNames[2];
                break;
            case GregorianCalendar.TUESDAY:
                wd = PersianNames.weekDayNames[3];
                break;
            case GregorianCalendar.WEDNESDAY:
                wd = PersianNames.weekDayNames[4];
                break;
            case GregorianCalendar.THURSDAY:
                wd = PersianNames.weekDayNames[5];
                break;
            case GregorianCalendar.FRIDAY:
                wd = PersianNames.weekDayNames[6];
                break;

        }
        return wd;

    }

    public int getPersianYear() {
        return this.y0;
    }

    /** The Persian year; the same as getPersianYear. */
    public int getYear() {
        return getPersianYear();
    }

    /** The Persian month, 1 to 12; the same as getPersianMonth. */
    public int getMonth() {
        return getPersianMonth();
    }

    /** The Persian day of the month; the same as getPersianDay. */
    public int getDay() {
        return getPersianDay();
    }

    /**
     * Takes a one-based month, unlike the conversions. The cached fields written here are
     * recomputed by the final sync.
     */
    public void setPersianDate(int y0, int y1, int y2) {
        this.y0 = y0;
        this.y1 = y1;
        this.y2 = y2;
        YmdTuple dt = persianToGregorian(
                new YmdTuple(y0, y1 - 1, y2));
        // The three fields are set before one sync: syncing after each would normalise a
        // half-set date (e.g. day 31 in a 30-day month) and move it to the wrong month.
        super.set(YEAR, dt.year);
        super.set(MONTH, dt.month);
        super.set(DATE, dt.day);
        syncPersianFields();
    }

    @Override
    public void set(int field, int value) {
        super.set(field, value);
        syncPersianFields();
    }

    @Override
    public void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        syncPersianFields();
    }

    @Override
    public void setTimeZone(TimeZone zone) {
        super.setTimeZone(zone);
        syncPersianFields();
    }

    @Override
    public String toString() {
        // Drops the superclass string's last character and appends the numeric Persian date before
        // a new closing bracket.
        String result = super.toString();
        result = result.substring(0, result.length() - 1) + ",PersianDate="
                + getNumericDate() + "]";
        return result;
    }


    /**
     * Year, zero-based month and day passed into and out of the conversions; month has no setter.
     */
    static class YmdTuple {
        private int year, month, day;

        YmdTuple(int year, int month, int day) {
            this.month = month;
            this.year = year;
            this.day = day;
        }

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setYear(int year) {
            this.year = year;
        }

        @Override
        public String toString() {
            return getYear() + "/" + getMonth() + "/" + getDay();
        }
    }

    public PersianDate() {
        super(TimeZone.getDefault(), Locale.getDefault());
    }


}
