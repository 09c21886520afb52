/*
 * Builds a yes/no dialog entirely in code: a themed vertical panel with the message on top and a
 * row of two text buttons below it. Text alignment and button placement follow
 * StringResources.isRTL. Both buttons start out dismissing the dialog, so a caller that sets its
 * own listener takes over closing it. The three views are public fields that the caller can
 * retitle or restyle.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import localization.StringResources;

/**
 * A small yes/no question: a message and two buttons. The caller sets the buttons' texts and
 * click listeners (each listener dismisses the dialog itself when it should close).
 */
public class ConfirmDialog extends Dialog {

    public final TextView messageView;
    public final TextView positiveButton;
    public final TextView negativeButton;

    public ConfirmDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because the platform only accepts window features
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ThemeUtils.getColor("dialogBackground"));
        int pad = AndroidUtilities.dp(20);
        // The bottom padding is smaller because the buttons bring their own 10dp of padding.
        root.setPadding(pad, pad, pad, AndroidUtilities.dp(8));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        // Absolute LEFT/RIGHT are picked from the app's language flag rather than the view's
        // layout direction.
        messageView.setGravity(StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        messageView.setText(message);
        root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The buttons go to the side opposite the message's alignment, that is the trailing side
        // for the current language.
        buttons.setGravity(StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT);
        positiveButton = makeButton(context, "تایید");
        negativeButton = makeButton(context, "انصراف");
        // Negative is added first, so in a left-to-right row the positive button sits at the outer
        // edge.
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = AndroidUtilities.dp(16);
        root.addView(buttons, params);

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background removes the platform's dialog frame, so only the
            // root panel's theme color shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        // These are defaults only: setOnClickListener replaces them, so a caller's listener must
        // call dismiss itself to close the dialog.
        negativeButton.setOnClickListener(v -> dismiss());
        positiveButton.setOnClickListener(v -> dismiss());
    }

    /**
     * Shared styling for both buttons: plain themed text views with touch padding.
     */
    private static TextView makeButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
        button.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(10), AndroidUtilities.dp(12), AndroidUtilities.dp(10));
        button.setText(text);
        return button;
    }
}
