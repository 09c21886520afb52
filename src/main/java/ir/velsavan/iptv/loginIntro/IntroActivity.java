/*
 * Shows the intro screen: a paged carousel whose selected page drives the title and body text
 * shown with it, a page indicator, and a login button under a terms line holding two tappable
 * links. onCreate sets the recents colour, a right-to-left layout direction and the status bar
 * style, loads the intro texts and titles, then inflates the layout and runs findViews, init and
 * setupTermsText in that order. findViews reads the first entry of each text list, so both lists
 * must be loaded and non-empty before it runs. Link taps go through openUrl, which tries the
 * deep-link handler before an external viewer, and the login button opens LoginActivity.
 */
package ir.velsavan.iptv.loginIntro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.IntroData;
import ir.velsavan.iptv.helper.SpanUtils;

import localization.StringResources;

import logging.ErrorLogger;
import adapter.IntroPagerAdapter;
import deeplink.UrlHelper;

import java.util.ArrayList;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

public class IntroActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private TextView introText;
    private TextView titleText;
    private TextView termsText;
    private Button loginButton;
    ProgressBar progressBar;
    private Context activityContext;
    /**
     * Replaced in onCreate by IntroData's lists; page positions index both lists directly, so each
     * needs one entry for every page the pager shows.
     */
    ArrayList<String> introTexts = new ArrayList<>();
    ArrayList<String> introTitles = new ArrayList<>();


    /**
     * Adds FLAG_ACTIVITY_CLEAR_TOP, so when an IntroActivity is already in the task the activities
     * above it are cleared rather than a second intro being stacked on top.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Gives UrlHelper.handleDeepLink the first chance at the URL and stops if it returns true.
     * Otherwise an ACTION_VIEW intent is offered through a chooser, but only when some installed
     * activity resolves it, so a URL no app handles leads to nothing.
     */
    private void openUrl(String url) {
        if (UrlHelper.handleDeepLink(activityContext,Uri.parse(url)))
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, StringResources.getString(R.string.openWith)));
        }
    }


    /**
     * Hands the context returned by StringResources.wrapContext to the superclass, so it becomes
     * this activity's base context before any resources are read.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = StringResources.wrapContext(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Each link span covers the first occurrence of part1 or part2 inside the full
     * termsAndConditions string, so both parts must appear verbatim in it. Example: part1 found at
     * index 10 with length 8 gives a span from 10 to 18. Runs after init, whose plain setText it
     * overwrites with this clickable version, and also wires the login button and the page
     * listener.
     */
    void setupTermsText() {
        loginButton.setText(StringResources.getString(R.string.loginAndAcceptTerms));
        String termsAndConditions = StringResources.getString(R.string.termsAndConditions);
        String part1 = StringResources.getString(R.string.termsAndConditionsPart1);
        String part2 = StringResources.getString(R.string.termsAndConditionsPart2);
        SpannableString text = new SpannableString(termsAndConditions);
        SpanUtils.addClickableSpan(text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(IntroActivity.this, IntroData.termsUrl);
                    }
                }, termsAndConditions.indexOf(part1), termsAndConditions.indexOf(part1) + part1.length(), R.color.colorPrimary);
        SpanUtils.addClickableSpan(text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLink(IntroActivity.this, IntroData.privacyUrl);
                    }
                }, termsAndConditions.indexOf(part2), termsAndConditions.indexOf(part2) + part2.length(), R.color.colorPrimary);

        termsText.setText(text);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivity.createIntent(activityContext));
            }
        });

        // Keeps the title and body text in step with the selected page; a position at or beyond
        // either list's size would throw IndexOutOfBoundsException.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                introText.setText(introTexts.get(position));
                titleText.setText(introTitles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Static bridge that lets the anonymous span listeners route a URL to openUrl on the given
     * activity.
     */
    static void openLink(IntroActivity activity, String url) {
        activity.openUrl(url);
    }

    void init() {

        viewPager.setAdapter(new IntroPagerAdapter(activityContext));

        indicator.setViewPager(viewPager);
        // With one page or none the indicator is hidden but still keeps its space, since INVISIBLE
        // is used rather than GONE.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() <= 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
        viewPager.setCurrentItem(0);

        // Keeps the dots left-to-right even though onCreate switches the layout direction to the
        // right-to-left Persian locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            indicator.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Plain placeholders; setupTermsText later sets the same strings again, the terms one with
        // clickable spans.
        loginButton.setText(StringResources.getString(R.string.loginAndAcceptTerms));
        termsText.setText(StringResources.getString(R.string.termsAndConditions));
    }

    @Override
    public void onBackPressed() {
        ErrorLogger.log("IntroActivity", "onBackPressed: ");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first because the adapter and listeners created later are given this context.
        activityContext = this;
        // The recents colour is set before super.onCreate, and any exception from it is swallowed
        // so it cannot stop startup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, getResources().getColor(R.color.grey_100));
                setTaskDescription(taskDescription);
            } catch (Exception e) {
                //ignored
            }
        }
        super.onCreate(savedInstanceState);

        // On API 17 and up the layout direction comes from the "fa" locale, which is
        // right-to-left; updateConfiguration then applies the configuration on every API level.
        Configuration newConfig = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            newConfig.setLayoutDirection(new Locale("fa"));
        getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
        applyStatusBarStyle();

        // Must come before setContentView and findViews, because findViews reads index 0 of both
        // lists and an empty list there would throw.
        introTexts = IntroData.getTexts();
        introTitles = IntroData.getTitles();

        setContentView(R.layout.activity_introduction);


        findViews();
        init();
        setupTermsText();
    }

    /**
     * Looks up the views, shows the first page's text, hides the progress bar and styles the
     * indicator with 16dp dots using the same animator for both directions.
     */
    @SuppressLint("ResourceType")
    void findViews() {


        viewPager = (ViewPager) findViewById(R.id.viewpager_looper);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        titleText = (TextView) findViewById(R.id.textViewTitle);
        loginButton = (Button) findViewById(R.id.buttonLogin);
        introText = (TextView) findViewById(R.id.intro_text);
        termsText = (TextView) findViewById(R.id.textViewTermsAndConditions);

        introText.setText(introTexts.get(0));

        titleText.setText(introTitles.get(0));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        introText.setTextColor(-16614697);
        titleText.setTextColor(-16614697);

        indicator.initialize(new Config.Builder().width(AndroidUtilities.dp(16))
                .height(AndroidUtilities.dp(16))
                .margin(-1)
                .animator(R.anim.indicator_anim).animatorReverse(R.anim.indicator_anim)
                .drawable(R.drawable.circle_indicator_selected_intro)
                .drawableUnselected(R.drawable.circle_grey_indicator_intro).build());


    }

    /**
     * Turns off the translucent status bar, lets the window draw its background and colours it
     * grey_700; on API 23 and up the colour becomes grey_300 and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
     * switches to dark icons so they stay visible on the light bar.
     */
    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_700));
            if (Build.VERSION.SDK_INT >= 23) {
                View decor = getWindow().getDecorView();
                w.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_300));
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        }
    }


}
