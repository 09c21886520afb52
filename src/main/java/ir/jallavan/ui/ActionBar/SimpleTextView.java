/*
 * Draws one line of text straight onto the canvas, with onMeasure asking for the whole uncut text
 * plus padding. Setters that change the text's width (text, size, typeface) reset shownForWidth to
 * -1 and request a layout, while colour and gravity only redraw. onDraw cuts the text to the width
 * left inside the padding and keeps that cut in shownText until the width or the text changes. It
 * then places the line by gravity and draws it from its baseline.
 */
package ir.jallavan.ui.ActionBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * A light one-line label for list rows and bars: it draws its text itself, cut with an ellipsis
 * to the width it gets, placed by its gravity, without TextView's layout work.
 */
public class SimpleTextView extends View {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private CharSequence shownText = "";
    private int gravity = Gravity.LEFT | Gravity.TOP;
    /**
     * The inner width shownText was cut for; -1 means no cut is valid, so the next onDraw
     * ellipsizes again.
     */
    private int shownForWidth = -1;

    public SimpleTextView(Context context) {
        super(context);
        textPaint.setTextSize(AndroidUtilities.dp(15));
    }

    /** Sets the text; null shows nothing. */
    public void setText(CharSequence value) {
        CharSequence newText = value == null ? "" : value;
        // TextUtils.equals compares contents, so setting the same text again skips the new layout
        // and redraw.
        if (TextUtils.equals(newText, text)) {
            return;
        }
        text = newText;
        shownForWidth = -1;
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** The size in dp. */
    public void setTextSize(int sizeDp) {
        int px = AndroidUtilities.dp(sizeDp);
        // The comparison is in whole pixels, because the paint's float size is truncated; a dp
        // value that maps to the same pixel count changes nothing.
        if (px != (int) textPaint.getTextSize()) {
            textPaint.setTextSize(px);
            shownForWidth = -1;
            requestLayout();
            invalidate();
        }
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        shownForWidth = -1;
        requestLayout();
        invalidate();
    }

    public void setGravity(int value) {
        // Gravity only moves the text inside the view and does not change its measured size, so a
        // redraw is enough.
        gravity = value;
        invalidate();
    }

    public TextPaint getPaint() {
        return textPaint;
    }

    /** The width of the whole text, uncut. */
    public int getTextWidth() {
        return (int) Math.ceil(textPaint.measureText(text, 0, text.length()));
    }

    private int lineHeight() {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // One line runs from the font's ascent, which is negative and above the baseline, to its
        // descent; for example, ascent -14 and descent 4 give 18.
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text 300px wide with 10px padding on each side asks for 320px; under an AT_MOST 200
        // spec, resolveSize gives 200, and onDraw then cuts the text to the 180px that remain.
        int wantedWidth = getTextWidth() + getPaddingLeft() + getPaddingRight();
        int wantedHeight = lineHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // With no room inside the padding, nothing is drawn and the cached cut is left as it was.
        if (available <= 0) {
            return;
        }
        if (shownForWidth != available) {
            shownText = TextUtils.ellipsize(text, textPaint, available, TextUtils.TruncateAt.END);
            shownForWidth = available;
        }
        float textWidth = textPaint.measureText(shownText, 0, shownText.length());
        // Horizontal placement resolves START and END against the layout direction, so in a
        // right-to-left layout START acts as RIGHT.
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        float x;
        switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                // For example, left padding 10, 200px available and an 80px text give x = 130.
                x = getPaddingLeft() + available - textWidth;
                break;
            case Gravity.CENTER_HORIZONTAL:
                x = getPaddingLeft() + (available - textWidth) / 2f;
                break;
            default:
                x = getPaddingLeft();
                break;
        }
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float top;
        // Vertical placement reads the raw gravity, because vertical flags do not depend on the
        // layout direction.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                top = getPaddingTop() + innerHeight - lineHeight();
                break;
            case Gravity.CENTER_VERTICAL:
                // For example, an inner height of 40 and a line height of 18 put the line's top
                // 11px below the top padding.
                top = getPaddingTop() + (innerHeight - lineHeight()) / 2f;
                break;
            default:
                top = getPaddingTop();
                break;
        }
        // drawText takes a baseline, so the negative ascent is subtracted from the line's top; a
        // top of 11 with ascent -14 draws at baseline 25.
        canvas.drawText(shownText, 0, shownText.length(), x, top - fm.ascent, textPaint);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the platform apply alpha to the view without first drawing it into
        // an offscreen layer.
        return false;
    }
}
