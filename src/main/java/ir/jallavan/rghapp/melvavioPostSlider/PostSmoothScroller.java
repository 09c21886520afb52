/*
 * Sets the vertical snap preference to SNAP_TO_START for a LinearSmoothScroller, so a smooth
 * scroll ends with the target row's top at the list's top.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Scrolls the composer's list so the target row's top meets the list's top (the header above
 * the gallery is shown or hidden as a whole).
 */
class PostSmoothScroller extends LinearSmoothScroller {

    PostSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
