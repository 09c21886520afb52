/*
 * Sets up an EditText from the flags inside an alert dialog. The entered flag links the confirm
 * click to the dismiss listener, so the listener hears either the text or onDismiss, never both.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;

/**
 * Asks for a text: one line or several, with the letter or the number keypad. The confirm button
 * hands the text to the listener; closing the dialog any other way tells onDismiss.
 */
public class TextInputDialog extends AlertDialog {

    /** Told the text entered, or that the dialog closed without one. */
    public interface TextInputListener {
        void onTextEntered(String text);

        void onDismiss();
    }

    public final EditText editText;
    /**
     * Set by the confirm button, which runs before the platform dismisses the dialog, so the
     * dismiss listener can tell a confirm from a cancel.
     */
    private boolean entered;

    public TextInputDialog(Activity activity, boolean singleLine, boolean numberPad, String defaultValue, String placeholder, String title, final TextInputListener listener) {
        super(activity);
        editText = new EditText(activity);
        int type = numberPad ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
        // The number pad never gets the multi-line flag, even when singleLine is false.
        if (!singleLine && !numberPad) {
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        editText.setInputType(type);
        editText.setSingleLine(singleLine);
        if (!singleLine) {
            editText.setMinLines(3);
        }
        editText.setHint(placeholder);
        if (defaultValue != null) {
            editText.setText(defaultValue);
            // Puts the cursor after the default text so that typing continues it.
            editText.setSelection(defaultValue.length());
        }
        FrameLayout frame = new FrameLayout(activity);
        int pad = AndroidUtilities.dp(20);
        frame.setPadding(pad, AndroidUtilities.dp(8), pad, 0);
        frame.addView(editText);
        setTitle(title);
        setView(frame);
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.mini_ok), (dialog, which) -> {
            entered = true;
            if (listener != null) {
                listener.onTextEntered(editText.getText().toString());
            }
        });
        // Cancel only closes the dialog; entered is still false, so the dismiss listener reports
        // onDismiss, as it does for back.
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.mini_cancel), (DialogInterface.OnClickListener) null);
        setOnDismissListener(dialog -> {
            if (!entered && listener != null) {
                listener.onDismiss();
            }
        });
    }
}
