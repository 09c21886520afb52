/*
 * Adds one indeterminate ProgressBar centred in the frame, with the spinner size and minimum row
 * height picked by the large flag.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The photo-network lists' loading row: a spinner centred in the row. A large one (fills a whole
 * page, as the grid's first load) gets a bigger spinner than the footer of a page being appended.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context, boolean large) {
        super(context);
        // Large gives a 40dp spinner in at least 88dp of height; otherwise a 28dp spinner in at
        // least 48dp.
        int size = AndroidUtilities.dp(large ? 40 : 28);
        setMinimumHeight(AndroidUtilities.dp(large ? 88 : 48));
        addView(new ProgressBar(context), new LayoutParams(size, size, Gravity.CENTER));
    }
}
