/*
 * A blank view that always measures 56dp tall at whatever width the parent offers.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * An empty spacer row at the end of a list, so the last row is not hidden under bottom bars.
 */
public class ExtraItemView extends View {

    public ExtraItemView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The offered height spec is ignored entirely, and the width is the spec's size even when
        // the mode is UNSPECIFIED.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(56));
    }
}
