/*
 * Static helpers for the Persian calendar: a floored modulo and a leap-year test built on it.
 */
package persiancalendar;

/**
 * Utititility static methods for Persian Date
 */
public class PersianMath {

    /**
     * The result takes the sign of b, e.g. mod(-3, 5) is 2.
     */
    public static long mod(double a, double b) {
        return (long) (a - b * Math.floor(a / b));
    }

    public static boolean isLeapYear(int jalaliYear) {
        // Example: year 474 gives epy 474, and 512 × 682 = 349184 is a multiple of 2816, so the
        // test is 0 < 682 and the year is leap.
        double epy = mod(jalaliYear - 474L, 2820.0) + 474L;
        return mod((epy + 38.0) * 682.0, 2816.0) < 682L;
    }
}
