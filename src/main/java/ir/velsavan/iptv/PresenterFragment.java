/*
 * Builds each screen's view in createView as a vertical column: the host's action bar, a header
 * strip, and a body that takes the rest of the height. The body receives the inflated layout plus
 * three overlays (error, empty, spinner) stacked above it. The show and hide helpers switch those
 * overlays so that at most one message view is visible at a time. onResume applies the screen's
 * system-bar flags to the activity window and onPause takes back the ones it set, while
 * onFragmentDestroy runs onDestroyView before the host's own teardown.
 */
package ir.velsavan.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import presenter.ListItem;

/**
 * The base of the screens that are built from a layout resource (forms, lists, web pages): an
 * ActionBarHost whose createView puts the action bar on top, inflates the screen's layout below
 * it, picks up the common parts of that layout by id (linearLayout, frameLayout, recyclerView,
 * progressBar ...), adds a shared error view and empty view, and then runs the screen's set-up
 * hooks in a fixed order: findViews, bindViews, initViews, initView, setupViews, onPageInit,
 * onPageCreated, onViewCreated, onShow.
 */
public class PresenterFragment extends ActionBarHost {

    /** The activity the screen is shown in; set when createView runs. */
    protected Context context;
    /**
     * This is the Context passed to createView when that is an Activity, otherwise the host's
     * parent activity; it may be null.
     */
    protected Activity hostActivity;

    /** The common parts of the screen's layout; each is null when the layout has no such view. */
    protected View progressBar;
    protected LinearLayout linearLayout;
    protected LinearLayout contentLayout;
    protected LinearLayout headerLayout;
    protected LinearLayout mainLayout;
    protected FrameLayout frameLayout;
    protected RecyclerView recyclerView;
    /** The header strip under the action bar: the layout's headerLayout, or an empty strip. */
    protected View headerView;
    /** The view the screen's layout was inflated into (below the action bar). */
    protected FrameLayout bodyLayout;

    /** Shown by showErrorView; its button calls onRetry. */
    protected View errorView;
    /** Shown by showEmptyView; holds an image (R.id.imageView), a text (R.id.textView) and a button (R.id.button). */
    protected View emptyView;
    /** A full-screen spinner over the body, shown by showProgress. */
    protected View progressView;

    /** List screens keep their rows here and hand them to their adapter. */
    protected final ArrayList<ListItem> items = new ArrayList<>();
    protected RecyclerView.Adapter<?> adapter;

    /** Screens that draw their own top bar set this in their constructor. */
    protected boolean hideActionBar;
    /** Set by a screen's set-up hooks: false hides the action bar once they have run. */
    protected boolean toolbarVisible = true;
    /** The screen draws its whole layout itself (its layout has its own title row). */
    protected boolean customLayout;
    /** The screen hides the status bar while it is shown. */
    protected boolean fullScreen;
    /** The status bar gets dark icons (for light screens) while the screen is shown. */
    protected boolean lightStatusBar;
    /** The navigation bar is hidden too while the screen is shown (see applyImmersiveMode). */
    protected boolean hideNavigationBar;
    /** The screen shows its header row; full-screen editors clear it. */
    protected boolean showHeader = true;
    /** A second list some screens keep their rows in (the gallery's media). */
    protected final ArrayList<ListItem> itemList = new ArrayList<>();

    /**
     * The screen's own top bar when its layout has one (a view with id R.id.toolbar holding the
     * side and centre slots); null otherwise. Built in createView before the set-up hooks run.
     */
    public app.toolbar.ToolbarManager toolbar;
    /** Set when the screen's content should be loaded again the next time it is shown. */
    protected boolean needsRefresh;
    /** Hears taps on the rows of the screen's presenter lists; screens with lists set it. */
    protected presenter.PresenterItemClickListener presenterListener;

    /**
     * fragmentName comes from the runtime class, so each subclass gets its own simple name rather
     * than PresenterFragment.
     */
    public PresenterFragment() {
        fragmentName = getClass().getSimpleName();
    }

    /** The screen's layout resource; a screen overrides this or one of its three other names. */
    public int getLayoutId() {
        // Each of the four names calls the next, ending in the 0 of getLayoutResource. A screen
        // that overrides any one of them therefore supplies the id to all the names above it, and
        // 0 means createView inflates nothing.
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return getLayoutResourceId();
    }

    public int getLayoutResourceId() {
        return getLayoutResource();
    }

    public int getLayoutResource() {
        return 0;
    }

    @Override
    public View createView(Context context) {
        // Stored first, since getString and the toolbar set-up below read them.
        this.context = context;
        this.hostActivity = context instanceof Activity ? (Activity) context : getParentActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bar goes in this screen's own layout, or nowhere with hideActionBar; the host adds none.
        if (actionBar != null) {
            actionBar.setAddToContainer(false);
        }
        if (!hideActionBar && actionBar != null) {
            // The bar may still have a parent from an earlier createView, and Android rejects
            // adding a view that already has one, so it is detached first.
            if (actionBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) actionBar.getParent()).removeView(actionBar);
            }
            root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A placeholder strip. When the layout has a headerLayout, the field is later pointed at
        // that view instead, and this empty strip stays in the column.
        headerView = new FrameLayout(context);
        root.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bodyLayout = new FrameLayout(context);
        // A height of 0 with weight 1 gives the body all the height left over by the bar and the
        // header.
        root.addView(bodyLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Set before the lookups below, because findTyped and findView search fragmentView and
        // return null while it is unset.
        fragmentView = root;

        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // With attachToRoot true, the layout's views go straight into bodyLayout, where the
            // overlays are later added on top.
            LayoutInflater.from(context).inflate(layoutId, bodyLayout, true);
        }
        linearLayout = findTyped(R.id.linearLayout, LinearLayout.class);
        // Each lookup returns null when the id is absent or when the view has another type, for
        // example an R.id.recyclerView that is not a RecyclerView.
        contentLayout = findTyped(R.id.contentLayout, LinearLayout.class);
        // A screen without a contentLayout gets linearLayout as its content area, which may itself
        // be null.
        if (contentLayout == null) {
            contentLayout = linearLayout;
        }
        headerLayout = findTyped(R.id.headerLayout, LinearLayout.class);
        if (headerLayout != null) {
            headerView = headerLayout;
        }
        mainLayout = findTyped(R.id.mainLayout, LinearLayout.class);
        frameLayout = findTyped(R.id.frameLayout, FrameLayout.class);
        recyclerView = findTyped(R.id.recyclerView, RecyclerView.class);
        // Kept as a plain View, so a view of any type with this id is accepted.
        progressBar = root.findViewById(R.id.progressBar);
        // The top-bar manager is made only when the id belongs to an AndroidX Toolbar and an
        // activity is known.
        if (root.findViewById(R.id.toolbar) instanceof androidx.appcompat.widget.Toolbar && hostActivity != null) {
            toolbar = new app.toolbar.ToolbarManager(hostActivity, root);
        }

        errorView = createMessageView(context, getString(R.string.frag_load_error), getString(R.string.frag_retry));
        // Tapping retry hides the error view before onRetry, so a screen that reloads starts from
        // a clear body.
        errorView.findViewById(R.id.button).setOnClickListener(v -> {
            errorView.setVisibility(View.GONE);
            onRetry();
        });
        // The text and the button label are empty; screens fill R.id.textView and R.id.imageView
        // themselves, and the button stays hidden.
        emptyView = createMessageView(context, "", "");
        emptyView.findViewById(R.id.button).setVisibility(View.GONE);
        FrameLayout spinnerFrame = new FrameLayout(context);
        // Clickable so that taps on the spinner do not reach the content under it.
        spinnerFrame.setClickable(true);
        LoadingViews.showDefaultProgress(hostActivity, spinnerFrame);
        progressView = spinnerFrame;
        progressView.setVisibility(View.GONE);
        // Added after the inflated layout so they draw above it; being added last, progressView
        // covers both message views.
        bodyLayout.addView(errorView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        bodyLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        bodyLayout.addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // All hooks run after the views and overlays exist, and init runs after onShow.
        findViews();
        bindViews();
        initViews();
        initView();
        setupViews();
        onPageInit();
        onPageCreated();
        onViewCreated();
        onShow();
        init();
        // Checked only after every hook, so any hook can clear toolbarVisible.
        if (!toolbarVisible && actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    /**
     * Builds a centred column of image, text and button that starts hidden and is clickable, so it
     * blocks taps on the content behind it; the fixed ids let callers reach each part.
     */
    private View createMessageView(Context context, String text, String buttonText) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setClickable(true);
        layout.setVisibility(View.GONE);
        android.widget.ImageView image = new android.widget.ImageView(context);
        image.setId(R.id.imageView);
        layout.addView(image, LayoutHelper.createLinear(96, 96, Gravity.CENTER_HORIZONTAL));
        TextView textView = new TextView(context);
        textView.setId(R.id.textView);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 8, 16, 8));
        TextView button = new TextView(context);
        button.setId(R.id.button);
        button.setGravity(Gravity.CENTER);
        button.setText(buttonText);
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        button.setPadding(24, 12, 24, 12);
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        return layout;
    }

    private <V extends View> V findTyped(int id, Class<V> type) {
        View view = fragmentView == null ? null : fragmentView.findViewById(id);
        // isInstance is false for null, so a missing view and a view of the wrong type both give
        // null.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    private String getString(int resId) {
        return context.getResources().getString(resId);
    }

    /** A view of the screen's layout by id, or null. */
    public View findView(int id) {
        return fragmentView == null ? null : fragmentView.findViewById(id);
    }

    /** The same as findView. */
    public View findViewById(int id) {
        return findView(id);
    }

    /** The activity that shows this screen. */
    public Activity getHostActivity() {
        // Falls back to the host's parent activity, for example when this is called before
        // createView.
        return hostActivity != null ? hostActivity : getParentActivity();
    }

    /** The view the screen's content goes in, below the action bar. */
    public View getContentView() {
        return bodyLayout;
    }

    /** The stored per-account values (tokens, the signed-in user ...). */
    public AppPreferences getAppPreferences() {
        return AppPreferences.getInstance(currentAccount);
    }

    // Set-up hooks, run in this order by createView; the base ones do nothing.

    protected void findViews() {
    }

    protected void bindViews() {
    }

    protected void initViews() {
    }

    protected void initView() {
    }

    /** Shows the layout's header strip (headerLayout), for screens that put content there. */
    protected void setupHeader() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void setupViews() {
    }

    protected void onPageInit() {
    }

    protected void onPageCreated() {
    }

    protected void onViewCreated() {
    }

    protected void onShow() {
    }

    protected void init() {
    }

    /** Gives the layout's recyclerView a vertical list layout, for list screens. */
    protected void setupList() {
        // A layout manager already set by the layout or by the screen is kept.
        if (recyclerView != null && recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /** The error view's button was tapped; screens reload here. */
    public void onRetry() {
    }

    /** Called by screens that search when they come back into view. */
    public void onResumeSearch() {
    }

    protected void showErrorView() {
        // Each show helper hides the spinner and the other message view first, so only one overlay
        // is visible at a time.
        hideProgress();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void showEmptyView() {
        hideProgress();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the error and empty views. */
    protected void hideMessageViews() {
        // The null checks cover calls made before createView has built the views.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /** Called by the activity once a screen it started for a result returns. */
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    /** Called by the activity once the user answered a permission request of this screen. */
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onStart() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateSystemBars sets or clears only its two flags, and applyImmersiveMode only adds
        // flags. Both start from the window's current flags, so neither undoes the other.
        updateSystemBars();
        applyImmersiveMode();
    }

    /** Sets whether the status bar shows dark icons, and applies it. */
    public void setLightStatusBar(boolean light) {
        lightStatusBar = light;
        // Applies the change at once; onResume applies it again each time the screen comes back.
        updateSystemBars();
    }

    /** Sets whether the status bar is hidden while this screen is shown, and applies it. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        updateSystemBars();
    }

    /** Hides the navigation bar as well (sticky immersive) when hideNavigationBar is set. */
    public void applyImmersiveMode() {
        Activity activity = getHostActivity();
        // This only ever adds flags, which onPause clears, so a screen without hideNavigationBar
        // never touches the navigation bar.
        if (!hideNavigationBar || activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Applies this screen's fullScreen and lightStatusBar to the activity's window. */
    public void updateSystemBars() {
        Activity activity = getHostActivity();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Each flag is set or cleared, never toggled, and the other bits are kept. With fullScreen
        // true and lightStatusBar false, FULLSCREEN is added and LIGHT_STATUS_BAR is removed,
        // whatever the window had before.
        flags = fullScreen ? (flags | View.SYSTEM_UI_FLAG_FULLSCREEN) : (flags & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        flags = lightStatusBar ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        decor.setSystemUiVisibility(flags);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The next screen sets its own bars; this one gives back the system bars it hid.
        Activity activity = getHostActivity();
        // A screen that set none of the three flags does nothing here, leaving the bars as they
        // are.
        if ((fullScreen || lightStatusBar || hideNavigationBar) && activity != null && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            // The navigation flags are cleared only for a screen that set hideNavigationBar.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | (hideNavigationBar ? (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : 0)));
        }
    }

    public void onDestroyView() {
    }

    @Override
    public void onFragmentDestroy() {
        // Runs the screen's own cleanup before the host's teardown.
        onDestroyView();
        super.onFragmentDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean isPortrait() {
        // True before createView, when there is no context yet, and for every orientation other
        // than landscape, including undefined.
        return context == null
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The main activity, which keeps the screen stack. */
    protected MainActivity getMainActivity() {
        Activity activity = getHostActivity();
        // Falls back to the static reference that MainActivity keeps, for a screen whose host is
        // another activity or is not yet known.
        return activity instanceof MainActivity ? (MainActivity) activity : ApplicationLoader.mainActivity;
    }
}
