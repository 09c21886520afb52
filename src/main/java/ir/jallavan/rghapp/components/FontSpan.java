/*
 * Applies one typeface to the text paint when a stretch of text is measured and when it is drawn.
 */
package ir.jallavan.rghapp.components;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a typeface (the app's bold or italic font) on a stretch of message text.
 */
public class FontSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public FontSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * A null typeface leaves the paint's current font as it is.
     */
    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    /**
     * The font is set for measuring as well as drawing, so the measured widths match the glyphs
     * that are drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }
}
