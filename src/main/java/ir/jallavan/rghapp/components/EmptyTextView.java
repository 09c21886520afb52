/*
 * Shows one of two children in the same frame: a grey, centred message or a spinner. The message
 * sits near the top unless setShowAtCenter centres it. The loading flag picks which child shows,
 * and updateState applies it. Every show, hide and loading method ends in that one call.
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
 * What a list shows while it has no rows: a grey message, or a spinner while the first page is
 * loading. The list decides when the view is visible; this view decides which of the two it
 * shows. The other names screens use for it (EmptyView, LoadingEmptyView) mean this class.
 */
public class EmptyTextView extends FrameLayout {

    /**
     * Placed in the constructor at the top-centre with a top margin; setShowAtCenter later
     * rewrites that gravity and margin in place.
     */
    private final TextView textView;
    private final ProgressBar progressBar;
    private boolean showAtCenter;
    private boolean loading;

    public EmptyTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ThemeUtils.getColor("emptyListPlaceholder"));
        textView.setGravity(Gravity.CENTER);
        // Raw pixels on each side, so long messages wrap short of the edges.
        textView.setPadding(40, 0, 40, 0);
        addView(textView, LayoutHelper.createFrame(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 100, 0, 0));

        progressBar = new ProgressBar(context);
        // The view starts in the message state, with loading false.
        progressBar.setVisibility(GONE);
        addView(progressBar, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));
        // A clickable frame consumes touches, so taps on the empty area do not reach the views
        // beneath it.
        setClickable(true);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** Centres the message vertically (search results) instead of placing it near the top. */
    public void setShowAtCenter(boolean value) {
        showAtCenter = value;
        // Edits the layout params the constructor gave the message rather than replacing them, so
        // the width and height it set are kept.
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.gravity = value ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The near-top margin is 100 dp turned into pixels, so on a density of 2 it is 200 px;
        // centred mode needs no margin.
        params.topMargin = value ? 0 : (int) (100 * getResources().getDisplayMetrics().density);
        textView.setLayoutParams(params);
    }

    public boolean isShowAtCenter() {
        return showAtCenter;
    }

    /** Shows the spinner in place of the message. */
    public void showProgress() {
        loading = true;
        updateState();
    }

    /** Shows the message again. */
    public void hideProgress() {
        loading = false;
        updateState();
    }

    /** The same as showProgress. */
    public void showLoading() {
        showProgress();
    }

    /** The same as hideProgress. */
    public void hideLoading() {
        hideProgress();
    }

    /** Shows the message (ends a loading state). */
    public void show() {
        hideProgress();
    }

    /** Shows either the spinner or the message, whichever the current state asks for. */
    public void updateState() {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the message's measured size while the spinner shows.
        textView.setVisibility(loading ? INVISIBLE : VISIBLE);
    }
}
