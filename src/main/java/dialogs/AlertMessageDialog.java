/*
 * Sets up an alert dialog with the given title and message and one confirm button; showing it is
 * left to the caller.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.melvavio.main.R;

/**
 * A notice: a title, a message and one button that closes it.
 */
public class AlertMessageDialog extends AlertDialog {

    public AlertMessageDialog(Activity activity, String title, String message) {
        super(activity);
        setTitle(title);
        setMessage(message);
        // A null listener leaves the button nothing to do but the dialog's own dismissal on click.
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.mini_ok), (DialogInterface.OnClickListener) null);
    }
}
