/*
 * A blank view whose only job is its height: it keeps a size in dp and forces that exact height at
 * measure time, taking its width from the parent.
 */
package cells;

import android.content.Context;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The 12dp gap between two sections of a settings list; screens give it a shadowed background.
 */
public class ShadowSectionCell extends View {

    /**
     * In dp; converted to pixels on each measure.
     */
    private int size = 12;

    public ShadowSectionCell(Context context) {
        super(context);
    }

    public ShadowSectionCell(Context context, int size) {
        super(context);
        this.size = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(size), MeasureSpec.EXACTLY));
    }
}
