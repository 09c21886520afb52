/*
 * Assembles the button in code as a padded root frame holding a clickable coloured frame, which
 * stacks a label and a hidden spinner at its centre. build returns a ButtonHolder, through which
 * callers swap the label for the spinner while work runs. addButton and createButtonHolder are
 * other names for build. The holder does not keep the item, so later changes to its title or
 * listener do not reach the button.
 */
package app.melvavio.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.ButtonItem;

/**
 * Makes the wide bottom action button of forms (login, invite, save ...) from a ButtonItem: a
 * rounded coloured button with the item's label that can swap its label for a spinner while the
 * request it started runs.
 */
public class BottomButtonBuilder {

    private final Context context;

    public BottomButtonBuilder(Context context) {
        this.context = context;
    }

    /** Builds the button for the item; the item's click listener, if any, is set on it. */
    public ButtonHolder build(ButtonItem item) {
        FrameLayout root = new FrameLayout(context);
        // The root fills its parent's width, with 16dp of padding at the sides and 8dp above and
        // below, so the button sits inset from the screen edges.
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int margin = AndroidUtilities.dp(16);
        root.setPadding(margin, AndroidUtilities.dp(8), margin, AndroidUtilities.dp(8));

        FrameLayout button = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AndroidUtilities.dp(6));
        background.setColor(context.getResources().getColor(R.color.colorPrimary));
        button.setBackground(background);
        // This minimum and the label's fixed 48dp height keep the button the same height whether
        // the label or the spinner shows.
        button.setMinimumHeight(AndroidUtilities.dp(48));
        button.setClickable(true);
        button.setFocusable(true);

        TextView label = new TextView(context);
        // A null item still gives a button, with an empty label and no click listener.
        label.setText(item != null ? item.title : "");
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        label.setGravity(Gravity.CENTER);
        button.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48), Gravity.CENTER));

        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // Starts gone, so only the label shows until showProgress.
        progress.setVisibility(View.GONE);
        int size = AndroidUtilities.dp(28);
        button.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        root.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ButtonHolder holder = new ButtonHolder(root, button, label, progress);
        // The listener goes on the inner button, not on itemView, so taps in the root's padding do
        // nothing.
        if (item != null && item.onClickListener != null) {
            button.setOnClickListener(item.onClickListener);
        }
        return holder;
    }

    /** The same as build. */
    public ButtonHolder addButton(ButtonItem item) {
        return build(item);
    }

    /** The same as build. */
    public ButtonHolder createButtonHolder(ButtonItem item) {
        return build(item);
    }

    /** The built button: itemView is what to add to a layout, button takes the clicks. */
    public static class ButtonHolder extends RecyclerView.ViewHolder {
        /**
         * The inner frame that carries the listener and is disabled while the spinner shows.
         */
        public final View button;
        public final TextView textView;
        /** The label, under the name some callers use. */
        public final TextView buttonView;
        public final ProgressBar progressBar;

        public ButtonHolder(View itemView, View button, TextView textView, ProgressBar progressBar) {
            super(itemView);
            this.button = button;
            this.textView = textView;
            this.buttonView = textView;
            this.progressBar = progressBar;
        }

        /** Shows the spinner instead of the label; the button takes no clicks meanwhile. */
        public void showProgress() {
            // INVISIBLE rather than GONE keeps the label's space, so the button does not shrink
            // while the spinner shows.
            textView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // A disabled view does not call its click listener, so repeated taps cannot start the
            // request twice.
            button.setEnabled(false);
        }

        /** Shows the label again and lets the button take clicks. */
        public void hideProgress() {
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            button.setEnabled(true);
        }

        /** The same as showProgress. */
        public void showLoading() {
            showProgress();
        }

        /** The same as hideProgress. */
        public void hideLoading() {
            hideProgress();
        }
    }
}
