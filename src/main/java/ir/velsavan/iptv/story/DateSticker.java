/*
 * Draws a date as centred bold text on a rounded card whose background and text colours come from
 * the current theme. The card's size is fixed when the view is built, because onMeasure ignores
 * the parent's specs. Each draw formats the date in the default locale's medium style, so a change
 * of Locale.setDefault shows on the next repaint. setDateTheme only stores the theme and
 * invalidates, and onDraw picks the colours up from it.
 */
package ir.velsavan.iptv.story;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.text.DateFormat;
import java.util.Date;

/**
 * A date sticker on a story: the date of the media (or of the day the sticker was added) written
 * on a card in one of three themes. A tap on the sticker in the editor steps through the themes.
 */
public class DateSticker extends View {

    public enum DateTheme {WHITE, BLACK, RED}

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private DateTheme theme;
    private long date;
    private final int sizePx;

    /** A date card for date (ms since the epoch), sizePx wide. */
    public DateSticker(Context context, DateTheme theme, long date, int sizePx) {
        super(context);
        // A null theme from the caller becomes WHITE here, so onDraw's switch starts with a value.
        this.theme = theme == null ? DateTheme.WHITE : theme;
        this.date = date;
        this.sizePx = sizePx;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public DateTheme getDateTheme() {
        return theme;
    }

    public void setDateTheme(DateTheme theme) {
        this.theme = theme;
        invalidate();
    }

    public long getDate() {
        return date;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always two fifths of the width, using integer division, e.g. sizePx 500
        // gives 500 by 200 and sizePx 333 gives 333 by 133.
        setMeasuredDimension(sizePx, sizePx * 2 / 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        int background;
        int text;
        switch (theme) {
            case BLACK:
                background = Color.BLACK;
                text = Color.WHITE;
                break;
            case RED:
                background = 0xFFE53935;
                text = Color.WHITE;
                break;
            default:
                background = Color.WHITE;
                text = Color.BLACK;
                break;
        }
        fillPaint.setColor(background);
        rect.set(0, 0, w, h);
        // The corner radius is a quarter of the height, e.g. 50 px on a 200 px card.
        canvas.drawRoundRect(rect, h / 4f, h / 4f, fillPaint);
        textPaint.setColor(text);
        String label = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(date));
        // The text starts at 45% of the height and shrinks in proportion only when it is wider
        // than 90% of the card, e.g. w 500 and h 200 give size 90, and a 600 px label scales to 90
        // × 450 / 600 = 67.5.
        textPaint.setTextSize(h * 0.45f);
        float width = textPaint.measureText(label);
        if (width > w * 0.9f) {
            textPaint.setTextSize(textPaint.getTextSize() * w * 0.9f / width);
        }
        // The ascent is negative, so subtracting half of (descent + ascent) lowers the baseline
        // until the glyphs' vertical middle sits at h / 2.
        float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(label, w / 2f, baseline, textPaint);
    }
}
