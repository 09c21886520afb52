/*
 * Passes its constructors straight to LinearLayoutManager and adds no behaviour of its own.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The app's linear layout manager. Despite its name it lays out in either orientation; the
 * lists pass 0 for horizontal and 1 for vertical, as LinearLayoutManager does.
 */
public class HorizontalLayoutManager extends LinearLayoutManager {

    /**
     * Takes the LinearLayoutManager defaults: vertical and not reversed.
     */
    public HorizontalLayoutManager(Context context) {
        super(context);
    }

    public HorizontalLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
