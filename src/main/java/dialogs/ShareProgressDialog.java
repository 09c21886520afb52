/*
 * Builds a spinner-and-text progress dialog in code and shows it from the constructor, so creating
 * an instance is enough to put it on screen.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;

/**
 * The spinner shown while a share link is fetched. It shows itself when made; the caller
 * dismisses it when the link arrives, and back cancels it (the caller's cancel listener then
 * drops the request).
 */
public class ShareProgressDialog extends Dialog {

    public ShareProgressDialog(Activity activity) {
        super(activity);
        // Has to come before setContentView, which adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = AndroidUtilities.dp(20);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(ThemeUtils.getColor("dialogBackground"));
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        // The spinner is fixed at 36dp square; the text takes its natural width beside it.
        layout.addView(progressBar, new LinearLayout.LayoutParams(AndroidUtilities.dp(36), AndroidUtilities.dp(36)));
        TextView textView = new TextView(activity);
        textView.setText(R.string.shareProgressText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        layout.addView(textView);
        setContentView(layout);
        // Back cancels the dialog but a tap outside does not, so a stray touch does not drop the
        // pending request.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // An activity that is already finishing has no usable window, so the dialog is left
        // unshown.
        if (!activity.isFinishing()) {
            show();
        }
    }
}
