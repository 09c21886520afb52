/*
 * Runs the second step of a phone login. It shows the phone number passed by the launching intent
 * and requests a verification code through sendCode when no code hash was passed or the user asks
 * for a resend. It then signs in with the code the user enters. A successful sendCode stores the
 * hash and digit count and calls init, which sets up the code field, starts the 60-second resend
 * timer and wires the submit button. The code field's watcher clicks that button once the entered
 * length equals codeDigitCount. An SMS Retriever receiver registered in onCreate fills the field
 * from an incoming message, so a retrieved SMS can finish sign-in without taps.
 */
package ir.velsavan.iptv.loginIntro;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.melvavio.main.R;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import api.ApiException;

import localization.StringResources;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.ApiSubscriber;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SendCodeInput;
import ir.velsavan.iptv.model.SendCodeOutput;
import ir.velsavan.iptv.model.SignInInput;
import ir.velsavan.iptv.model.SignInOutput;

import java.util.Locale;

import disposable.DisposableContainer;
import auth.AuthCallback;

import org.jallavan.messenger.voip.ui.UserConfig;

import app.melvavio.cells.BottomButtonBuilder;

public class LoginActivitySecondPage extends BaseAccountActivity {
    private Context context;
    private String phoneNumber;
    /**
     * An empty hash means no code has been sent yet: requestCode then asks for one, and the submit
     * button refuses to sign in. onCreate turns a missing extra into "" so these emptiness checks
     * never meet null.
     */
    private String phoneCodeHash = "";
    private String passKey;
    private FrameLayout buttonContainer;
    private View progressBar;
    TextView timerText, resendText, editLabel;
    EditText phoneEdit, codeEdit;

    /**
     * The initial 7 is always replaced in onCreate by the "arg3" extra, which defaults to 0, and
     * later by each successful sendCode response. A value of 0 means no length filter, an empty
     * hint and no automatic submit.
     */
    long codeDigitCount = 7;

    /**
     * Holds every sendCode and signIn subscription so that onDestroy can dispose all of them
     * together.
     */
    DisposableContainer disposables = new DisposableContainer();
    BottomButtonBuilder.ButtonHolder buttonItem;

    /**
     * The extras are read back in onCreate under the same "arg" to "arg5" keys, so the two methods
     * must keep matching keys and types, for example a long for the digit count.
     */
    public static Intent createIntent(Context context, String phone_number, String phone_code_hash, long code_digit_count, String pass_key, int accountId) {
        Intent intent = new Intent(context, LoginActivitySecondPage.class);
        intent.putExtra("arg", phone_number);
        intent.putExtra("arg2", phone_code_hash);
        intent.putExtra("arg3", code_digit_count);
        intent.putExtra("arg4", pass_key);
        intent.putExtra("arg5", accountId);

        return intent;
    }

    /**
     * Must run after setContentView. The resend link and the progress bar stay hidden until init
     * or a request shows them.
     */
    void findViews() {
        timerText = findViewById(R.id.timer);
        resendText = findViewById(R.id.textViewResend);
        resendText.setVisibility(View.INVISIBLE);
        buttonContainer = (FrameLayout) findViewById(R.id.buttonContainerView);

        phoneEdit = findViewById(R.id.editTextPhone);
        codeEdit = findViewById(R.id.editTextCode);
        progressBar = findViewById(R.id.progressBar);
        editLabel = findViewById(R.id.textViewEdit);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends a code only when no hash is known or a resend is asked for; otherwise init runs
     * directly with the hash from the intent. When the API already holds a session token the
     * method returns at once, and init is then not called at all.
     */
    void requestCode(boolean resend) {
        if (phoneCodeHash.length() == 0 || resend) {
            if (getApi().sessionToken != null && !getApi().sessionToken.isEmpty()) {
                return;
            }
            SendCodeInput sendCodeInput = new SendCodeInput();
            sendCodeInput.phone_number = phoneNumber;
            sendCodeInput.send_type = SendCodeInput.SendType.SMS;
            if (passKey != null && !passKey.isEmpty())
                sendCodeInput.pass_key = passKey;

            // The progress shown here is hidden only in onComplete.
            buttonItem.showProgress();
            ApiSubscriber<MessangerOutput<SendCodeOutput>> disposableObserver = getApi().sendCode(sendCodeInput).subscribeWith(new ApiSubscriber<MessangerOutput<SendCodeOutput>>() {
                @Override
                public void onNext(MessangerOutput<SendCodeOutput> sendCodeOutputMessangerOutput) {
                    SendCodeOutput sendCodeOutput = sendCodeOutputMessangerOutput.data;

                    if (sendCodeOutput.status == SendCodeOutput.Status.OK) {
                        // The hash, send time, phone number and digit count are saved in
                        // preferences so that they outlast this activity.
                        phoneCodeHash = sendCodeOutput.phone_code_hash;
                        codeDigitCount = sendCodeOutput.code_digits_count;
                        getAppPreferences().putString(AppPreferences.Key.lastHashCode, phoneCodeHash);
                        getAppPreferences().putLong(AppPreferences.Key.lastTimeGetHashCode, System.currentTimeMillis());
                        getAppPreferences().putString(AppPreferences.Key.lastHashCodeSentPhone, phoneNumber);
                        getAppPreferences().putLong(AppPreferences.Key.lastDigitCount, codeDigitCount);

                        progressBar.setVisibility(View.INVISIBLE);
                        // Called after each successful send, so a resend runs init again with the
                        // new digit count.
                        init();
                    } else if (sendCodeOutput.status == SendCodeOutput.Status.SendPassKey || sendCodeOutput.status == SendCodeOutput.Status.InvalidPassKey) {
                        if (getApi().sessionToken != null && !getApi().sessionToken.isEmpty()) {
                            return;
                        }
                        startActivity(LoginActivity.createIntent(context));
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // init runs on failure only when no hash is known, so the resend link still
                    // appears and becomes usable after the countdown.
                    if (phoneCodeHash.isEmpty())
                        init();
                }

                @Override
                public void onComplete() {
                    buttonItem.hideProgress();
                }
            });
            disposables.add(disposableObserver);
        } else {
            init();
        }
    }

    /**
     * On API 23 and above the grey_300 status bar color set just before is overwritten with
     * grey_800.
     */
    public void setStatusBarColors() {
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
        // Wraps the base context through StringResources before the activity uses it, so resource
        // lookups go through the wrapped context.
        super.attachBaseContext(StringResources.wrapContext(newBase));
    }

    // Submits the code automatically once all digits are entered.
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // With a digit count of 5, typing the fifth digit clicks the button. The same happens
            // when the SMS receiver sets the text. The check on a positive count stops an empty
            // field from submitting when the count is 0.
            if (codeEdit.length() == codeDigitCount && codeDigitCount > 0) {
                buttonItem.button.callOnClick();
            }
        }
    };

    /**
     * May run several times, after the first send and after each resend. Every step here therefore
     * replaces the earlier setup rather than adding to it.
     */
    void init() {
        // Removing the watcher first keeps exactly one watcher attached, so a repeated init cannot
        // submit twice for one input.
        codeEdit.removeTextChangedListener(codeWatcher);
        codeEdit.addTextChangedListener(codeWatcher);

        if (codeDigitCount > 0) {
            InputFilter[] filters = new InputFilter[1];
            // The long count is cast to int for the filter, so input stops at the expected number
            // of digits.
            filters[0] = new InputFilter.LengthFilter((int) codeDigitCount);
            codeEdit.setFilters(filters);
        } else
            codeEdit.setFilters(new InputFilter[0]);

        // With a count of 4 the hint becomes " _ _ _ _ ", one slot for each expected digit.
        StringBuilder hint = new StringBuilder(" ");
        for (int i = 0; i < codeDigitCount; i++) {
            hint.append("_ ");
        }
        codeEdit.setHint(hint.toString());

        resendText.setVisibility(View.VISIBLE);
        // The phone number is locked here; it can only be changed through the edit label, which
        // returns to the first page.
        phoneEdit.setEnabled(false);
        phoneEdit.setFocusable(false);
        resendText.setTextColor(getResources().getColor(R.color.grey_500));
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a sign-in has stored auth1, further resend taps are ignored.
                String auth1 = getAppPreferences().getString(AppPreferences.Key.auth1);
                if (auth1 != null && !auth1.isEmpty()) {
                    return;
                }
                requestCode(true);
            }
        });
        // Resend stays disabled until resendTimer's onFinish enables it again after 60 seconds.
        resendText.setEnabled(false);
        resendTimer.start();

        buttonItem.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No hash means no code was ever sent, so the user is told to tap resend instead
                // of sending a request that cannot match.
                if (phoneCodeHash.isEmpty()) {
                    ToastHelper.show(context, "لطفا روی ارسال مجدد کد فعال سازی بزنید");
                    return;
                }
                if (codeEdit.length() == 0) {
                    ToastHelper.show(context, "لطفا کد فعال سازی را وارد کنید");
                    return;
                }

                String code = codeEdit.getText() + "";
                SignInInput signInInput = new SignInInput();
                // The typed code goes through NumberFormatter.normalizeDigits before it is sent,
                // the same as SMS text in the receiver.
                signInInput.phone_code = NumberFormatter.normalizeDigits(code);
                signInInput.phone_number = phoneNumber;
                signInInput.phone_code_hash = phoneCodeHash;
                buttonItem.showProgress();
                ApiSubscriber<MessangerOutput<SignInOutput>> disposableObserver = getApi().signIn(signInInput).subscribeWith(new ApiSubscriber<MessangerOutput<SignInOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<SignInOutput> signInOutputMessangerOutput) {
                        SignInOutput signInOutput = signInOutputMessangerOutput.data;
                        if (signInOutput != null) {
                            if (signInOutput.status == SignInOutput.Status.OK && signInOutput.user != null) {
                                // On success the auth value, phone and user are stored, and this
                                // account becomes the selected and default account before
                                // authenticate runs.
                                getAppPreferences().putString(AppPreferences.Key.auth1, signInOutput.auth);

                                getAppPreferences().putString(AppPreferences.Key.phone, phoneNumber);
                                if (signInOutput.user != null)
                                    getAppPreferences().putUser(signInOutput.user);
                                UserConfig.selectedAccount = accountId;
                                UserConfig.setDefaultAccount(UserConfig.selectedAccount);

                                // Both callbacks clear the task and open MainActivity, so
                                // navigation happens whether or not authenticate succeeds.
                                getApi().authenticate(true, new AuthCallback() {
                                    @Override
                                    public void onSuccess() {
                                        finishAffinity();
                                        startActivity(new Intent(context, MainActivity.class));
                                    }

                                    @Override
                                    public void onFailure() {
                                        finishAffinity();
                                        startActivity(new Intent(context, MainActivity.class));
                                    }
                                });
                            } else if (signInOutput.status == SignInOutput.Status.CodeIsInvalid) {
                                ToastHelper.show(context, " کد فعال سازی اشتباه است");
                                buttonItem.hideProgress();
                            } else if (signInOutput.status == SignInOutput.Status.CodeIsExpired) {
                                ToastHelper.show(context, " کد فعال سازی منقضی شده است. روی ارسال مجدد کد فعال سازی بزنید");
                                buttonItem.hideProgress();
                            } else if (signInOutput.status == SignInOutput.Status.CodeIsUsed) {
                                ToastHelper.show(context, " کد فعال سازی قبلا استفاده شده است. روی ارسال مجدد کد فعال سازی بزنید");
                                buttonItem.hideProgress();
                            } else {
                                buttonItem.hideProgress();
                            }
                        } else {
                            buttonItem.hideProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An ApiException gets a server-error message; any other throwable gets an
                        // internet-connection message.
                        if (e instanceof ApiException) {
                            ToastHelper.show(context, "خطا در اتصال به سرور");
                        } else {
                            ToastHelper.show(context, "خطا در اتصال به اینترنت");
                        }
                        buttonItem.hideProgress();
                        super.onError(e);
                    }

                    // Empty, so after a successful sign-in the progress stays visible while the
                    // activity is replaced.
                    @Override
                    public void onComplete() {
                    }
                });

                disposables.add(disposableObserver);
            }
        });
    }

    /**
     * The order matters: extras and views are ready and buttonItem is built before requestCode,
     * because requestCode and init use all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 0 when the intent carries no "arg5" extra.
        accountId = intent.getIntExtra("arg5",0);

        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Setting the layout direction from a "fa" locale makes the layout right-to-left once
            // updateConfiguration applies it below.
            config.setLayoutDirection(new Locale("fa"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Any failure while setting the task color is ignored.
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.grey_100));
                setTaskDescription(taskDescription);
            } catch (Exception e) {
            }
        }

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setStatusBarColors();

        phoneNumber = getIntent().getStringExtra("arg");
        phoneCodeHash = getIntent().getStringExtra("arg2");
        if (phoneCodeHash==null)
            phoneCodeHash = "";
        codeDigitCount = getIntent().getLongExtra("arg3", 0);
        passKey = getIntent().getStringExtra("arg4");


        setContentView(R.layout.activity_login_second_page);
        context = this;
        GlideImageHelper.loadFitCenterResourceNoAnimate(this,((ImageView) findViewById(R.id.imageView)), R.drawable.bg_login_header);
        GlideImageHelper.loadFitCenterResourceNoAnimate(context, ((ImageView) findViewById(R.id.imageViewLogo)), R.mipmap.ic_launcher_app);

        findViews();
        phoneEdit.setText(phoneNumber);
        editLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to the first page is blocked once a session token exists.
                if (getApi().sessionToken != null && !getApi().sessionToken.isEmpty()) {
                    return;
                }
                startActivity(LoginActivity.createIntent(context));
                finish();
            }
        });


        // Built before requestCode because showProgress and the click wiring in init need
        // buttonItem.
        buttonItem = new BottomButtonBuilder(this).addButton(new ButtonItem("ورود"));
        buttonItem.button.setPadding(
                AndroidUtilities.dp(8)
                , AndroidUtilities.dp(8)
                , AndroidUtilities.dp(8)
                , AndroidUtilities.dp(8)
        );
        buttonContainer.addView(buttonItem.itemView);

        requestCode(false);

        // Assumed available unless the check reports the service as disabled, invalid or missing.
        // If the check throws, the value stays true.
        boolean isProbablyCorrectGMSVersionInstalled = true;
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            isProbablyCorrectGMSVersionInstalled = !(result == ConnectionResult.SERVICE_DISABLED || result == ConnectionResult.SERVICE_INVALID || result == ConnectionResult.SERVICE_MISSING);
        } catch (Exception e) {
        }

        if (isProbablyCorrectGMSVersionInstalled) {
            // Get an instance of SmsRetrieverClient, used to start listening for a matching SMS message.
            SmsRetrieverClient client = SmsRetriever.getClient(this /* context */);

            // Starts SmsRetriever. The matching SMS message will be sent via a Broadcast Intent with
            // action SmsRetriever#SMS_RETRIEVED_ACTION.
            Task<Void> task = client.startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });

            // Receives the retrieved SMS and fills in the code.
            IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Registered with SmsRetriever.SEND_PERMISSION, so only senders holding that
            // permission can deliver this broadcast to smsReceiver.
            registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }

    }

    @Override
    protected void onDestroy() {
        // Disposing first cancels pending sendCode and signIn callbacks before the activity is
        // torn down.
        disposables.dispose();
        super.onDestroy();
        // The receiver is registered only when Play Services looked available, so the exception
        // from unregistering an unregistered receiver is ignored.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Counts down 60 seconds in one-second ticks. A tick at 59,500 ms left shows "(59)" after
     * formatting by NumberFormatter.
     */
    CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            timerText.setText("(" + NumberFormatter.formatNumber("" + (int) (millisUntilFinished / 1000)) + ")");
        }

        public void onFinish() {
            // At the end the link turns darker and becomes clickable, and the countdown text is
            // cleared.
            resendText.setTextColor(getResources().getColor(R.color.grey_700));
            resendText.setEnabled(true);
            timerText.setText("");
        }
    };

    @Override
    public void onBackPressed() {
    }

    /**
     * Strips every non-digit and keeps the first codeDigitCount digits. With a count of 5, "code:
     * 12345" gives "12345". If there are fewer digits than the count, substring throws and the
     * exception is ignored. Setting the text triggers the code watcher, which then submits.
     */
    private void fillCodeFromText(String codeText) {
        try {
            codeText = codeText.replaceAll("[^0-9]", "");
            final String code = codeText.substring(0, (int) codeDigitCount);
            if (code.length() == codeDigitCount) {
                AndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeEdit.setText(code);
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The receiver is registered in onCreate and unregistered in onDestroy.
     */
    SmsBroadcastReceiver smsReceiver = new SmsBroadcastReceiver();

    public class SmsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // The status extra comes from the SMS Retriever broadcast. Only a SUCCESS code is
                // acted on, and every other status is ignored.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Digits are normalized before extraction, because fillCodeFromText keeps
                        // only the characters 0 to 9.
                        message = NumberFormatter.normalizeDigits(message);
                        fillCodeFromText(message);
                        break;
                }
            }
        }
    }
}
