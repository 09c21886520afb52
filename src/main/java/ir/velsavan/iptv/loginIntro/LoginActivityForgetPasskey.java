/*
 * Screen for a user who has lost their two-step passkey: it sends a recovery code to the server to
 * turn two-step off, then asks for an SMS login code and moves on to the code-entry page. onCreate
 * reads the phone number, passKey and accountId from the intent, finds the views, builds the
 * submit button, and only then calls init(), because init() and the text watcher both use that
 * button. A tap on the button, or typing a sixth character, validates the code and calls
 * disableTwoStep. If the server accepts it, sendCode() stores the returned hash data in app
 * preferences and starts the next page. Both requests are kept in one container that is disposed
 * in onDestroy.
 */
package ir.velsavan.iptv.loginIntro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.melvavio.cells.BottomButtonBuilder;
import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.helper.ApiSubscriber;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SendCodeInput;
import ir.velsavan.iptv.model.SendCodeOutput;
import ir.velsavan.iptv.model.messenger.LoginDisableTwoStepInput;
import ir.velsavan.iptv.model.messenger.LoginDisableTwoStepOutput;

import disposable.DisposableContainer;

import localization.StringResources;

import java.util.Locale;

public class LoginActivityForgetPasskey extends BaseAccountActivity {

    TextView editView;
    EditText codeEditText;
    TextView emailView;
    /**
     * Filled from the "arg" extra in onCreate and sent with both the disable request and the SMS
     * request.
     */
    private String phoneNumber;
    BottomButtonBuilder.ButtonHolder submitButton;
    /**
     * Holds the disable-two-step and send-code subscriptions so that onDestroy can cancel both.
     */
    DisposableContainer disposables = new DisposableContainer();
    private FrameLayout buttonContainer;
    private View progressBar;
    private Context context;
    public String passKey;

    /**
     * Submits on its own once the code reaches a set length, so the user does not have to press
     * the button.
     */
    TextWatcher codeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires only when the length is exactly 6. The click then runs the same checks as a
            // tap, and 6 falls inside the 5..64 range, so an auto-submit always reaches the
            // request. Pasting a 7-character code does not auto-submit.
            if (codeEditText.length() == 6) {
                submitButton.button.callOnClick();
            }
        }
    };

    public LoginActivityForgetPasskey() {
    }


    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * The extra keys here must match the reads in onCreate. A missing "arg3" gives account 0
     * there.
     */
    public static Intent newIntent(int accountId, Context context, String phoneNumber, String passKey) {
        Intent intent = new Intent(context, LoginActivityForgetPasskey.class);
        intent.putExtra("arg", phoneNumber);
        intent.putExtra("arg2", passKey);
        intent.putExtra("arg3", accountId);
        return intent;
    }

    /**
     * Must run after setContentView, because every lookup here returns null before the layout is
     * inflated.
     */
    void initViews() {
        TextView tvTimer = findViewById(R.id.timer);
        emailView = findViewById(R.id.textViewEmail);
        buttonContainer = findViewById(R.id.buttonContainerView);
        codeEditText = findViewById(R.id.editTextCode);
        progressBar = findViewById(R.id.progressBar);
        editView = findViewById(R.id.textViewEdit);


        // The layout's own progress view starts hidden. Request progress is shown on the submit
        // button instead.
        progressBar.setVisibility(View.INVISIBLE);

    }

    void init() {
        String hint = StringResources.getString(R.string.PasswordCode);
        codeEditText.setHint(hint);
        // Removing before adding keeps at most one watcher attached, even if init() runs more than
        // once, so one keystroke can never trigger two submits.
        codeEditText.removeTextChangedListener(codeTextWatcher);
        codeEditText.addTextChangedListener(codeTextWatcher);

        // The email line only opens an information dialog with a single OK button that closes it.
        // It starts no request.
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivityForgetPasskey.this);
                builder.setPositiveButton(StringResources.getString("OK", R.string.OK), null);
                builder.setTitle(StringResources.getString(R.string.RestorePasswordNoEmailTitle));
                builder.setMessage(StringResources.getString(R.string.RestoreEmailTroubleText));
                builder.create().show();
            }
        });


        submitButton.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check empty
                if (codeEditText.length() == 0) {
                    ToastHelper.show(context, "لطفا کد را وارد کنید");
                    return;
                }
                //check length
                if (codeEditText.length() < 5 || codeEditText.length() > 64) {
                    ToastHelper.show(context, "لطفا کد را به درستی وارد کنید");
                    return;
                }

                // Progress stays on until onNext or onError hides it.
                submitButton.showProgress();
                disposables.add(ApiMessangerClient.getInstance(accountId).disableTwoStep(new LoginDisableTwoStepInput(phoneNumber, passKey, codeEditText.getText().toString()))
                        .subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<LoginDisableTwoStepOutput>>() {
                            @Override
                            public void onNext(MessangerOutput<LoginDisableTwoStepOutput> output) {
                                submitButton.hideProgress();
                                if (output != null && output.data != null) {
                                    LoginDisableTwoStepOutput data = output.data;
                                    // An already-used code is treated the same as success and goes
                                    // on to request the SMS code. Expired and invalid codes only
                                    // show a toast. Any other status, or a null output or data,
                                    // changes nothing except hiding the progress.
                                    if (data.status == LoginDisableTwoStepOutput.StatusEnum.OK || data.status == LoginDisableTwoStepOutput.StatusEnum.CodeIsUsed) {
                                        sendCode();
                                    } else if (data.status == LoginDisableTwoStepOutput.StatusEnum.CodeIsExpired) {
                                        ToastHelper.show(LoginActivityForgetPasskey.this, StringResources.getText(R.string.expiredCode).toString());
                                    } else if (data.status == LoginDisableTwoStepOutput.StatusEnum.CodeIsInvalid) {
                                        ToastHelper.show(LoginActivityForgetPasskey.this, StringResources.getText(R.string.invalidCode).toString());
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                submitButton.hideProgress();
                            }
                        }));
            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        // Builds the configuration for a right-to-left "fa" layout on API 17 and above. It takes
        // effect only through updateConfiguration below, which runs before setContentView, so the
        // layout inflates in that direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale newLocale = new Locale("fa");
            configuration.setLayoutDirection(newLocale);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Any failure while setting the recents colour is ignored, so it cannot stop the
                // screen from opening.
                setTaskDescription(new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.grey_100)));
            } catch (Exception e) {
            }
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        setupStatusBar();

        // Extras are read before the layout and listeners are set up, because the click handlers
        // use these fields.
        phoneNumber = getIntent().getStringExtra("arg");
        passKey = getIntent().getStringExtra("arg2");
        accountId = getIntent().getIntExtra("arg3", 0);
        setContentView(R.layout.activity_login_forget_passkey);
        context = this;

        GlideImageHelper.loadFitCenterResourceNoAnimate(this, ((ImageView) findViewById(R.id.imageView)), R.drawable.bg_login_header);
        GlideImageHelper.loadFitCenterResourceNoAnimate(context, ((ImageView) findViewById(R.id.imageViewLogo)), R.mipmap.ic_launcher_app);

        initViews();

        // If this account already has a non-empty session token, the tap is ignored. Otherwise it
        // goes back to the phone-entry screen and closes this one.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApiMessangerClient.getInstance(accountId).sessionToken != null && !ApiMessangerClient.getInstance(accountId).sessionToken.isEmpty())
                    return;
                startActivity(LoginActivity.createIntent(context));
                finish();
            }
        });
        // The button has to exist before init(), which sets its click listener.
        submitButton = new BottomButtonBuilder(this).build(new ButtonItem("ارسال"));
        submitButton.button.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        buttonContainer.addView(submitButton.itemView);
        init();
    }


    /**
     * super is not called, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }


    /**
     * Asks for an SMS login code for phoneNumber and sends the result to the next page. It reuses
     * the submit button's progress indicator.
     */
    void sendCode() {
        SendCodeInput input = new SendCodeInput();
        input.phone_number = phoneNumber;
        input.send_type = SendCodeInput.SendType.SMS;
        submitButton.showProgress();
        disposables.add(ApiMessangerClient.getInstance(accountId).sendCode(input)
                .subscribeWith(new ApiSubscriber<MessangerOutput<SendCodeOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<SendCodeOutput> output) {
                        SendCodeOutput sendCodeOutput = output.data;
                        // On OK, the hash, request time, phone and digit count are saved first,
                        // and then the second page is started with the same values. This screen is
                        // finished so that back does not return to it.
                        if (sendCodeOutput.status == SendCodeOutput.Status.OK) {
                            getAppPreferences().putString(AppPreferences.Key.lastHashCode, sendCodeOutput.phone_code_hash);
                            getAppPreferences().putLong(AppPreferences.Key.lastTimeGetHashCode, System.currentTimeMillis());
                            getAppPreferences().putString(AppPreferences.Key.lastHashCodeSentPhone, phoneNumber);
                            getAppPreferences().putLong(AppPreferences.Key.lastDigitCount, sendCodeOutput.code_digits_count);

                            startActivity(LoginActivitySecondPage.createIntent(context, phoneNumber, sendCodeOutput.phone_code_hash, sendCodeOutput.code_digits_count, input.pass_key, accountId));
                            finish();
                        } else if (sendCodeOutput.status == SendCodeOutput.Status.SendPassKey) {
                            startActivity(LoginActivity.createIntent(context));
                            finish();
                        } else if (sendCodeOutput.status == SendCodeOutput.Status.InvalidPassKey) {
                            startActivity(LoginActivity.createIntent(context));
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error handling is left to ApiSubscriber. In this handler, progress is
                        // hidden only in onComplete.
                        super.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        submitButton.hideProgress();
                    }
                }));
    }

    /**
     * On API 21 and above, the window draws its own status bar background in grey_300. On API 23
     * and above, that colour is replaced with grey_800.
     */
    public void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_300));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = getWindow().getDecorView();
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_800));

            }

        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything else uses it, so the strings come from
        // StringResources.
        super.attachBaseContext(StringResources.wrap(newBase));
    }
}
