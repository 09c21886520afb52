/*
 * Styles a stretch of message text as code and keeps a String copy of that stretch for getCode.
 * Measuring and drawing both go through apply, so the smaller monospace text is laid out with the
 * same widths it is drawn with. Only drawing adds the background.
 */
package ir.jallavan.rghapp.components;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A mono or pre stretch of message text: drawn in a monospace face, slightly smaller, on a faint
 * background. linkType says where the text is shown (0 incoming, 1 outgoing, 2 compact), which
 * sets how strong the background is.
 */
public class CodeSpan extends MetricAffectingSpan {

    private final String code;
    private final byte linkType;

    public CodeSpan(Spannable text, int start, int end, byte linkType) {
        // Copied at construction, so later edits to the Spannable do not change getCode; start and
        // end must lie within the text.
        this.code = text.subSequence(start, end).toString();
        this.linkType = linkType;
    }

    /** The code text, for copying. */
    public String getCode() {
        return code;
    }

    public byte getLinkType() {
        return linkType;
    }

    private void apply(TextPaint paint) {
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(paint.getTextSize() * 0.9f);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
        // The background takes the text colour's RGB with a fixed alpha: linkType 1 uses 0x26, and
        // 0 and 2 use 0x14. Black text with linkType 1 gives 0x26000000.
        int alpha = linkType == 1 ? 0x26 : 0x14;
        paint.bgColor = (alpha << 24) | (paint.getColor() & 0x00ffffff);
    }
}
