/*
 * A GridLayoutManager that always lays out right to left, so the first item of each row sits at
 * the right edge.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A vertical grid that fills each row from the right, as Persian reads, whatever the layout
 * direction of the device.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected boolean isLayoutRTL() {
        // Fixed true, ignoring the device's layout direction.
        return true;
    }
}
