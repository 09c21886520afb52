/*
 * A screen for turning a two-step password on or off, built in code as one vertical column.
 * createView builds the fields, shows the set-up layout, and starts a status request. The answer
 * sets enabled, and onAction sends one of two requests depending on it. Both requests close the
 * screen on success and re-enable the button on error. The button is the only way to act, and it
 * is disabled while a request is pending.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.SetupTwoStepVerificationInput;
import ir.velsavan.iptv.model.messenger.TurnOffTwoStepInput;
import ir.velsavan.iptv.model.messenger.TwoPasscodeStatusOutput;

/**
 * "Two-step verification" from privacy settings. It reads whether the account has a two-step
 * password (getTwoPasscodeStatus); without one it sets one up with a hint and a recovery e-mail
 * (setupTwoStepVerification), with one it can turn it off after the password is typed
 * (turnOffTwoStep).
 */
public class TwoStepVerificationFragment extends ActionBarHost {

    /** How the screen was opened (privacy settings pass 0); 0 starts from the status. */
    private final int type;
    private TextView statusView;
    private EditText passwordField;
    private EditText hintField;
    private EditText emailField;
    private Button actionButton;
    /**
     * Whether the account has a two-step password. This stays false until the status request
     * answers.
     */
    private boolean enabled;

    public TwoStepVerificationFragment(int type) {
        this.type = type;
        fragmentType = FragmentType.Messenger;
        fragmentName = "TwoStepVerificationActivity";
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setTitle("تأیید دو مرحله‌ای");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // A view can have only one parent, so the shared action bar is detached from any earlier
        // layout before it is added here.
        if (actionBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        layout.addView(actionBar, LayoutHelper.createLinear(-1, -2));

        statusView = new TextView(context);
        statusView.setTextSize(15);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        statusView.setText("در حال بارگذاری…");
        layout.addView(statusView, LayoutHelper.createLinear(-1, -2, Gravity.CENTER_HORIZONTAL, 24, 24, 24, 0));

        // The three fields are added in this order under the status text. The hint and e-mail
        // fields are then hidden or shown by showState.
        passwordField = field(context, layout, "رمز عبور", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        hintField = field(context, layout, "راهنمای رمز (اختیاری)", InputType.TYPE_CLASS_TEXT);
        emailField = field(context, layout, "ایمیل بازیابی (اختیاری)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        actionButton = new Button(context);
        actionButton.setOnClickListener(v -> onAction());
        // The button stays disabled until the status is known, so onAction never runs while
        // enabled still holds its default value.
        actionButton.setEnabled(false);
        layout.addView(actionButton, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

        fragmentView = layout;
        // Until the status arrives, the set-up layout is shown with all three fields.
        showState();
        loadStatus();
        return fragmentView;
    }

    private EditText field(Context context, LinearLayout layout, String hint, int inputType) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        layout.addView(editText, LayoutHelper.createLinear(-1, -2, Gravity.CENTER_HORIZONTAL, 24, 12, 24, 0));
        return editText;
    }

    /** Shows the set-up fields without a password, only the password field with one. */
    private void showState() {
        hintField.setVisibility(enabled ? View.GONE : View.VISIBLE);
        emailField.setVisibility(enabled ? View.GONE : View.VISIBLE);
        actionButton.setText(enabled ? "خاموش کردن" : "تنظیم رمز");
    }

    private void loadStatus() {
        // The request is kept in compositeDisposable together with the screen's other
        // subscriptions.
        compositeDisposable.add(getApi().getTwoPasscodeStatus().subscribeWith(new DisposableObserver<MessangerOutput<TwoPasscodeStatusOutput>>() {
            @Override
            public void onNext(MessangerOutput<TwoPasscodeStatusOutput> output) {
                // An answer with no data counts as having no password, so the set-up layout is
                // offered.
                enabled = output.data != null && output.data.is_enable;
                statusView.setText(enabled ? "تأیید دو مرحله‌ای روشن است. برای خاموش کردن، رمز را وارد کنید."
                        : "با یک رمز اضافه، ورود به حساب شما از دستگاه دیگر به این رمز هم نیاز دارد.");
                actionButton.setEnabled(true);
                showState();
            }

            @Override
            public void onError(Throwable e) {
                // After an error the button stays disabled, so nothing can be sent without a known
                // status.
                statusView.setText("دریافت وضعیت ممکن نشد.");
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    private void onAction() {
        String password = passwordField.getText().toString();
        // Only the password is required. An empty password stops here and sends nothing.
        if (TextUtils.isEmpty(password)) {
            statusView.setText("رمز را وارد کنید.");
            return;
        }
        // The button is disabled while the request is pending, so a second tap cannot send it
        // twice.
        actionButton.setEnabled(false);
        if (enabled) {
            TurnOffTwoStepInput input = new TurnOffTwoStepInput();
            input.password = password;
            compositeDisposable.add(getApi().turnOffTwoStep(input).subscribeWith(new DisposableObserver<MessangerOutput>() {
                @Override
                public void onNext(MessangerOutput output) {
                    // Any answer that reaches onNext counts as success and closes the screen. A
                    // refused password has to arrive through onError to be shown.
                    finishFragment();
                }

                @Override
                public void onError(Throwable e) {
                    // The button is enabled again so the user can correct the password and retry.
                    actionButton.setEnabled(true);
                    statusView.setText("رمز درست نیست یا خاموش کردن ممکن نشد.");
                }

                @Override
                public void onComplete() {
                }
            }));
        } else {
            SetupTwoStepVerificationInput input = new SetupTwoStepVerificationInput();
            input.password = password;
            // The hint is always sent and may be an empty string, while an empty e-mail below is
            // sent as null.
            input.hint = hintField.getText().toString();
            input.recovery_email = TextUtils.isEmpty(emailField.getText()) ? null : emailField.getText().toString();
            compositeDisposable.add(getApi().setupTwoStepVerification(input).subscribeWith(new DisposableObserver<MessangerOutput<TwoPasscodeStatusOutput>>() {
                @Override
                public void onNext(MessangerOutput<TwoPasscodeStatusOutput> output) {
                    finishFragment();
                }

                @Override
                public void onError(Throwable e) {
                    actionButton.setEnabled(true);
                    statusView.setText("تنظیم رمز ممکن نشد.");
                }

                @Override
                public void onComplete() {
                }
            }));
        }
    }
}
