/*
 * Scans text by code point and finds runs that start with an emoji code point and continue through
 * further emoji or joiner-type code points. It puts one absolute size span over each run. The two
 * private predicates decide where runs start and what continues them. The copy to a Spannable is
 * made lazily, at the first run found.
 */
package org.jallavan.messenger;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Sizes emoji in message and title texts: each run of emoji (with its joiners, variation
 * selectors and skin-tone modifiers) is drawn at the requested pixel size, so emoji line up with
 * the text they sit in whatever the font.
 */
public class Emoji {

    /**
     * Returns the text with an {@link AbsoluteSizeSpan} of size pixels over each emoji run. When
     * createNew is false and the text is already Spannable, the spans are set on it; otherwise a
     * copy is made. Text without emoji comes back Spannable too (itself when it already is, else a
     * copy), since callers add link spans to the result. fontMetrics may be null; when given, a
     * size of 0 takes the font's own height.
     */
    public static CharSequence replaceEmoji(CharSequence text, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        if (text == null || text.length() == 0) {
            return text;
        }
        if (size <= 0 && fontMetrics != null) {
            // A size of 0 means the font's line height; for example, ascent -20 and descent 5 give
            // 25 pixels.
            size = fontMetrics.descent - fontMetrics.ascent;
        }
        if (size <= 0) {
            // With no positive size the text is returned untouched, whether it is Spannable or
            // not.
            return text;
        }
        Spannable spannable = null;
        int length = text.length();
        int i = 0;
        while (i < length) {
            // codePointAt and charCount step over surrogate pairs as one character, since most
            // emoji lie above U+FFFF.
            int codePoint = Character.codePointAt(text, i);
            if (!isEmojiStart(codePoint)) {
                i += Character.charCount(codePoint);
                continue;
            }
            int start = i;
            i += Character.charCount(codePoint);
            while (i < length) {
                int next = Character.codePointAt(text, i);
                // Adjacent emoji join the current run, so skin-tone modifiers (in the 0x1F000
                // range) and ZWJ sequences share one span with their base.
                if (isEmojiStart(next) || isEmojiContinuation(next)) {
                    i += Character.charCount(next);
                } else {
                    break;
                }
            }
            if (spannable == null) {
                spannable = !createNew && text instanceof Spannable ? (Spannable) text : new SpannableStringBuilder(text);
            }
            // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the run at its normal
            // size.
            spannable.setSpan(new AbsoluteSizeSpan(size), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable != null ? spannable : text instanceof Spannable ? text : new SpannableStringBuilder(text);
    }

    private static boolean isEmojiStart(int c) {
        return (c >= 0x1F000 && c <= 0x1FAFF) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0x00A9 || c == 0x00AE || c == 0x203C || c == 0x2049 || c == 0x2122 || c == 0x2139
                || (c >= 0x2194 && c <= 0x21AA) || (c >= 0x231A && c <= 0x23FF) || (c >= 0x25AA && c <= 0x25FE)
                || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299;
    }

    private static boolean isEmojiContinuation(int c) {
        return c == 0x200D || c == 0xFE0F || c == 0x20E3 || (c >= 0xE0020 && c <= 0xE007F);
    }
}
