/*
 * Stacks a message TextView and an indeterminate ProgressBar in the centre of one FrameLayout and
 * shows one of them at a time. It starts with the message visible and the spinner gone.
 * showLoading and hideLoading swap the two, and isLoading reads the spinner's visibility rather
 * than a separate flag.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;

/**
 * What a list shows while it has no rows: a spinner while loading, else a grey message (for
 * example "retry" after a failed load).
 */
public class EmptyStateView extends FrameLayout {

    private final TextView textView;
    private final ProgressBar progressBar;

    public EmptyStateView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Hidden at first, so isLoading is false until showLoading is called.
        progressBar.setVisibility(GONE);
        addView(progressBar, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** Shows the spinner instead of the message. */
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        // INVISIBLE keeps the text's space, so the layout does not shift when the spinner appears.
        textView.setVisibility(INVISIBLE);
    }

    /** Shows the message instead of the spinner. */
    public void hideLoading() {
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
    }

    public boolean isLoading() {
        return progressBar.getVisibility() == VISIBLE;
    }

    /** Centres the message in the view (true) or keeps it near the top (false). */
    public void setShowAtCenter(boolean center) {
        // The cast holds because the constructor added the text to this FrameLayout, which gave it
        // FrameLayout params.
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.gravity = center ? android.view.Gravity.CENTER : (android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL);
        // Off centre the text sits 40 dp below the top; when centred, the margin goes back to 0.
        params.topMargin = center ? 0 : ir.jallavan.messenger.AndroidUtilities.dp(40);
        textView.setLayoutParams(params);
    }

    /** Shows the message (and hides the spinner); the same as hideLoading. */
    public void showTextView() {
        hideLoading();
    }
}
