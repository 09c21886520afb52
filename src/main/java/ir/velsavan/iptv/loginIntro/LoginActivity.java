/*
 * Handles the phone-number step of login for one account: the typed number is checked, rewritten
 * with the 98 country prefix and sent to the sendCode API, and the reply picks the next screen. An
 * OK reply stores the code hash, digit count, time and phone in the account's preferences and
 * opens the code-entry page; a pass-key reply clears the hash data and opens the two-step page.
 * redirectIfLoggedOut reads the same stored values, so within five minutes of a code being sent a
 * logged-out account returns to code entry instead of the intro. The pending request is held in a
 * DisposableContainer that onDestroy disposes.
 */
package ir.velsavan.iptv.loginIntro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.melvavio.main.R;

import localization.StringResources;
import io.reactivex.observers.DisposableObserver;

import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SendCodeInput;
import ir.velsavan.iptv.model.SendCodeOutput;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import disposable.DisposableContainer;

import org.jallavan.messenger.Utilities;
import org.jallavan.messenger.voip.ui.UserConfig;

import app.melvavio.cells.BottomButtonBuilder;

public class LoginActivity extends BaseAccountActivity {
    DisposableContainer disposables = new DisposableContainer();

    private EditText phoneInput;
    private ViewPager pager;
    private BottomButtonBuilder.ButtonHolder sendButton;
    /**
     * Assigned in onCreate after setContentView; init, updateLogo and the request callbacks use
     * it, so none of them may run before that assignment.
     */
    private Context context;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Takes the first signing certificate of this package, hashes its character form with
     * Utilities.MD5 and returns true only when the hash equals one of the three listed values; a
     * NameNotFoundException leaves the result false.
     */
    private boolean isSignatureValid() {


        PackageInfo packageInfo = null;
        boolean valid = false;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            String sig = Utilities.MD5(packageInfo.signatures[0].toCharsString());
            if (!"e2f5cf10c6c6b7dde85985d87e9fe79e".equals(sig) && !"f7921b1cc89cfac2a2a6a6632c2a79d8".equals(sig) && !"a72d9d8f04402d8ac4c54534c26c8234".equals(sig)) {

            } else {
                valid = true;
            }

            return valid;

        } catch (PackageManager.NameNotFoundException e) {

        }
        return valid;
    }

    /**
     * Accepts exactly 11 characters, "09" followed by nine digits, with nothing before or after.
     * Example: "09123456789" matches, while "+989123456789" and "9123456789" do not.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^09\\d{9}$");

    private boolean isValidPhone(String input) {
        Matcher matcher = PHONE_PATTERN.matcher(input);
        return matcher.matches();
    }

    /**
     * Returns false and does nothing when the account's auth1 value is non-empty. Otherwise it
     * always starts another screen, calls finishAffinity and returns true: the code page when a
     * hash was stored less than 300000 ms (five minutes) ago for a non-empty phone, the intro
     * otherwise. Example: a hash saved 200000 ms ago resumes code entry; one saved 400000 ms ago,
     * or a stored time of 0, leads to the intro.
     */
    public static boolean redirectIfLoggedOut(Activity activity,int accountId){
        if (AppPreferences.forAccount(accountId).getString(AppPreferences.Key.auth1).length()==0){
            String phone="";
            String hashCode="";
            boolean validHashCode = System.currentTimeMillis()-AppPreferences.forAccount(accountId).getLong(AppPreferences.Key.lastTimeGetHashCode,0)  < 5*60*1000;
            if (validHashCode && !AppPreferences.forAccount(accountId).getString(AppPreferences.Key.lastHashCodeSentPhone).isEmpty()) {
                phone = AppPreferences.forAccount(accountId).getString(AppPreferences.Key.lastHashCodeSentPhone);
                hashCode = AppPreferences.forAccount(accountId).getString(AppPreferences.Key.lastHashCode);
                // Falls back to 0 when no digit count was ever stored.
                long digitCount = AppPreferences.forAccount(accountId).getLong(AppPreferences.Key.lastDigitCount,0);
                activity.startActivity(LoginActivitySecondPage.createIntent(activity, phone,hashCode,digitCount,"",accountId));
                activity.finishAffinity();
                return true;
            }else {
                activity.startActivity(IntroActivity.createIntent(activity));
                activity.finishAffinity();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the bottom send button, puts it in buttonContainerView, and prefills the phone field
     * with the raw text saved at the last send attempt.
     */
    void findViews() {
        sendButton = new BottomButtonBuilder(this).build(
                new ButtonItem("ورود")
        );
        FrameLayout buttonContainerView = findViewById(R.id.buttonContainerView);
        buttonContainerView.addView(sendButton.itemView);

        phoneInput = (EditText) findViewById(R.id.editTextPhone);
        phoneInput.setHint("شماره موبایل (۰۹xxxxxxxxx)");
        phoneInput.setText(getAppPreferences().getString(AppPreferences.Key.lastEnteredPhone));
        pager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Checks run in order: the normalized input must match PHONE_PATTERN, then it is rewritten to
     * the 98 form, then rejected if too short or if an activated account already used that number;
     * only after all of them is the request sent.
     */
    void setupSendButton(){

        sendButton.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pager.getCurrentItem() == 1) {
                    getAppPreferences().putBoolean(AppPreferences.Key.isSina, true);
                    getAppPreferences().putBoolean(AppPreferences.Key.isSentSinaLogin, false);
                } else {
                    getAppPreferences().putBoolean(AppPreferences.Key.isSina, false);
                    getAppPreferences().putBoolean(AppPreferences.Key.isSentSinaLogin, false);
                }
                getAppPreferences().putBoolean(AppPreferences.Key.isSina, false);
                getAppPreferences().putBoolean(AppPreferences.Key.isSentSinaLogin, false);

                final String phone = NumberFormatter.normalizeDigits("" + phoneInput.getText());

                if (!checkPhone(LoginActivity.this, phone)) {
                    ToastHelper.showToast(context, "شماره موبایل خود را به درستی وارد کنید");
                    return;
                }

                // After the pattern check the input is "0" plus ten digits starting with 9.
                // Example: "09123456789" loses its leading zero to "9123456789" and gains "98" to
                // become "989123456789", 12 characters. "09812345678" already starts with "98"
                // after stripping, gets no prefix, stays at 10 characters and is rejected by the
                // length check below.
                String normalizedNum = phone;
                if (normalizedNum.startsWith("+"))
                    normalizedNum = normalizedNum.substring(1);

                if (normalizedNum.startsWith("0"))
                    normalizedNum = normalizedNum.substring(1);

                if (normalizedNum.startsWith("0"))
                    normalizedNum = normalizedNum.substring(1);

                if (!normalizedNum.startsWith("98")) {
                    normalizedNum = "98" + normalizedNum;
                }
                if (normalizedNum.length() == 2) {
                    ToastHelper.showToast(context, "شماره خود را وارد کنید");
                    return;
                }
                if (normalizedNum.length() < 12) {
                    ToastHelper.showToast(context, "شماره موبایل خود را به درستی وارد کنید");
                    return;
                }
                // The already-logged-in check is skipped when no account is activated.
                int count = org.jallavan.messenger.voip.ui.UserConfig.getActivatedAccountsCount();
                if (count > 0 && UserConfig.isThisPhoneLoggedOnBefore(normalizedNum)) {
                    ToastHelper.showToast(context, "این حساب کاربری در حال حاضر از این برنامه وارد شده است.");
                    return;
                }

                SendCodeInput input = new SendCodeInput();
                input.phone_number = normalizedNum;
                input.send_type = SendCodeInput.SendType.SMS;


                checkSignature(LoginActivity.this);

                // The raw field text, not the normalized number, is saved before sending, so
                // findViews shows it again on the next visit.
                getAppPreferences().putString(AppPreferences.Key.lastEnteredPhone, "" + phoneInput.getText());
                sendButton.showProgress();

                // Final copy so the observer callbacks can use the normalized number.
                final String sentPhone = normalizedNum;
                // Added to disposables so onDestroy can cancel the request.
                disposables.add(getApi().sendCode(input)
                        .subscribeWith(new DisposableObserver<MessangerOutput<SendCodeOutput>>() {
                            @Override
                            public void onComplete() {
                                sendButton.hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                sendButton.hideProgress();
                            }

                            @Override
                            public void onNext(MessangerOutput<SendCodeOutput> output) {
                                SendCodeOutput sendCodeOutput = output.data;
                                // The four values stored on OK are the ones redirectIfLoggedOut
                                // later reads to resume code entry for up to five minutes.
                                if (sendCodeOutput.status == SendCodeOutput.Status.OK) {
                                    String phone_code_hash = sendCodeOutput.phone_code_hash;
                                    long codeDigitCount = sendCodeOutput.code_digits_count;
                                    getAppPreferences().putString(AppPreferences.Key.lastHashCode, phone_code_hash);
                                    getAppPreferences().putLong(AppPreferences.Key.lastDigitCount, codeDigitCount);
                                    getAppPreferences().putLong(AppPreferences.Key.lastTimeGetHashCode, System.currentTimeMillis());
                                    getAppPreferences().putString(AppPreferences.Key.lastHashCodeSentPhone, sentPhone);

                                    context.startActivity(LoginActivitySecondPage.createIntent(context, sentPhone, phone_code_hash, codeDigitCount, "",accountId));
                                    finish();
                                } else if (sendCodeOutput.status == SendCodeOutput.Status.SendPassKey) {

                                    // Storing a time of 0 makes redirectIfLoggedOut's five-minute
                                    // check fail, so a logged-out restart goes to the intro rather
                                    // than the code page.
                                    getAppPreferences().putString(AppPreferences.Key.lastHashCode, "");
                                    getAppPreferences().putLong(AppPreferences.Key.lastDigitCount, 0);
                                    getAppPreferences().putLong(AppPreferences.Key.lastTimeGetHashCode, 0);
                                    getAppPreferences().putString(AppPreferences.Key.lastHashCodeSentPhone, sentPhone);

                                    context.startActivity(LoginActivityTwoStep.createIntent(accountId, context, sentPhone, sendCodeOutput.hint_pass_key, sendCodeOutput.has_confirmed_recovery_email));
                                    finish();
                                }
                                // Any other status opens no screen; the button only stops showing
                                // progress.
                                sendButton.hideProgress();
                            }
                        }));

            }
        });

    }

    /**
     * Same window setup as the intro screen but grey_300, replaced by grey_800 on API 23 and up,
     * and no light-status-bar flag is set.
     */
    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_300));
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().getDecorView();
                w.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_800));

            }

        }
    }

    /**
     * Loads the launcher icon into the logo view without animation; called once from init and
     * again on each page selection.
     */
    void updateLogo() {
        ImageView imageView = findViewById(R.id.imageViewLogo);
        GlideImageHelper.loadFitCenterResourceNoAnimate(context,imageView,R.mipmap.ic_launcher_app);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = StringResources.wrapContext(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Selects page 1 when the stored preference says so and page 0 otherwise, then hides the pager
     * with GONE so its pages take no space.
     */
    void init() {
        ImageView imageView = findViewById(R.id.imageView);
        GlideImageHelper.loadFitCenterResourceNoAnimate(context,imageView,R.drawable.bg_login_header);

        pager.setAdapter(new LoginPagerAdapter(this));
        if (getAppPreferences().isSina()) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(0);
        }
        updateLogo();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateLogo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the "account_num" extra, defaulting to 0, and passed on to the next login
        // screens.
        this.accountId= getIntent().getIntExtra("account_num",0);
        Configuration newConfig = getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            newConfig.setLayoutDirection(new Locale("fa"));

        // Unlike IntroActivity, the recents colour is set after super.onCreate here; any exception
        // from it is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.grey_100));
                setTaskDescription(taskDescription);
            } catch (Exception e) {
                //ignored
            }
        }
        getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
        applyStatusBarStyle();

        setContentView(R.layout.activity_login);

        context = this;
        ImageView imageView = findViewById(R.id.imageView);


        GlideImageHelper.loadResourceNoAnimate(this,imageView,R.drawable.bg_login);

        // findViews must run before init and setupSendButton, because both use pager and
        // sendButton that it assigns.
        findViews();
        init();
        setupSendButton();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A disposed container cannot take new work, so a fresh one replaces it; a sendCode still
        // pending at onDestroy is dropped and its reply never handled.
        disposables.dispose();
        disposables = new DisposableContainer();
    }

    /**
     * Static wrappers around the instance checks, called from inside the anonymous click listener.
     */
    static boolean checkSignature(LoginActivity activity) {
        return activity.isSignatureValid();
    }

    static boolean checkPhone(LoginActivity activity, String phone) {
        return activity.isValidPhone(phone);
    }

    /**
     * Two-page adapter whose pages are inflated fresh in instantiateItem and removed in
     * destroyItem, with the inflated view itself used as the page key.
     */
    public static class LoginPagerAdapter extends PagerAdapter {

        public LoginPagerAdapter(Context context) {
            this.context = context;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // The cast needs each page's root layout to be a ViewGroup.
            container.removeView((ViewGroup) view);
        }

        Context context;
        LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 inflates one login layout and any other position the second; with
            // getCount returning 2 those are positions 0 and 1.
            if (position == 0) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewLayout = inflater.inflate(R.layout.item_sina_login, container, false);
                container.addView(viewLayout);
                return viewLayout;
            } else {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewLayout = inflater.inflate(R.layout.item_rubika_login, container, false);


                container.addView(viewLayout);
                return viewLayout;
            }

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works here because instantiateItem returns the page view as its own key.
            return view == object;

        }


    }

}
