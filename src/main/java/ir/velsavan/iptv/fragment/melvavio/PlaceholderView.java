/*
 * Draws a loading row by hand: onMeasure fixes it at 72dp tall, and onDraw paints a circle and
 * rounded bars in one pulsing grey, asking for a redraw every frame while attached. setBar mirrors
 * each bar for right-to-left layouts, so shapes keep their place measured from the reading start.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;

/**
 * A grey pulsing row shown while a page of comments or profiles is loading: a round avatar and
 * two text bars, drawn where the real row will appear.
 */
public class PlaceholderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** With a button shape at the end of the row, as in follow lists. */
    private final boolean withButton;

    public PlaceholderView(Context context, boolean withButton) {
        super(context);
        this.withButton = withButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever width the parent offers and a fixed 72dp height, the height the bars' top
        // offsets are laid out for.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(72));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grey fades between 40% and 100% once a second.
        float phase = (SystemClock.uptimeMillis() % 1000) / 1000f;
        // Triangle wave: phase 0 gives 1.0, 0.5 gives 0.4 and 0.75 gives 0.7, so the grey dips and
        // comes back once a second.
        float alpha = 0.4f + 0.6f * Math.abs(1f - 2f * phase);
        paint.setColor(ThemeUtils.getColor("windowBackgroundGray"));
        // setAlpha must follow setColor, since setColor also sets the alpha from the colour.
        paint.setAlpha((int) (255 * alpha));
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = getWidth();
        int avatar = AndroidUtilities.dp(48);
        int margin = AndroidUtilities.dp(16);
        // The avatar's centre sits 16dp plus half of 48dp from the start edge, counted from the
        // right in RTL.
        float cx = rtl ? width - margin - avatar / 2f : margin + avatar / 2f;
        canvas.drawCircle(cx, getHeight() / 2f, avatar / 2f, paint);
        int textStart = margin * 2 + avatar;
        // With a button, 100dp at the end is kept clear; e.g. width 1000 px at density 1 gives
        // textStart 80 and textEnd 884.
        int textEnd = width - margin - (withButton ? AndroidUtilities.dp(100) : 0);
        float radius = AndroidUtilities.dp(4);
        int barHeight = AndroidUtilities.dp(10);
        int top1 = AndroidUtilities.dp(22);
        int top2 = AndroidUtilities.dp(42);
        // The first bar spans 60% of the text room and the second 35%; with the numbers above the
        // first runs from 80 to about 562.
        setBar(rtl, width, textStart, textStart + (textEnd - textStart) * 0.6f, top1, barHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        setBar(rtl, width, textStart, textStart + (textEnd - textStart) * 0.35f, top2, barHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (withButton) {
            // The button shape is 84dp wide, ends 16dp before the end edge, and is 28dp tall from
            // 22dp down.
            float left = width - margin - AndroidUtilities.dp(84);
            setBar(rtl, width, left, width - margin, AndroidUtilities.dp(22), AndroidUtilities.dp(28));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // Asking for the next frame only while attached stops the redraw loop once the view leaves
        // the window.
        if (isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }

    /** A bar from start to end measured from the reading start edge. */
    private void setBar(boolean rtl, int width, float start, float end, int top, int height) {
        // RTL example: width 1000, start 80 and end 562 give a bar from 438 to 920.
        if (rtl) {
            rect.set(width - end, top, width - start, top + height);
        } else {
            rect.set(start, top, end, top + height);
        }
    }
}
