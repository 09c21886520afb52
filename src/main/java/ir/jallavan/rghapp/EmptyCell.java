/*
 * A blank spacer row whose height in dp is forced exactly in onMeasure, while its width follows
 * the parent's spec.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * A blank list row of fixed height (8dp unless told otherwise), used as spacing in lists.
 */
public class EmptyCell extends View {

    /**
     * In dp; onMeasure converts it to pixels on each measure.
     */
    private int cellHeight = 8;

    public EmptyCell(Context context) {
        super(context);
    }

    public EmptyCell(Context context, int height) {
        super(context);
        cellHeight = height;
    }

    public void setHeight(int height) {
        cellHeight = height;
        // Needed so the new height is measured again; the constructors need none because the view
        // is not laid out yet.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(cellHeight), MeasureSpec.EXACTLY));
    }
}
