/*
 * Runs a small state machine over two fields. unlocked gates the current-code check in type 2, and
 * firstEntry holds the first typing of a new code until it is repeated. createView builds the
 * widgets and calls showStep, which sets the texts from that state; onConfirm advances the state
 * on each press and calls showStep again. PasscodeConfig is the store: checkPasscode verifies,
 * setPasscode saves, and clearPasscode runs when the code is turned off.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.PasscodeConfig;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;

/**
 * The app lock code screen opened from privacy settings. Type 0 sets a new code (typed twice);
 * type 2 is for an account that already has one: the current code must be typed, after which it
 * can be changed or turned off.
 */
public class PasscodeFragment extends ActionBarHost {

    public static final int TYPE_SET = 0;
    /**
     * Only TYPE_EXISTING is ever tested, so any other type value behaves like TYPE_SET.
     */
    public static final int TYPE_EXISTING = 2;

    private final int type;
    private TextView messageView;
    private EditText codeField;
    private Button confirmButton;
    private Button turnOffButton;
    /** In type 0: the first entry, waiting for its repeat. */
    private String firstEntry;
    /** In type 2: whether the current code was typed correctly. */
    private boolean unlocked;

    public PasscodeFragment(int type) {
        this.type = type;
        fragmentType = FragmentType.Messenger;
        fragmentName = "PasscodeActivity";
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setTitle("رمز ورود برنامه");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // The action bar may still be attached to an earlier parent when the view is created
        // again. An Android view that has a parent cannot be added to another one, so it is
        // detached first.
        if (actionBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        layout.addView(actionBar, LayoutHelper.createLinear(-1, -2));

        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        layout.addView(messageView, LayoutHelper.createLinear(-1, -2, Gravity.CENTER_HORIZONTAL, 24, 32, 24, 0));

        codeField = new EditText(context);
        // Opens a numeric keypad and masks the typed digits.
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        codeField.setGravity(Gravity.CENTER);
        layout.addView(codeField, LayoutHelper.createLinear(220, -2, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));

        confirmButton = new Button(context);
        confirmButton.setOnClickListener(v -> onConfirm());
        layout.addView(confirmButton, LayoutHelper.createLinear(220, -2, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));

        turnOffButton = new Button(context);
        turnOffButton.setText("خاموش کردن رمز");
        turnOffButton.setOnClickListener(v -> {
            // Reachable only after the current code was typed, because showStep keeps this button
            // hidden until then.
            PasscodeConfig.clearPasscode();
            finishFragment();
        });
        layout.addView(turnOffButton, LayoutHelper.createLinear(220, -2, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

        fragmentView = layout;
        showStep();
        return fragmentView;
    }

    /** Sets the texts for the current step: current code, new code, or its repeat. */
    private void showStep() {
        // Every step starts with an empty field, so the next entry never contains the previous
        // one.
        codeField.setText("");
        boolean askCurrent = type == TYPE_EXISTING && !unlocked;
        if (askCurrent) {
            messageView.setText("رمز فعلی را وارد کنید");
            confirmButton.setText("ادامه");
        } else if (firstEntry == null) {
            messageView.setText("رمز جدید را وارد کنید (دست‌کم ۴ رقم)");
            confirmButton.setText("ادامه");
        } else {
            messageView.setText("رمز جدید را دوباره وارد کنید");
            confirmButton.setText("ذخیره");
        }
        // The turn-off option appears only in type 2, and only after the current code was
        // accepted.
        turnOffButton.setVisibility(type == TYPE_EXISTING && unlocked ? View.VISIBLE : View.GONE);
    }

    private void onConfirm() {
        // Surrounding whitespace is trimmed before both the length check and the comparisons.
        String code = codeField.getText().toString().trim();
        if (type == TYPE_EXISTING && !unlocked) {
            if (PasscodeConfig.checkPasscode(code)) {
                unlocked = true;
                showStep();
            } else {
                // A wrong code keeps the screen on the current-code step. This code sets no limit
                // on retries.
                codeField.setText("");
                messageView.setText("رمز اشتباه است. دوباره وارد کنید");
            }
            return;
        }
        if (firstEntry == null) {
            // The length rule applies only to the first entry: "123" is rejected and "1234"
            // accepted. The repeat only has to equal it.
            if (code.length() < 4) {
                messageView.setText("رمز باید دست‌کم ۴ رقم باشد");
                return;
            }
            firstEntry = code;
            showStep();
        } else if (firstEntry.equals(code)) {
            // Type 2 reaches here only after unlocking, so changing an existing code always needs
            // the old one first.
            PasscodeConfig.setPasscode(code);
            AndroidUtilities.hideKeyboard(codeField);
            finishFragment();
        } else {
            firstEntry = null;
            showStep();
            // Set after showStep because showStep overwrites the message with the first-entry
            // prompt.
            messageView.setText("دو رمز یکسان نبودند. رمز جدید را وارد کنید");
        }
    }
}
