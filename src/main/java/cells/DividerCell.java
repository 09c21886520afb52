/*
 * Draws a one-pixel horizontal line with the theme's divider paint, and measures itself to the
 * full given width and the vertical padding plus that pixel.
 */
package cells;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;

/**
 * A 16dp list row with a thin divider line across its middle, between two groups of rows. The
 * line is inset by the row's horizontal padding.
 */
public class DividerCell extends View {

    public DividerCell(Context context) {
        super(context);
        setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 8dp + 8dp + 1px; at density 2 that is 16 + 16 + 1 = 33px, with the line at y =
        // 16.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom() + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop(), ThemeUtils.dividerPaint);
    }
}
