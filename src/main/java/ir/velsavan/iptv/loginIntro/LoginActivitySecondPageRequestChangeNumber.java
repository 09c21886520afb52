/*
 * Runs the second step of changing a phone number: it shows the number passed in the intent,
 * obtains a verification hash, accepts the code and submits it. onCreate reads the number, hash,
 * digit count, pass key and account id from the extras that createIntent writes, builds the submit
 * button, then calls requestCode(false). That method either goes straight to init when a hash came
 * in, or fetches one first. init configures the code field and its auto-submit watcher, starts the
 * 60 second resend countdown and installs the submit listener that calls verifyChangePhoneNumber.
 * When Play services is usable, an SMS Retriever receiver fills the code field from an incoming
 * message, and onDestroy disposes pending requests and unregisters that receiver.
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

import app.melvavio.cells.BottomButtonBuilder;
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
import ir.velsavan.iptv.model.messenger.RequestChangePhoneNumberInput;
import ir.velsavan.iptv.model.messenger.RequestChangePhoneNumberOutput;
import ir.velsavan.iptv.model.messenger.VerifyChangePhoneNumberInput;
import ir.velsavan.iptv.model.messenger.VerifyChangePhoneNumberOutput;

import java.util.Locale;

import disposable.DisposableContainer;
import auth.AuthCallback;

/**
 * getApi, getAppPreferences and the accountId field come from BaseAccountActivity; accountId is
 * set from the intent in onCreate and passed back whenever this screen returns to the number entry
 * screen.
 */
public class LoginActivitySecondPageRequestChangeNumber extends BaseAccountActivity {
    private Context context;
    private FrameLayout buttonContainer;
    EditText phoneEdit;
    EditText codeEdit;
    private String phoneNumber;
    /**
     * An empty hash means no code is available yet: requestCode fetches one when the length is 0,
     * and the submit listener refuses to verify while it is empty.
     */
    private String phoneCodeHash = "";
    TextView timerText;
    TextView resendText;
    TextView editNumberText;
    BottomButtonBuilder.ButtonHolder submitButton;
    private View progressBar;

    /**
     * Comes from extra "arg4" and is attached to sendCode only when it is non-empty.
     */
    private String passKey;
    /**
     * The default of 7 is replaced in onCreate by extra "arg3" (0 when absent) and later by server
     * responses; it drives the digit cut in fillCode, the length filter, the hint and auto-submit.
     */
    long codeDigitsCount = 7;
    /**
     * Every request subscription is added here so that onDestroy can dispose all of them together.
     */
    DisposableContainer disposables = new DisposableContainer();

    /**
     * The keys "arg" to "arg5" must match the reads in onCreate; digitsCount is stored as a long
     * and accountId as an int, so they are read back with getLongExtra and getIntExtra.
     */
    public static Intent createIntent(Context context, String phoneNumber, String lastPhoneCodeHash, long digitsCount, String passKey, int accountId) {
        Intent intent = new Intent(context, LoginActivitySecondPageRequestChangeNumber.class);
        intent.putExtra("arg", phoneNumber);
        intent.putExtra("arg2", lastPhoneCodeHash);
        intent.putExtra("arg3", digitsCount);
        intent.putExtra("arg4", passKey);
        intent.putExtra("arg5", accountId);

        return intent;

    }

    /**
     * Registered in onCreate only when Play services is available. Broadcasts with any other
     * action are ignored, and of the retriever statuses only SUCCESS is handled; any other status,
     * such as a timeout, leaves the field untouched.
     */
    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context parent, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                Status status = (Status) bundle.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:

                        String message = (String) bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // The message is converted to English digits first, so that the digit-only
                        // filter in fillCode also keeps Persian digits.
                        fillCode(NumberFormatter.toEnglishDigits(message));

                        break;
                }

            }
        }
    }
    /**
     * Keeps only the digits of the message and takes the first codeDigitsCount of them. For
     * example, "code 1234567 valid" with a count of 7 yields "1234567". A message with fewer
     * digits makes substring throw, and a null message throws as well; both are swallowed, so the
     * field stays as it was.
     */
    private void fillCode(String fullCode) {
        try {
            final String code = fullCode.replaceAll("[^0-9]", "").substring(0, (int) codeDigitsCount);
            if (code.length() == codeDigitsCount) {
                // The text is set on the UI thread, and setting it triggers codeWatcher, which
                // submits at once when the length matches.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        codeEdit.setText(code);
                    }
                });
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it must not be
     * replaced.
     */
    private LoginActivitySecondPageRequestChangeNumber.SmsReceiver smsReceiver = new LoginActivitySecondPageRequestChangeNumber.SmsReceiver();

    /**
     * Must run after setContentView. Resend and the progress bar stay hidden until init makes
     * resend visible.
     */
    void findViews() {
        timerText = (TextView) findViewById(R.id.timer);
        resendText = (TextView) findViewById(R.id.textViewResend);
        resendText.setVisibility(View.INVISIBLE);
        buttonContainer = (FrameLayout) findViewById(R.id.buttonContainerView);
        phoneEdit = (EditText) findViewById(R.id.editTextPhone);
        codeEdit = (EditText) findViewById(R.id.editTextCode);
        progressBar = findViewById(R.id.progressBar);
        editNumberText = (TextView) findViewById(R.id.textViewEdit);
        progressBar.setVisibility(View.INVISIBLE);
    }

    void requestCode(boolean resend) {
        // Fetches a code when no hash arrived in the intent, or when the user asked for a resend;
        // otherwise the passed-in hash is reused.
        if (phoneCodeHash.length() == 0 || resend) {
            // When an access token is already held, a resend asks for a new change code for the
            // number, as the number screen did. Otherwise no code is sent and init is not run; the
            // resend and submit listeners then stay unset.
            if (getApi().sessionToken != null && !getApi().sessionToken.isEmpty()) {
                if (resend) {
                    RequestChangePhoneNumberInput changeInput = new RequestChangePhoneNumberInput();
                    changeInput.new_phone_number = phoneNumber;
                    submitButton.showProgress();
                    // On OK, the new hash, digit count and fetch time are saved to preferences,
                    // then init runs again to reset the field and restart the countdown.
                    disposables.add(getApi().requestChangePhone(changeInput).subscribeWith(new ApiSubscriber<MessangerOutput<RequestChangePhoneNumberOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<RequestChangePhoneNumberOutput> output) {
                            if (output.data.status == RequestChangePhoneNumberOutput.Status.OK) {
                                phoneCodeHash = output.data.hash;
                                codeDigitsCount = output.data.code_digits_count;
                                getAppPreferences().putString(AppPreferences.Key.lastHashCode, phoneCodeHash);
                                getAppPreferences().putLong(AppPreferences.Key.lastTimeGetHashCode, System.currentTimeMillis());
                                getAppPreferences().putLong(AppPreferences.Key.lastDigitCount, codeDigitsCount);
                                // Repeating init is intended here: it replaces the watcher and
                                // both listeners and restarts countdownTimer, so resend is
                                // disabled again for another 60 seconds.
                                init();
                            }
                        }

                        @Override
                        public void onComplete() {
                            submitButton.hideProgress();
                        }
                    }));
                }
                return;
            }
            // With no session token, a code is requested by SMS through sendCode instead of the
            // change-phone call.
            SendCodeInput input = new SendCodeInput();
            input.phone_number = phoneNumber;
            input.send_type = SendCodeInput.SendType.SMS;
            if (passKey != null && !passKey.isEmpty())
                input.pass_key = passKey;
            submitButton.showProgress();
            disposables.add(getApi().sendCode(input)
                    .subscribeWith(new ApiSubscriber<MessangerOutput<SendCodeOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<SendCodeOutput> output) {
                            SendCodeOutput data1 = output.data;
                            SendCodeOutput.Status status = data1.status;
                            if (status == SendCodeOutput.Status.OK) {
                                phoneCodeHash = data1.phone_code_hash;
                                codeDigitsCount = data1.code_digits_count;
                                getAppPreferences().putString(AppPreferences.Key.lastHashCode, phoneCodeHash);
                                getAppPreferences().putLong(AppPreferences.Key.lastTimeGetHashCode, System.currentTimeMillis());
                                // Unlike the change-phone branch, this one also records which
                                // number the hash was sent to.
                                getAppPreferences().putString(AppPreferences.Key.lastHashCodeSentPhone, phoneNumber);
                                getAppPreferences().putLong(AppPreferences.Key.lastDigitCount, codeDigitsCount);
                                progressBar.setVisibility(View.INVISIBLE);
                                init();

                            } else if (status == SendCodeOutput.Status.SendPassKey || status == SendCodeOutput.Status.InvalidPassKey) {
                                // When the server requires a pass key or rejects it, the user is
                                // sent back to LoginActivity, but only when there is no session
                                // token.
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
                        }

                        @Override
                        public void onComplete() {

                            submitButton.hideProgress();
                        }
                    }));

        } else {
            // The hash from the intent is used as is, so the countdown starts fresh without
            // contacting the server.
            init();
        }
    }

    /**
     * From API 21 the status bar is painted grey_300, and from API 23 that colour is overwritten
     * with grey_800; below 21 nothing changes.
     */
    public void setStatusBarColors() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_300));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView();
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_800));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The base context is wrapped before any resource lookup, so strings resolve through
        // StringResources for the whole activity.
        super.attachBaseContext(StringResources.wrap(newBase));
    }

    /**
     * Needs findViews and the submit button to exist first. It can be called repeatedly, because
     * each listener and filter is replaced rather than added.
     */
    void init() {
        // Removing the watcher before adding it keeps exactly one watcher; otherwise every resend
        // would add another, and a single entry would submit several times.
        codeEdit.removeTextChangedListener(codeWatcher);
        codeEdit.addTextChangedListener(codeWatcher);

        // With a count of 0 no length filter is set, so any length is accepted.
        if (codeDigitsCount > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter((int) codeDigitsCount);
            codeEdit.setFilters(FilterArray);
        } else
            codeEdit.setFilters(new InputFilter[]{});

        // one "_ " placeholder per expected digit
        StringBuilder i = new StringBuilder(" ");
        // With a count of 4 the hint becomes " _ _ _ _ ", and with a count of 0 it is a single
        // space.
        for (int j = 0; j < codeDigitsCount; j++) {
            i.append("_ ");
        }
        codeEdit.setHint(i.toString());

        resendText.setVisibility(View.VISIBLE);

        // The number is fixed on this screen; changing it goes through editNumberText, which
        // returns to the number entry screen.
        phoneEdit.setEnabled(false);
        phoneEdit.setFocusable(false);

        resendText.setTextColor(getResources().getColor(R.color.grey_500));

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestCode(true);
            }
        });

        // Resend stays disabled and grey_500 until the countdown's onFinish enables it and turns
        // it grey_700.
        resendText.setEnabled(false);
        countDownTimer.start();

        submitButton.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The two guards show a toast and return without calling the server when there is
                // no hash or the code field is empty.
                if (phoneCodeHash.isEmpty()) {
                    ToastHelper.showToast(context, "لطفا روی ارسال مجدد کد فعال سازی بزنید");
                    return;
                }
                if (codeEdit.length() == 0) {
                    ToastHelper.showToast(context, "لطفا کد فعال سازی را وارد کنید");
                    return;
                }
                VerifyChangePhoneNumberInput input = new VerifyChangePhoneNumberInput();
                // The typed code is converted to English digits and sent together with the current
                // hash.
                input.code = NumberFormatter.toEnglishDigits("" + codeEdit.getText());
                input.hash = phoneCodeHash;

                submitButton.showProgress();
                disposables.add(getApi().verifyChangePhoneNumber(input)
                        .subscribeWith(new ApiSubscriber<MessangerOutput<VerifyChangePhoneNumberOutput>>() {
                            // The progress indicator is hidden in the onNext branches instead, and
                            // on the valid path it stays shown until navigation.
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(MessangerOutput<VerifyChangePhoneNumberOutput> output) {

                                VerifyChangePhoneNumberOutput data1 = output.data;
                                // A response without data only hides the progress indicator.
                                if (data1 == null) {
                                    submitButton.hideProgress();
                                    return;
                                }
                                VerifyChangePhoneNumberOutput.Status status = data1.status;
                                // A valid status without a user falls through to the final else
                                // branch, which only hides progress.
                                if (status == VerifyChangePhoneNumberOutput.Status.IsValid && data1.user != null) {
                                    getAppPreferences().putString(AppPreferences.Key.phone, phoneNumber);
                                    if (data1.user != null) {
                                        getAppPreferences().saveUser(data1.user);
                                    }
                                    // Both outcomes of authenticate lead to the same place, so the
                                    // new phone and user are already stored whichever way it ends.
                                    getApi().authenticate(true, new AuthCallback() {
                                        @Override
                                        public void onSuccess() {

                                            // finishAffinity closes this activity and the ones
                                            // below it in the task, so MainActivity starts without
                                            // the login screens behind it.
                                            finishAffinity();
                                            startActivity(new Intent(context, MainActivity.class));

                                        }

                                        @Override
                                        public void onFailure() {

                                            finishAffinity();
                                            startActivity(new Intent(context, MainActivity.class));

                                        }
                                    });

                                } else if (status == VerifyChangePhoneNumberOutput.Status.NotValid) {
                                    ToastHelper.showToast(context, " کد فعال سازی اشتباه است");
                                    submitButton.hideProgress();

                                } else if (status == VerifyChangePhoneNumberOutput.Status.Expired) {
                                    ToastHelper.showToast(context, " کد فعال سازی منقضی شده است. روی ارسال مجدد کد فعال سازی بزنید");
                                    submitButton.hideProgress();
                                } else if (status == VerifyChangePhoneNumberOutput.Status.Used) {
                                    ToastHelper.showToast(context, " کد فعال سازی قبلا استفاده شده است. روی ارسال مجدد کد فعال سازی بزنید");
                                    submitButton.hideProgress();
                                } else {
                                    submitButton.hideProgress();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An ApiException gets the server-error toast and any other
                                // throwable gets the connection toast; both then hide progress and
                                // pass the error on to ApiSubscriber.
                                if (e instanceof ApiException) {
                                    ToastHelper.showToast(context, "خطا در اتصال به سرور");
                                } else {
                                    ToastHelper.showToast(context, "خطا در اتصال به اینترنت");
                                }


                                submitButton.hideProgress();
                                super.onError(e);
                            }
                        }));
            }
        });
    }

    /**
     * Lasts 60000 ms with 1000 ms ticks. The cast binds before the division, so 59500 ms shows as
     * 59, written in Persian digits inside parentheses.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            timerText.setText("(" + NumberFormatter.toPersianDigits(("" + (int) millisUntilFinished / 1000)) + ")");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, resend becomes enabled and darker, and the timer text is
            // cleared.
            resendText.setTextColor(getResources().getColor(R.color.grey_700));
            resendText.setEnabled(true);
            timerText.setText("");

        }
    };

    /**
     * Back returns to the number entry screen for the same account, not to whatever activity lies
     * below.
     */
    @Override
    public void onBackPressed() {
        startActivity(LoginActivityRequestChangeNumber.newIntent(context, accountId));
        finish();
    }


    /**
     * Auto-submits once the field reaches the expected length; the length filter prevents going
     * past it, and a count of 0 never auto-submits.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // callOnClick runs the listener set in init, so a code filled by SmsReceiver is
            // verified with no tap.
            if (codeEdit.length() == codeDigitsCount && codeDigitsCount > 0)
                submitButton.button.callOnClick();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent oldIntent = getIntent();
        // accountId is read first, because the back and edit-number navigation both depend on it.
        accountId = oldIntent.getIntExtra("arg5", 0);

        // Setting the fa locale as the layout direction on API 17 and later makes the layout
        // right-to-left; this takes effect through updateConfiguration below.
        Configuration configuration = this.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(new Locale("fa"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Any failure while setting the task colour is ignored, so it cannot stop startup.
                setTaskDescription(new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.grey_100)));
            } catch (Exception e) {
            }
        }
        this.getResources().updateConfiguration(configuration, this.getResources().getDisplayMetrics());

        setStatusBarColors();

        phoneNumber = getIntent().getStringExtra("arg");
        phoneCodeHash = getIntent().getStringExtra("arg2");
        // A null hash becomes an empty string, so the length and isEmpty checks in requestCode and
        // the submit listener cannot throw.
        if (phoneCodeHash == null) phoneCodeHash = "";
        // A missing extra gives 0, so there is no length filter and no auto-submit until a server
        // response sets the count.
        codeDigitsCount = getIntent().getLongExtra("arg3", 0);
        passKey = getIntent().getStringExtra("arg4");
        // Must come before findViews and the image loads, which look up views in this layout.
        setContentView(R.layout.activity_login_second_page);

        // context is assigned here, before any listener, toast or request callback uses it.
        context = this;
        GlideImageHelper.loadResourceNoAnimate(this, (ImageView) findViewById(R.id.imageView), R.drawable.bg_login_header);
        GlideImageHelper.loadResourceNoAnimate(context, (ImageView) findViewById(R.id.imageViewLogo), R.mipmap.ic_launcher_app);
        findViews();


        phoneEdit.setText(phoneNumber);


        editNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivityRequestChangeNumber.newIntent(context, accountId));
                finish();

            }
        });

        // The button is built and attached before requestCode, because requestCode calls
        // showProgress and init sets its click listener.
        BottomButtonBuilder bottomButtonBuilder = new BottomButtonBuilder(this);
        submitButton = bottomButtonBuilder.build(new ButtonItem("ورود"));
        submitButton.button.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        buttonContainer.addView(submitButton.itemView);

        requestCode(false);


        // The SMS Retriever is skipped only for the disabled, invalid and missing results; if the
        // availability check itself throws, shouldInit stays true.
        boolean shouldInit = true;
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (resultCode == ConnectionResult.SERVICE_DISABLED
                    || resultCode == ConnectionResult.SERVICE_INVALID
                    || resultCode == ConnectionResult.SERVICE_MISSING) {
                shouldInit = false;
            }
        } catch (Exception e) {
        }
        if (shouldInit) {
            SmsRetrieverClient client = SmsRetriever.getClient(this);
            Task<Void> task = client.startSmsRetriever();
            // Both task listeners are empty, so a failed start still registers the receiver; it
            // then simply receives nothing.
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
            IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Passing SmsRetriever.SEND_PERMISSION means only senders holding that permission can
            // deliver this broadcast.
            this.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending callbacks from touching views after destruction.
        disposables.dispose();
        super.onDestroy();
        try {
            // The receiver is never registered when Play services is unavailable; unregistering it
            // then throws, which the catch absorbs.
            this.unregisterReceiver(smsReceiver);
        } catch (Exception ignored) {

        }
    }


}
