/*
 * Applies a typeface style given as bit flags to the text it covers, both when the text is
 * measured and when it is drawn. Monospace replaces the typeface outright, while bold and italic
 * are added to the paint's current typeface.
 */
package ir.jallavan.rghapp.components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Bold, italic or monospace styling applied in the message editor; when the message is sent the
 * span becomes a Bold, Italic or Mono part of its metadata.
 */
public class TextStyleSpan extends MetricAffectingSpan {

    /**
     * The flags are bits to be combined with OR, for example 3 for bold and italic together.
     */
    public static final int FLAG_BOLD = 1;
    public static final int FLAG_ITALIC = 2;
    public static final int FLAG_MONO = 4;

    private final int flags;

    public TextStyleSpan(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isBold() {
        return (flags & FLAG_BOLD) != 0;
    }

    public boolean isItalic() {
        return (flags & FLAG_ITALIC) != 0;
    }

    public boolean isMono() {
        return (flags & FLAG_MONO) != 0;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        // The same typeface is used for measuring and drawing, so the measured width matches the
        // drawn glyphs.
        apply(textPaint);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        apply(textPaint);
    }

    private void apply(TextPaint paint) {
        // Monospace wins over the other flags: flags 5 (bold and mono) draw plain monospace with
        // no bold.
        if (isMono()) {
            paint.setTypeface(Typeface.MONOSPACE);
            return;
        }
        int style = Typeface.NORMAL;
        if (isBold()) {
            style |= Typeface.BOLD;
        }
        if (isItalic()) {
            style |= Typeface.ITALIC;
        }
        // Passing the paint's own typeface keeps its family and changes only the style; bold and
        // italic together give style 3, BOLD_ITALIC.
        paint.setTypeface(Typeface.create(paint.getTypeface(), style));
    }
}
