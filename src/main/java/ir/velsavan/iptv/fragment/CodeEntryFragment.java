/*
 * initViews builds a heading, a one-line text field filled with initialCode, and a clickable
 * confirm label inside a padded linear layout. The confirm label calls submit(). submit() trims
 * the field and, when the result is empty, shows a toast and keeps the page open. Otherwise it
 * closes the page and then passes the code to the listener. The listener is optional; with none, a
 * valid code only closes the page.
 */
package ir.velsavan.iptv.fragment;

import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.barcode.CodeEntryHost;
import ir.velsavan.iptv.helper.ToastHelper;

/**
 * Lets the user type the code that the scanner could not read: a heading, a field (filled with
 * the given text) and a confirm button that hands the code to the listener and closes.
 */
public class CodeEntryFragment extends PresenterFragment {

    private final String heading;
    private final String initialCode;
    private final CodeEntryHost.CodeEntryListener listener;
    private EditText codeField;

    public CodeEntryFragment(String heading, String initialCode, CodeEntryHost.CodeEntryListener listener) {
        this.heading = heading;
        this.initialCode = initialCode;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_presenter_base_with_just_linearlayout;
    }

    @Override
    protected void initViews() {
        // A null heading gives an empty bar title. The heading row below shows nothing in that
        // case.
        actionBar.setTitle(heading != null ? heading : "");
        linearLayout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));

        TextView headingView = new TextView(context);
        headingView.setText(heading);
        headingView.setGravity(Gravity.CENTER);
        linearLayout.addView(headingView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        codeField = new EditText(context);
        // Plain text input, so both letters and digits can be typed.
        codeField.setInputType(InputType.TYPE_CLASS_TEXT);
        codeField.setGravity(Gravity.CENTER);
        codeField.setText(initialCode);
        linearLayout.addView(codeField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 16, 0, 16));

        TextView confirm = new TextView(context);
        confirm.setText(R.string.frag_confirm_code);
        confirm.setGravity(Gravity.CENTER);
        // Confirm is a plain TextView that acts as a button through its click listener.
        confirm.setOnClickListener(v -> submit());
        linearLayout.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
    }

    private void submit() {
        // trim() turns spaces-only input into an empty string, which gets the toast.
        String code = codeField.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastHelper.show(context, context.getString(R.string.frag_enter_code));
            return;
        }
        View focus = codeField;
        focus.clearFocus();
        // The page is closed before the listener hears the code, so anything the listener opens
        // comes after the close.
        finishFragment();
        if (listener != null) {
            listener.onCodeEntered(code);
        }
    }
}
