/*
 * Gives the app's AlertDialog a second class name; the progress style passes straight through, so
 * type 3 still builds the spinner.
 */
package ir.jallavan.ui.ActionBar;

import android.content.Context;

/**
 * The name some screens use for the app's AlertDialog; it is that dialog (its Builder included,
 * as AppAlertDialog.Builder).
 */
public class AppAlertDialog extends AlertDialog {

    public AppAlertDialog(Context context, int progressStyle) {
        super(context, progressStyle);
    }
}
