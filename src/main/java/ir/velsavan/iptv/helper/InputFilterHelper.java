/*
 * Enforces a character limit and a line limit together in one InputFilter. The filter first trims
 * the inserted text to the room left, then drops any newline that would open a line past maxLines,
 * and shakes the target view whenever it had to cut. The three public factories all return the
 * same single-filter array.
 */
package ir.velsavan.iptv.helper;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * Builds the input limits of the app's text fields: at most maxLength characters and at most
 * maxLines lines. Input that would pass a limit is cut to fit, and the field shakes to show it.
 */
public final class InputFilterHelper {

    private InputFilterHelper() {
    }

    /** The filters for a field of at most maxLength characters in at most maxLines lines. */
    public static InputFilter[] createFilters(final int maxLength, final int maxLines, final View target) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = source.subSequence(start, end);
                // Room left once the replaced range is removed. Example: with maxLength 10, 8
                // characters present and "xyz" typed at the end, keep is 2, so only "xy" is
                // inserted.
                int keep = maxLength - (dest.length() - (dend - dstart));
                boolean cut = false;
                if (keep <= 0) {
                    // A pure deletion has an empty source and must not shake the view.
                    if (end > start) {
                        shake(target);
                    }
                    return "";
                }
                if (keep < result.length()) {
                    result = result.subSequence(0, keep);
                    cut = true;
                }
                // Lines of the text that stays, counting the line being edited. Example: with
                // maxLines 3 and text "a\nb", pasting "c\nd\ne" accepts one newline and drops the
                // other, giving "c\nde".
                int lines = countLines(dest.subSequence(0, dstart)) + countLines(dest.subSequence(dend, dest.length())) + 1;
                StringBuilder accepted = new StringBuilder();
                for (int i = 0; i < result.length(); i++) {
                    char c = result.charAt(i);
                    if (c == '\n') {
                        if (lines >= maxLines) {
                            cut = true;
                            continue;
                        }
                        lines++;
                    }
                    accepted.append(c);
                }
                if (cut) {
                    shake(target);
                    return accepted.toString();
                }
                // Null tells the framework to keep the source as typed.
                return null;
            }
        };
        return new InputFilter[]{filter};
    }

    /** The same as createFilters. */
    public static InputFilter[] getFilters(int maxLength, int maxLines, View target) {
        return createFilters(maxLength, maxLines, target);
    }

    /** The same as createFilters. */
    public static InputFilter[] createLengthFilter(int maxLength, int maxLines, View target) {
        return createFilters(maxLength, maxLines, target);
    }

    private static int countLines(CharSequence text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    private static void shake(View target) {
        if (target != null) {
            AndroidUtilities.shakeView(target, 2, 0);
        }
    }
}
