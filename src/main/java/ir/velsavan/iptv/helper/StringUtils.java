/*
 * Compares two texts by content, treating two nulls as equal and a null against a text as unequal.
 */
package ir.velsavan.iptv.helper;

/**
 * Null-safe text comparison for the screens that compare an edited value (a name, a guid) with
 * the stored one: two nulls are equal, a null never equals a text.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Whether both are null or both hold the same characters. */
    public static boolean areEqual(CharSequence a, CharSequence b) {
        // Covers the same object and two nulls alike.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Compares characters only, so a String and a StringBuilder holding "abc" are equal.
        return a.toString().contentEquals(b);
    }

    /** Same as {@link #areEqual(CharSequence, CharSequence)}. */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return areEqual(a, b);
    }
}
