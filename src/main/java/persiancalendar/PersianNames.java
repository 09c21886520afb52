/*
 * Two static arrays read only by index; a month index must be 0..11 and a week-day index 0..6, or
 * the lookup throws ArrayIndexOutOfBoundsException.
 */
package persiancalendar;

/**
 * Persian month and week-day names that PersianDate indexes by its zero-based month and by its
 * Saturday-first week day.
 */
public final class PersianNames {
    /** Farvardin .. Esfand, index 0..11. */
    public static String[] monthNames = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    /** Saturday first, Friday last. */
    public static String[] weekDayNames = {
            "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"
    };

    /**
     * Private, so the class serves only its static fields.
     */
    private PersianNames() {
    }
}
