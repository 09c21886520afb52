/*
 * Adds a centred, indeterminate spinner of a given dp size to a frame the caller already owns;
 * showing or hiding that frame controls whether the spinner appears.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * Puts a small round spinner in a frame that a screen shows while it waits (the frame's
 * visibility then shows or hides it).
 */
public final class ProgressHelper {

    private ProgressHelper() {
    }

    /** Adds a spinner sizeDp across, centred in frame. */
    public static ProgressBar addProgressBar(Activity activity, FrameLayout frame, int sizeDp) {
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        // The dp size is turned into pixels once and used for both width and height, so the
        // spinner is square; for example, 36 gives a 36dp by 36dp box.
        int size = AndroidUtilities.dp(sizeDp);
        frame.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return progressBar;
    }
}
