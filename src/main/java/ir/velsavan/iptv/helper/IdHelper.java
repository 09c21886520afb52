/*
 * Folds the characters of a string into one int, starting from a fixed seed and using a fixed
 * multiplier.
 */
package ir.velsavan.iptv.helper;

/**
 * Turns a text into a stable positive number, used to tag a comment that is still being sent so
 * that the server's answer (which echoes the number) can be matched to its local placeholder.
 */
public final class IdHelper {

    private IdHelper() {
    }

    /** A positive 31-bit hash of the text; the same text always gives the same number. */
    public static int hash(String text) {
        if (text == null) {
            return 0;
        }
        int h = 0x811c9dc5;
        for (int i = 0; i < text.length(); i++) {
            h ^= text.charAt(i);
            // Overflow wraps, so every device computes the same value for the same text.
            h *= 0x01000193;
        }
        // Clearing the sign bit keeps the result in 0..Integer.MAX_VALUE.
        return h & 0x7fffffff;
    }
}
