/*
 * A full-width list row with a 28dp indeterminate spinner centred in it. Its height is fixed in
 * onMeasure: 54dp by default, changed with setHeight.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The list row shown while the next page loads: a small spinner in the middle of a 54dp row.
 */
public class LoadingCell extends FrameLayout {

    private final ProgressBar progressBar;
    /**
     * Stored in pixels; setHeight converts from dp.
     */
    private int height = AndroidUtilities.dp(54);

    public LoadingCell(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = AndroidUtilities.dp(28);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    /** The row height in dp. */
    public void setHeight(int heightDp) {
        height = AndroidUtilities.dp(heightDp);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are exact, so the spinner's CENTER gravity puts it in the middle whatever
        // height the parent asked for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
