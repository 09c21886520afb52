/*
 * Draws a back arrow or a close cross as round-capped 2dp lines around the centre of the bounds,
 * each arm reaching 8dp out. Colour, alpha and colour filter all go to the one Paint and then
 * trigger a redraw.
 */
package ir.jallavan.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The back button's icon drawn with lines: an arrow, or a cross when made with close true. It is
 * 24dp square and takes the action bar's item colour through setColor.
 */
public class BackDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean close;

    public BackDrawable(boolean close) {
        this.close = close;
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Draws white until setColor supplies the bar's item colour.
        paint.setColor(0xffffffff);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        // A half-width of 8dp makes the shape span 16dp, which leaves 4dp on each side of the 24dp
        // intrinsic square.
        float half = AndroidUtilities.dp(8);
        if (close) {
            // The cross is made of the two diagonals of the 16dp square.
            canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
            canvas.drawLine(cx - half, cy + half, cx + half, cy - half, paint);
        } else {
            // The shaft runs across the centre, and the two head strokes start at its left end and
            // rise and fall by 8dp, so the arrow points left.
            canvas.drawLine(cx - half, cy, cx + half, cy, paint);
            canvas.drawLine(cx - half, cy, cx, cy - half, paint);
            canvas.drawLine(cx - half, cy, cx, cy + half, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the lines cover only part of the bounds and the alpha
        // can change.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }
}
