/*
 * Extends the platform AlertDialog in two shapes. The constructor builds the padded spinner view
 * only for TYPE_PROGRESS. Builder only records values until create. create makes a type-0 dialog
 * and applies the title, list or view, message and buttons in a fixed order. show is create
 * followed by the platform show.
 */
package ir.jallavan.ui.ActionBar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The app's message and progress dialog. Type 3 is a small undecorated spinner that blocks the
 * screen while a request runs; any other type is a message dialog, usually made with Builder.
 */
public class AlertDialog extends android.app.AlertDialog {

    /** The spinner-only dialog shown while a request runs. */
    public static final int TYPE_PROGRESS = 3;

    /**
     * Only TYPE_PROGRESS changes how the dialog is built; any other value is just stored and
     * returned by getType.
     */
    private final int type;

    public AlertDialog(Context context, int progressStyle) {
        super(context);
        type = progressStyle;
        if (type == TYPE_PROGRESS) {
            FrameLayout frame = new FrameLayout(context);
            ProgressBar spinner = new ProgressBar(context);
            spinner.setIndeterminate(true);
            // A 48dp spinner centred in a frame with 24dp padding on every side, which gives a
            // 96dp square.
            frame.addView(spinner, new FrameLayout.LayoutParams(AndroidUtilities.dp(48), AndroidUtilities.dp(48), Gravity.CENTER));
            int padding = AndroidUtilities.dp(24);
            frame.setPadding(padding, padding, padding, padding);
            setView(frame);
        }
    }

    public int getType() {
        return type;
    }

    /** Whether back and taps outside may close the dialog. */
    public void setCanCancel(boolean value) {
        // Both calls are needed: setCancelable governs the back key, and setCanceledOnTouchOutside
        // governs taps outside the dialog.
        setCancelable(value);
        setCanceledOnTouchOutside(value);
    }

    /** Collects a title, a message, buttons, items or a view, and makes the dialog from them. */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence value) {
            title = value;
            return this;
        }

        public Builder setMessage(CharSequence value) {
            message = value;
            return this;
        }

        /** A null listener just closes the dialog. */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** A list of choices; a tap reports the index and closes the dialog. */
        public Builder setItems(CharSequence[] values, DialogInterface.OnClickListener listener) {
            items = values;
            itemsListener = listener;
            return this;
        }

        public Builder setView(View value) {
            view = value;
            return this;
        }

        public AlertDialog create() {
            // Type 0 is passed so that a built dialog never gets the spinner view.
            AlertDialog dialog = new AlertDialog(context, 0);
            if (title != null) {
                dialog.setTitle(title);
            }
            // A list takes precedence over a custom view; when both are set, only the list is
            // shown.
            if (items != null) {
                android.widget.ListView list = new android.widget.ListView(context);
                list.setAdapter(new android.widget.ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
                // The listener gets the row position (the third row reports 2), and the dialog is
                // dismissed after the listener has run.
                list.setOnItemClickListener((parent, row, position, id) -> {
                    if (itemsListener != null) {
                        itemsListener.onClick(dialog, position);
                    }
                    dialog.dismiss();
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            // The message is dropped whenever items are set, so a list dialog shows only its
            // title, list and buttons.
            if (message != null && items == null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            // A null text leaves that button off the dialog.
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
