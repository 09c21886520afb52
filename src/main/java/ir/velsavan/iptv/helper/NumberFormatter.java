/*
 * Converts digits between ASCII and the Persian and Arabic-Indic forms by character arithmetic,
 * and builds display helpers on that. Phone numbers and shortened counts are formatted in ASCII
 * first and only then mapped to Persian digits. Most public methods are aliases for one of the two
 * converters or for the counter steps, so differently named calls share one code path. In the two
 * converters, characters other than digits pass through unchanged.
 */
package ir.velsavan.iptv.helper;

/**
 * Digits for a Persian screen and back: shown numbers use Persian digits, while what the user
 * types (Persian or Arabic-Indic digits) is turned into ASCII digits before it is sent. Also
 * steps the counters that screens show (likes, posts, comments), never below zero.
 */
public class NumberFormatter {

    /**
     * Indexed by c - '0', so the order must stay 0 to 9.
     */
    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /** Same as {@link #toPersianDigits(String)} (the date helpers' name for it). */
    public static String toPersian(String text) {
        return toPersianDigits(text);
    }

    /** The text with each ASCII digit written as a Persian digit; null gives "". */
    public static String toPersianDigits(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS[c - '0'] : c);
        }
        return builder.toString();
    }

    /** Same as {@link #toPersianDigits(String)}. */
    public static String format(String text) {
        return toPersianDigits(text);
    }

    /** The number in Persian digits. */
    public static String format(long number) {
        return toPersianDigits(Long.toString(number));
    }

    /** The number in Persian digits. */
    public static String formatNumber(long number) {
        return format(number);
    }

    /** Same as {@link #toPersianDigits(String)}. */
    public static String formatNumber(String text) {
        return toPersianDigits(text);
    }

    /** The text with Persian (U+06F0..) and Arabic-Indic (U+0660..) digits written as ASCII; null stays null. */
    public static String toEnglishDigits(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                // Each range is contiguous from zero, so subtracting its first character gives the
                // digit value; "۱۲۳" becomes "123".
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /** Same as {@link #toEnglishDigits(String)}. */
    public static String normalizeDigits(String text) {
        return toEnglishDigits(text);
    }

    /** Same as {@link #toEnglishDigits(String)}. */
    public static String normalizeNumber(String text) {
        return toEnglishDigits(text);
    }

    /** The count plus one. */
    public static int increment(int count) {
        return count + 1;
    }

    /** The count minus one, never below zero. */
    public static int decrement(int count) {
        // Zero stays zero, so a counter taken down twice from 1 ends at 0.
        return Math.max(0, count - 1);
    }

    /** Same as {@link #increment(int)}. */
    public static int increase(int count) {
        return increment(count);
    }

    /** Same as {@link #decrement(int)}. */
    public static int decrease(int count) {
        return decrement(count);
    }

    /** A phone number as shown to users: "+98 912 345 6789" for an Iranian 98... number. */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // Digits are normalized before stripping, so "+۹۸ ۹۱۲..." is read the same as its ASCII
        // form; spaces, brackets and dashes are removed.
        String digits = toEnglishDigits(phone).replaceAll("[^0-9]", "");
        if (digits.startsWith("98") && digits.length() == 12) {
            return "+98 " + digits.substring(2, 5) + " " + digits.substring(5, 8) + " " + digits.substring(8);
        }
        // Any other digit string is shown with a plus in front, and text without any digits is
        // returned as given.
        return digits.isEmpty() ? phone : "+" + digits;
    }

    /** A count in Persian digits, shortened to K/M above a thousand when shorten is set. */
    public static String formatCount(int count, boolean shorten) {
        if (shorten && count >= 1000000) {
            // Locale.US keeps the point and the digits ASCII so that toPersianDigits can map them;
            // 1500 with shorten set gives "1.5K" before the mapping.
            return toPersianDigits(String.format(java.util.Locale.US, "%.1fM", count / 1000000f));
        } else if (shorten && count >= 1000) {
            return toPersianDigits(String.format(java.util.Locale.US, "%.1fK", count / 1000f));
        }
        return toPersianDigits(String.valueOf(count));
    }
}
