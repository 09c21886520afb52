/*
 * Draws loading spinners into a FrameLayout. Each method first adds a plain View as a backdrop,
 * then a spinner, both centred, so the spinner draws on top of the backdrop. The colored variants
 * use CircularProgressView and return it to the caller. The show methods use RadialProgressView,
 * differ only in backdrop drawable and spinner color, and return nothing. Every method first
 * raises its size to minSize, and the default and add methods delegate to show methods.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.jallavan.ui.Components.RadialProgressView;
import app.melvavio.widgets.CircularProgressView;

public class LoadingViews {

    /**
     * Shared lower bound for every size argument here. It is public and mutable, so changing it
     * affects all methods at once; with it at 9, a request for 5 is drawn at 9.
     */
    public static int minSize = 9;

    public static CircularProgressView createColoredProgress(Activity activity, FrameLayout parent, int size, int startColorId, int endColorId) {
        // The clamp keeps size - 8 positive: at the minimum of 9, the call becomes setStroke(1,
        // 8).
        if (size < minSize) size = minSize;
        View view = new View(activity);
        view.setBackgroundResource(R.drawable.transparent);
        parent.addView(view, LayoutHelper.createFrame(size, size, Gravity.CENTER));

        CircularProgressView progress = new CircularProgressView(activity);
        progress.setStroke(size - 8, 8);
        // The color arguments are resource ids, resolved here through the activity's resources
        // into color values.
        progress.setColors(activity.getResources().getColor(startColorId), activity.getResources().getColor(endColorId));
        parent.addView(progress, LayoutHelper.createFrame(size, size, Gravity.CENTER));
        return progress;
    }

    public static CircularProgressView createThinColoredProgress(Activity activity, FrameLayout parent, int size, int startColorId, int endColorId) {
        if (size < minSize) size = minSize;
        View view = new View(activity);
        view.setBackgroundResource(R.drawable.circle_grey_700_alpha_50);
        parent.addView(view, LayoutHelper.createFrame(size, size, Gravity.CENTER));

        CircularProgressView progress = new CircularProgressView(activity);
        // Works like createColoredProgress but uses a stroke of 2 and a translucent grey circle
        // behind it; at size 40, the call is setStroke(38, 2).
        progress.setStroke(size - 2, 2);
        progress.setColors(activity.getResources().getColor(startColorId), activity.getResources().getColor(endColorId));
        parent.addView(progress, LayoutHelper.createFrame(size, size, Gravity.CENTER));
        return progress;
    }

    public static void showDefaultProgress(Activity activity, FrameLayout layout) {
        // The fixed size of 32 gives a backdrop of 32, a spinner frame of 28 and a spinner size of
        // AndroidUtilities.dp(24).
        int size = 32;
        showGreyProgress(activity, layout, size);
    }

    public static void showGreyProgress(Activity activity, FrameLayout layout, int size) {
        if (size < minSize) size = minSize;
        View view = new View(activity);
        view.setBackgroundResource(R.drawable.circle_loading_progress);
        layout.addView(view, LayoutHelper.createFrame(size, size, Gravity.CENTER));

        RadialProgressView progressView = new RadialProgressView(activity);
        // The spinner's own size is size - 8 passed through AndroidUtilities.dp, while its frame
        // below is size - 4, so it sits inside the frame with a margin. The backdrop, added first,
        // spans the full size beneath it.
        progressView.setSize(AndroidUtilities.dp(size - 8));
        progressView.setProgressColor(activity.getResources().getColor(R.color.grey_800));
        layout.addView(progressView, LayoutHelper.createFrame(size - 4, size - 4, Gravity.CENTER));
    }

    public static void showGreenProgress(Activity activity, FrameLayout layout, int size) {
        if (size < minSize) size = minSize;
        View view = new View(activity);
        // A transparent backdrop, so only the green spinner shows.
        view.setBackgroundResource(R.drawable.transparent);
        layout.addView(view, LayoutHelper.createFrame(size, size, Gravity.CENTER));

        RadialProgressView progressView = new RadialProgressView(activity);
        progressView.setSize(AndroidUtilities.dp(size - 8));
        progressView.setProgressColor(activity.getResources().getColor(R.color.green_900));
        layout.addView(progressView, LayoutHelper.createFrame(size - 4, size - 4, Gravity.CENTER));
    }

    public static void showWhiteProgress(Activity activity, FrameLayout layout, int size) {
        if (size < minSize) size = minSize;
        View view = new View(activity);
        view.setBackgroundResource(R.drawable.transparent);
        layout.addView(view, LayoutHelper.createFrame(size, size, Gravity.CENTER));

        RadialProgressView progressView = new RadialProgressView(activity);
        progressView.setSize(AndroidUtilities.dp(size - 8));
        progressView.setProgressColor(activity.getResources().getColor(R.color.white));
        layout.addView(progressView, LayoutHelper.createFrame(size - 4, size - 4, Gravity.CENTER));
    }

    public static void showLightGreyProgress(Activity activity, FrameLayout layout, int size) {
        if (size < minSize) size = minSize;
        View view = new View(activity);
        // A light grey circle behind the dark grey spinner, where showGreyProgress uses its
        // loading circle drawable instead.
        view.setBackgroundResource(R.drawable.circle_grey_light);
        layout.addView(view, LayoutHelper.createFrame(size, size, Gravity.CENTER));

        RadialProgressView progressView = new RadialProgressView(activity);
        progressView.setSize(AndroidUtilities.dp(size - 8));
        progressView.setProgressColor(activity.getResources().getColor(R.color.grey_800));
        layout.addView(progressView, LayoutHelper.createFrame(size - 4, size - 4, Gravity.CENTER));
    }

    /** The close target's spinner of the floating bubbles: the grey spinner on its circle. */
    public static void addLoadingView(Activity activity, FrameLayout layout, int size) {
        showGreyProgress(activity, layout, size);
    }

    /** The spinner over a floating bubble: the white spinner on a transparent backdrop. */
    public static void addProgressView(Activity activity, FrameLayout layout, int size) {
        showWhiteProgress(activity, layout, size);
    }

}
