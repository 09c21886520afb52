/*
 * Stacks a spinner and a retry text at the centre of a frame and shows exactly one of them.
 * setMode stores the mode, which getLoadingMode reports to the screen's click handling, and sets
 * both visibilities together.
 */
package ir.jallavan.vod.ui.customViews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.melvavio.main.R;

/**
 * The full-screen cell the video-on-demand screens show while a media loads: a spinner, or after
 * a failure a "tap to retry" text (the screen retries on a click in RETRY mode).
 */
public class VodLoadingCell extends FrameLayout {

    /** What the cell shows: the spinner while loading, the retry text after a failure. */
    public enum LoadingMode {
        LOADING,
        RETRY
    }

    private final ProgressBar progressBar;
    private final TextView retryText;
    private LoadingMode loadingMode = LoadingMode.LOADING;

    public VodLoadingCell(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        retryText = new TextView(context);
        retryText.setText(R.string.kt_vod_retry);
        retryText.setTextColor(Color.WHITE);
        // The size is in sp, so it follows the user's font scale.
        retryText.setTextSize(16);
        retryText.setGravity(Gravity.CENTER);
        addView(retryText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The cell starts in LOADING, so the retry text is hidden from the first layout on.
        setMode(LoadingMode.LOADING);
    }

    public LoadingMode getLoadingMode() {
        return loadingMode;
    }

    public void setMode(LoadingMode mode) {
        loadingMode = mode;
        // GONE rather than INVISIBLE, so the hidden child takes no part in measuring.
        progressBar.setVisibility(mode == LoadingMode.LOADING ? View.VISIBLE : View.GONE);
        retryText.setVisibility(mode == LoadingMode.RETRY ? View.VISIBLE : View.GONE);
    }
}
