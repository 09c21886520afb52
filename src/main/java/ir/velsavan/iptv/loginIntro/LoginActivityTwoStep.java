/*
 * Second login step for a phone number protected by a password. createIntent packs the phone
 * number, password hint, forget-password flag and account id. onCreate reads them back, builds the
 * views and the continue button, then calls init to wire the listeners. Continue checks the
 * password length, and submitPassword sends it in a send-code request; on an OK status the
 * returned code hash is saved and the code-entry page opens. The forget-password link either asks
 * the server for a recovery email and then opens the reset page, or explains that no recovery
 * email is set. Every API subscription goes into one DisposableContainer that onDestroy disposes.
 */
package ir.velsavan.iptv.loginIntro;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.melvavio.main.R;

import app.melvavio.cells.BottomButtonBuilder;

import disposable.DisposableContainer;

import ir.jallavan.messenger.AndroidUtilities;
import app.display.ExceptionLogger;
import ir.jallavan.ui.ActionBar.AppAlertDialog;
import ir.velsavan.iptv.helper.ApiSubscriber;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SendCodeInput;
import ir.velsavan.iptv.model.SendCodeOutput;
import ir.velsavan.iptv.model.messenger.LoginTwoStepForgetPasswordInput;
import ir.velsavan.iptv.model.messenger.LoginTwoStepForgetPasswordOutput;

import localization.StringResources;

import java.util.Locale;

public class LoginActivityTwoStep extends BaseAccountActivity {
    private Context context;
    TextView forgetPasswordView, editLink;
    EditText codeEditText, phoneEditText;
    BottomButtonBuilder.ButtonHolder continueButton;
    private String phoneNumber;
    public String passwordHint;
    private boolean forgetPasswordAllowed;
    private AppAlertDialog progressDialog;
    private View progressBar;
    /**
     * Holds every API subscription made here so that onDestroy can dispose them together once the
     * activity is torn down.
     */
    DisposableContainer disposables = new DisposableContainer();

    /**
     * The extra keys "arg", "arg4", "arg5" and "arg6" must match the ones onCreate reads. A
     * mismatch would leave the phone number and hint null, the flag false and the account 0.
     */
    public static Intent createIntent(int accountId, Context context, String phoneNumber,
                                      String passwordHint, boolean forgetPasswordAllowed) {
        Intent intent = new Intent(context, LoginActivityTwoStep.class);
        intent.putExtra("arg", phoneNumber);
        intent.putExtra("arg4", passwordHint);
        intent.putExtra("arg5", forgetPasswordAllowed);
        intent.putExtra("arg6", accountId);
        return intent;
    }

    private FrameLayout buttonView;


    /**
     * Empty override, so the back key never finishes this screen. The page is left through the
     * edit link, the forget-password flow or a successful submit, each of which calls finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * The null check keeps repeated taps from stacking dialogs. The dialog cannot be cancelled by
     * the user, so it stays up until dismissProgressDialog clears the field.
     */
    private void showProgressDialog() {
        if (progressDialog != null) return;
        progressDialog = new AppAlertDialog(this, 3);
        progressDialog.setCanCancel(false);
        progressDialog.show();
    }

    /**
     * A failing dismiss is logged rather than thrown, and the field is still nulled so that a
     * later showProgressDialog can build a new dialog.
     */
    protected void dismissProgressDialog() {
        if (progressDialog == null) return;
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        progressDialog = null;
    }

    /**
     * Must run after setContentView and before init, because init and onCreate dereference these
     * fields.
     */
    void initViews() {
        TextView timer = (TextView) findViewById(R.id.timer);
        forgetPasswordView = (TextView) findViewById(R.id.textViewForget);

        buttonView = (FrameLayout) findViewById(R.id.buttonContainerView);
        phoneEditText = (EditText) findViewById(R.id.editTextPhone);
        codeEditText = (EditText) findViewById(R.id.editTextCode);
        progressBar = findViewById(R.id.progressBar);
        editLink = (TextView) findViewById(R.id.textViewEdit);
        progressBar.setVisibility(View.INVISIBLE);
    }



    /**
     * Can be run more than once: it resets the hint and re-registers both click listeners, and
     * setOnClickListener replaces any earlier listener. That is why submitPassword calls it again
     * after a wrong password.
     */
    void init() {

        // A null or empty hint falls back to the generic LoginPassword label; any other hint is
        // shown as the field's hint text.
        String factorString = (passwordHint != null && !passwordHint.isEmpty()) ? passwordHint : StringResources.getString(R.string.LoginPassword);

        codeEditText.setHint(factorString);

        // The phone field only displays the number from the intent; changing the number goes
        // through the edit link instead.
        phoneEditText.setEnabled(false);
        phoneEditText.setFocusable(false);

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag comes from the launching intent. When it is false no request is sent,
                // and a dialog says that no recovery email is set.
                if (forgetPasswordAllowed) {
                    showProgress(LoginActivityTwoStep.this);
                    // Both onError and onNext dismiss the progress dialog. The reset page opens
                    // only after a response carrying forget_password_code_hash.
                    disposables.add(getApi().requestForgetPassword(new LoginTwoStepForgetPasswordInput(phoneNumber))
                            .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<LoginTwoStepForgetPasswordOutput>>() {
                                @Override
                                public void onError(Throwable e) {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onNext(MessangerOutput<LoginTwoStepForgetPasswordOutput> output) {
                                    dismissProgressDialog();
                                    // Without data or a hash, nothing follows the dismissed
                                    // progress dialog and the user stays on this page.
                                    if (output != null && output.data != null && output.data.forget_password_code_hash != null) {
                                        AppAlertDialog.Builder alertDialogBuilder = new AppAlertDialog.Builder(LoginActivityTwoStep.this);
                                        alertDialogBuilder.setMessage(StringResources.getStringWithArgs(R.string.RestoreEmailSent, output.data.confirmed_recovery_email));
                                        alertDialogBuilder.setTitle(StringResources.getString(R.string.AppNameFarsi));
                                        // The hash travels to the reset page only when OK is
                                        // pressed. The dialog is made non-cancelable right after
                                        // show, so that button is its only exit.
                                        alertDialogBuilder.setPositiveButton(StringResources.getStringWithFallback("OK",R.string.OK), (di, i) -> navigateToForgetPasskey(output, di, i));
                                        Dialog alert11 = alertDialogBuilder.create();
                                        alert11.show();
                                        alert11.setCanceledOnTouchOutside(false);
                                        alert11.setCancelable(false);
                                    }
                                }

                                private void navigateToForgetPasskey(MessangerOutput<LoginTwoStepForgetPasswordOutput> output, DialogInterface di, int i) {
                                    // Uses the context field set in onCreate, and finishes this
                                    // activity so it is removed from the back stack behind the
                                    // reset page.
                                    startActivity(LoginActivityForgetPasskey.newIntent(accountId, context, phoneNumber, output.data.forget_password_code_hash));
                                    finish();
                                }
                            }));
                } else {

                    AppAlertDialog.Builder alertDialogBuilder = new AppAlertDialog.Builder(LoginActivityTwoStep.this);
                    alertDialogBuilder.setPositiveButton(StringResources.getStringWithFallback("OK",R.string.OK), null);
                    alertDialogBuilder.setTitle(StringResources.getString(R.string.RestorePasswordNoEmailTitle));
                    alertDialogBuilder.setMessage(StringResources.getString(R.string.RestorePasswordNoEmailText));
                    Dialog dialog = alertDialogBuilder.create();
                    dialog.show();
                }
            }
        });


        continueButton.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lengths count characters of the typed text. An empty field gets one toast, and 1
                // to 4 or more than 64 characters get another. Only 5 to 64 inclusive is
                // submitted: a 4-character password is rejected, a 5-character one is sent.
                if (codeEditText.length() == 0) {
                    ToastHelper.showToast(context, "لطفا گذرواژه را وارد کنید");
                    return;
                }
                if (codeEditText.length() < 5 || codeEditText.length() > 64) {
                    ToastHelper.showToast(context, "لطفا گذرواژه را به درستی وارد کنید");
                } else {
                    submitPassword();
                }
            }
        });
    }

    /**
     * Reuses the send-code request with send_type SMS, carrying the password as pass_key, and lets
     * the returned status decide the outcome. input is final so that onNext can pass pass_key on
     * to the next page. The button shows its loader until onComplete.
     */
    void submitPassword() {
        final SendCodeInput input = new SendCodeInput();
        input.phone_number = phoneNumber;
        input.send_type = SendCodeInput.SendType.SMS;
        input.pass_key = codeEditText.getText().toString();

        continueButton.showLoading();
        disposables.add(getApi().sendCode(input)
                .subscribeWith(new ApiSubscriber<MessangerOutput<SendCodeOutput>>() {
                    @Override
                    public void onComplete() {
                        continueButton.hideLoading();
                    }

                    @Override
                    public void onNext(MessangerOutput<SendCodeOutput> output) {
                        SendCodeOutput sendCodeOutput = output.data;
                        // On OK, four values are stored before the code page is opened: the hash,
                        // the time it was received, the phone it was sent for and the expected
                        // digit count. For example, a response with code_digits_count 5 stores 5
                        // under lastDigitCount and passes the same 5 to LoginActivitySecondPage.
                        if (sendCodeOutput.status == SendCodeOutput.Status.OK) {
                            // Save hash locally for the next login page
                            getAppPreferences().putString(AppPreferences.Key.lastHashCode, sendCodeOutput.phone_code_hash);
                            getAppPreferences().putValue(AppPreferences.Key.lastTimeGetHashCode, System.currentTimeMillis());
                            getAppPreferences().putString(AppPreferences.Key.lastHashCodeSentPhone, phoneNumber);
                            getAppPreferences().putValue(AppPreferences.Key.lastDigitCount, sendCodeOutput.code_digits_count);
                            Intent intent = LoginActivitySecondPage.createIntent(context, phoneNumber, sendCodeOutput.phone_code_hash, sendCodeOutput.code_digits_count, input.pass_key, accountId);
                            context.startActivity(intent);
                            finish();
                        } else if (sendCodeOutput.status == SendCodeOutput.Status.SendPassKey) {

                        } else if (sendCodeOutput.status == SendCodeOutput.Status.InvalidPassKey) {
                            // A wrong password shows a toast and reruns init. The typed text is
                            // left in the field so it can be corrected.
                            ToastHelper.showToast(LoginActivityTwoStep.this, "گذرواژه صحیح نیست");
                            init();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Error reporting is left to ApiSubscriber's own onError.
                        super.onError(throwable);
                    }
                }));
    }


    /**
     * From API 21 the translucent flag is cleared and the window draws the status bar background,
     * which setStatusBarColor needs to take effect. From API 23 the grey_300 color is then
     * replaced by grey_800, so grey_300 only shows on API 21 and 22.
     */
    public void setupStatusBar() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_300));

            if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
                getWindow().getDecorView();
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_800));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context has to be supplied here, because an activity's base context is
        // attached once, before onCreate runs.
        super.attachBaseContext(StringResources.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration config = getResources().getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Persian is a right-to-left locale, so this sets RTL layout direction on API 17+. It
            // takes effect when updateConfiguration runs below.
            config.setLayoutDirection(new Locale("fa"));
        }

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Colors this task's entry in the recent-apps list on API 21+. Any exception is
                // ignored and the screen carries on without it.
                ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.grey_100));
                setTaskDescription(description);
            } catch (Exception e) {
            }
        }

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setupStatusBar();

        // The extras are read before any BaseAccountActivity getter runs, so getApi and
        // getAppPreferences resolve the account passed in the intent; a missing account extra
        // gives 0.
        phoneNumber = getIntent().getStringExtra("arg");
        passwordHint = getIntent().getStringExtra("arg4");
        forgetPasswordAllowed = getIntent().getBooleanExtra("arg5", false);
        accountId = getIntent().getIntExtra("arg6", 0);
        setContentView(R.layout.activity_login_two_step);
        // Must be assigned before init, whose listeners use context for toasts and for starting
        // activities.
        context = LoginActivityTwoStep.this;

        // load header image
        ImageView imageViewHeader = (ImageView) findViewById(R.id.imageView);
        GlideImageHelper.loadFitCenterResourceNoAnimate(this, imageViewHeader, R.drawable.bg_login_header);
        ImageView imageViewHeaderLogo = (ImageView) findViewById(R.id.imageViewLogo);
        GlideImageHelper.loadFitCenterResourceNoAnimate(context, imageViewHeaderLogo, R.mipmap.ic_launcher_app);

        initViews();
        phoneEditText.setText(phoneNumber);

        editLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // once a session token exists, don't return to the first login page
                if (getApi().sessionToken != null && !getApi().sessionToken.isEmpty()) {
                    return;
                }
                startActivity(LoginActivity.createIntent(context));
                finish();
            }
        });

        // continueButton is built here, before init, because init attaches its click listener;
        // reversing the order would dereference a null field.
        BottomButtonBuilder builder = new BottomButtonBuilder(this);
        ButtonItem buttonItem = new ButtonItem("ادامه");
        continueButton = builder.build(buttonItem);
        continueButton.button.setPadding(AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F));
        buttonView.addView(continueButton.itemView);

        init();
    }

    /**
     * Static entry point used by the forget-password listener; it simply shows the single progress
     * dialog on the given activity.
     */
    static void showProgress(LoginActivityTwoStep loginActivityTwoStep) {
        loginActivityTwoStep.showProgressDialog();
    }

}
