/*
 * Adds nothing to GridLayoutManager; it only passes the context and span count on, which gives a
 * vertical grid.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The layout manager of the post grid: a vertical grid whose span count the list gives (each row
 * of posts spans all of it).
 */
public class PostGridLayoutManager extends GridLayoutManager {

    public PostGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
