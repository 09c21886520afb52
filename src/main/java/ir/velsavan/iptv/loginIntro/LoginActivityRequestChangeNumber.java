/*
 * Screen where an account enters a new mobile number and asks the server to move the account to
 * it. onCreate reads the account number, forces a right-to-left layout, and inflates the shared
 * login layout. It then calls setupViews, init and setupSubmitListener in that order, since the
 * last two need the views and the button found by the first. On submit, the text is normalized and
 * matched against the 09-plus-9-digits pattern. It is then rewritten to a 98-prefixed form,
 * checked against accounts already logged in here, and sent with requestChangePhone. An OK reply
 * saves the code hash data and opens the verification page. The two-page pager is configured in
 * init() but then hidden.
 */
package ir.velsavan.iptv.loginIntro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.ApiException;

import app.melvavio.cells.BottomButtonBuilder;
import app.melvavio.main.R;

import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ButtonItem;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.RequestChangePhoneNumberInput;
import ir.velsavan.iptv.model.messenger.RequestChangePhoneNumberOutput;

import disposable.DisposableContainer;

import localization.StringResources;

import java.util.Locale;
import java.util.regex.Pattern;

import org.jallavan.messenger.Utilities;
import org.jallavan.messenger.voip.ui.UserConfig;

public class LoginActivityRequestChangeNumber extends BaseAccountActivity {

    /**
     * Anchored, so the whole input must be exactly 11 characters: "09" and then nine digits, such
     * as "09123456789".
     */
    private static final Pattern phonePattern = Pattern.compile("^09\\d{9}$");
    DisposableContainer disposables = new DisposableContainer();
    private BottomButtonBuilder.ButtonHolder submitButton;
    private EditText phoneEditText;
    private Context context;
    private ViewPager viewPager;

    public LoginActivityRequestChangeNumber() {
    }


    /**
     * The "account_num" key must match the read in onCreate, which falls back to 0.
     */
    public static Intent newIntent(Context context, int account_num) {
        Intent intent = new Intent(context, LoginActivityRequestChangeNumber.class);
        intent.putExtra("account_num", account_num);
        return intent;
    }


    /**
     * Static entry point that forwards to the instance check below.
     */
    static boolean checkSignature(LoginActivityRequestChangeNumber activity) {
        return activity.verifySignature();
    }

    /**
     * Takes the MD5 of the first signing certificate's character form and returns true only if it
     * equals one of three fixed digests. It returns false if the package lookup throws
     * NameNotFoundException.
     */
    private boolean verifySignature() {
        boolean verified = false;
        try {
            String hash = Utilities.MD5(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString());
            if ("e2f5cf10c6c6b7dde85985d87e9fe79e".equals(hash) || "f7921b1cc89cfac2a2a6a6632c2a79d8".equals(hash) || "a72d9d8f04402d8ac4c54534c26c8234".equals(hash)) {
                verified = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verified;
    }

    /**
     * Static wrapper around the pattern match below.
     */
    static boolean checkPhoneValid(LoginActivityRequestChangeNumber activity, String phoneNumber) {
        return activity.matchesPhonePattern(phoneNumber);
    }

    private boolean matchesPhonePattern(String phoneNumber) {
        return phonePattern.matcher(phoneNumber).matches();

    }

    /**
     * Must run after setContentView. It creates the submit button and adds it to the container,
     * which setupSubmitListener needs.
     */
    void setupViews() {
        submitButton = new BottomButtonBuilder(this).build(new ButtonItem("ورود"));
        ((FrameLayout) findViewById(R.id.buttonContainerView)).addView(submitButton.itemView);
        phoneEditText = findViewById(R.id.editTextPhone);
        phoneEditText.setHint("شماره موبایل (۰۹xxxxxxxxx)");
        TextView textViewExplain = findViewById(R.id.textView);
        textViewExplain.setText("شماره تلفن جدید را وارد کنید.");
        viewPager = findViewById(R.id.viewPager);

    }

    void setupSubmitListener() {
        submitButton.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text goes through NumberFormatter.normalizeNumber before the pattern match,
                // so the match is made on the normalized string.
                String enteredPhone = NumberFormatter.normalizeNumber(phoneEditText.getText() + "");
                if (checkPhoneValid(LoginActivityRequestChangeNumber.this, enteredPhone)) {
                    // Turns the matched local form into the 98 form. For "09123456789": the first
                    // 0 is removed to give "9123456789", the second 0 check does nothing, and "98"
                    // is added to give "989123456789", which is 12 characters.
                    if (enteredPhone.startsWith("+")) {
                        enteredPhone = enteredPhone.substring(1);
                    }
                    if (enteredPhone.startsWith("0")) {
                        enteredPhone = enteredPhone.substring(1);
                    }
                    if (enteredPhone.startsWith("0")) {
                        enteredPhone = enteredPhone.substring(1);
                    }
                    // If the digits after the first 0 already begin with 98, no prefix is added.
                    // For example, "09812345678" becomes "9812345678" (10 characters) and falls
                    // through to the format toast below.
                    if (!enteredPhone.startsWith("98")) {
                        enteredPhone = "98" + enteredPhone;
                    }


                    // Length 2 means only the "98" prefix is left. Twelve or more characters go
                    // ahead to the request, and anything shorter gets the format toast.
                    if (enteredPhone.length() == 2) {
                        ToastHelper.show(context, "شماره خود را وارد کنید");
                        return;
                    } else if (enteredPhone.length() >= 12) {


                        // Refuses a number that an account already logged into this app has used,
                        // but only when at least one account is active.
                        if (UserConfig.getActivatedAccountsCount() > 0 && UserConfig.isThisPhoneLoggedOnBefore(enteredPhone)) {
                            ToastHelper.show(context, "این حساب کاربری در حال حاضر از این برنامه وارد شده است.");
                            return;
                        }

                            RequestChangePhoneNumberInput input = new RequestChangePhoneNumberInput();
                            input.new_phone_number = enteredPhone;
                            checkSignature(LoginActivityRequestChangeNumber.this);
                            // Saves the text exactly as typed, not the 98 form that is sent to the
                            // server.
                            getAppPreferences().putString(AppPreferences.Key.lastEnteredPhone, phoneEditText.getText() + "");
                            submitButton.showProgress();
                            // Copied into an effectively final local so the anonymous observer can
                            // read it.
                            String finalPhone = enteredPhone;
                            disposables.add(getApi().requestChangePhone(input).subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<RequestChangePhoneNumberOutput>>() {
                                @Override
                                public void onNext(MessangerOutput<RequestChangePhoneNumberOutput> output) {
                                    RequestChangePhoneNumberOutput data = output.data;
                                    // On OK, the hash, digit count, time and target phone are
                                    // saved. Then the verification page opens with an empty pass
                                    // key and this accountId, and this screen closes. If the
                                    // number is already in use, a toast shows the number and the
                                    // app name. Progress is hidden after either outcome.
                                    if (data.status == RequestChangePhoneNumberOutput.Status.OK) {
                                        String code_hash = data.hash;
                                        long code_digits_count = data.code_digits_count;
                                        getAppPreferences().putString(AppPreferences.Key.lastHashCode, code_hash);
                                        getAppPreferences().putLong(AppPreferences.Key.lastDigitCount, code_digits_count);
                                        getAppPreferences().putLong(AppPreferences.Key.lastTimeGetHashCode, System.currentTimeMillis());
                                        getAppPreferences().putString(AppPreferences.Key.lastHashCodeSentPhone, finalPhone);

                                        startActivity(LoginActivitySecondPageRequestChangeNumber.createIntent(context, finalPhone, code_hash, code_digits_count, "", accountId));
                                        finish();
                                    } else if (data.status == RequestChangePhoneNumberOutput.Status.Exist) {
                                        ToastHelper.show(context, StringResources.getText(R.string.ChangePhoneNumberOccupied, finalPhone, StringResources.getString(R.string.AppNameFarsi)).toString());
                                    }
                                    submitButton.hideProgress();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    submitButton.hideProgress();
                                    // An ApiException closes the screen. Any other error only
                                    // hides the progress, so the user can try again.
                                    if (e instanceof ApiException) {
                                        finish();
                                        return;
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    submitButton.hideProgress();
                                }
                            }));

                    } else {
                        ToastHelper.show(context, "شماره موبایل خود را به درستی وارد کنید");
                    }
                } else {
                    ToastHelper.show(context, "شماره موبایل خود را به درستی وارد کنید");
                }
            }

        });
    }



    /**
     * On API 21 and above, the status bar background is drawn in grey_300. On API 23 and above, it
     * is replaced with grey_800.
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


    /**
     * Loads the same launcher logo each time, regardless of which pager page is selected.
     */
    void updateLogo() {
        GlideImageHelper.loadFitCenterResourceNoAnimate(context, ((ImageView) findViewById(R.id.imageViewLogo)), R.mipmap.ic_launcher_app);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(StringResources.wrap(newBase));
    }

    /**
     * Loads the header drawable into the same image view that onCreate just filled with another
     * drawable. The pager gets two pages and starts on page 1 if the stored login preference is
     * set, otherwise on page 0. Each page change reloads the logo. The pager is then set to GONE,
     * so it is built but never shown.
     */
    void init() {
        GlideImageHelper.loadFitCenterResourceNoAnimate(context, ((ImageView) findViewById(R.id.imageView)), R.drawable.bg_login_header);
        viewPager.setAdapter(new LoginPagerAdapter(LoginActivityRequestChangeNumber.this));
        if (getAppPreferences().isRubikaLoginPreferred()) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        updateLogo();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        viewPager.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first, because getApi() and the later screens use accountId.
        accountId = getIntent().getIntExtra("account_num", 0);

        Configuration configuration = getResources().getConfiguration();
        // The "fa" layout direction applies through updateConfiguration, which runs before
        // setContentView below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Locale newLocale = new Locale("fa");
            configuration.setLayoutDirection(newLocale);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                setTaskDescription(new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.grey_100)));
            } catch (Exception e) {
            }
        }
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        setupStatusBar();
        setContentView(R.layout.activity_login);
        context = this;

        GlideImageHelper.loadResourceNoAnimate(this, ((ImageView) findViewById(R.id.imageView)), R.drawable.bg_login);
        setupViews();

        init();

        setupSubmitListener();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing on destroy cancels any request in flight. A response arriving after the screen
        // is gone no longer updates it.
        disposables.dispose();
    }

    /**
     * Fixed two-page adapter. Position 0 inflates one layout and every other position inflates the
     * other. The inflated view is added to the container and is also the key, so isViewFromObject
     * compares by identity.
     */
    public static class LoginPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;

        public LoginPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_sina_login, container, false);

            } else {
                inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_rubika_login, container, false);

            }
            container.addView(view);
            return view;
        }



        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast to ViewGroup requires each page layout to have a ViewGroup as its root.
            container.removeView((ViewGroup) object);
        }
    }
}
