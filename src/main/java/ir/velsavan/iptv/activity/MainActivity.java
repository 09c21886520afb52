/*
 * Holds every screen inside one activity instead of starting a new activity for each. Each
 * presented screen's view is added to a FrameLayout on top of a scrolling home list, and only the
 * top view is visible. presentFragment and removeFragment keep the static fragmentStack, the pages
 * map and the container in step, and pass pause and resume to the top screen. Back presses,
 * permission answers, activity results and lifecycle calls are forwarded only to the top screen.
 * onCreate and onDestroy destroy any screens left on the static stack, since it outlives any one
 * activity instance.
 */
package ir.velsavan.iptv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.melvavio.main.R;
import ir.jallavan.services.ui.homePage.HomePageActivity;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.IntroData;
import ir.velsavan.iptv.barcode.BarcodeScanFragment;
import ir.velsavan.iptv.fragment.LocationPickerFragment;
import ir.velsavan.iptv.fragment.StoryGalleryFragment;
import ir.velsavan.iptv.fragment.WebViewFragment;
import ir.velsavan.iptv.fragment.melvavio.MelvavioProfileListFragment;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.fragment.melvavio.MelvavioProfileFragment;
import ir.velsavan.iptv.fragment.messanger.AppearanceSettingFragment;
import ir.velsavan.iptv.fragment.messanger.ArchivedStickersFragment;
import ir.velsavan.iptv.fragment.messanger.ChangeBioFragment;
import ir.velsavan.iptv.fragment.messanger.ChangeNameFragment;
import ir.velsavan.iptv.fragment.messanger.ChildLockAccessFragment;
import ir.velsavan.iptv.fragment.messanger.DataAutoDownloadSettings;
import ir.velsavan.iptv.fragment.messanger.EditNameAndAvatarActivity;
import ir.velsavan.iptv.fragment.messanger.LiveSettingFragment;
import ir.velsavan.iptv.fragment.messanger.MelvavioSearchFragment;
import ir.velsavan.iptv.fragment.messanger.NotificationSettingsFragment;
import ir.velsavan.iptv.fragment.messanger.PrivacySettingsActivity;
import ir.velsavan.iptv.fragment.messanger.StorySettingsFragment;
import ir.velsavan.iptv.fragment.messanger.WallpapersActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.model.InlineOpenUrlObject;
import ir.velsavan.iptv.fragment.melvavio.MelvavioRefreshEvent;
import ir.velsavan.iptv.loginIntro.LoginActivity;
import ir.velsavan.iptv.loginIntro.LoginActivityRequestChangeNumber;
import org.jallavan.messenger.voip.ui.UserConfig;
import logging.ErrorLogger;

/**
 * The launcher: sends a logged-out account to the intro, and otherwise hosts the stack of
 * ActionBarHost screens, starting with a list of the screens that nothing else opens.
 */
public class MainActivity extends AppCompatActivity {

    /** The presented screens, the shown one last. */
    public static final ArrayList<ActionBarHost> fragmentStack = new ArrayList<>();

    /**
     * Holds homeView at the bottom and one view per presented screen above it, each filling the
     * frame.
     */
    private FrameLayout container;
    /** Each presented screen's view as added to the container. */
    private final HashMap<ActionBarHost, View> pages = new HashMap<>();
    /**
     * The view that becomes visible again when the last screen is removed.
     */
    private View homeView;

    /** A screen on the main list: its title and how to build it for the signed-in account. */
    private interface ScreenFactory {
        ActionBarHost create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the account is logged out the redirect takes over, and none of the set-up below
        // runs.
        if (LoginActivity.redirectIfLoggedOut(this, UserConfig.selectedAccount)) {
            return;
        }
        // The stack is static, so screens from an earlier instance of this activity can still be
        // on it. They are destroyed top first before the list is emptied.
        for (int i = fragmentStack.size() - 1; i >= 0; i--) {
            fragmentStack.get(i).onFragmentDestroy();
        }
        fragmentStack.clear();
        ApplicationLoader.mainActivity = this;
        // The signed-in session starts by storing the own page list and own page (errors: none stored).
        compositeDisposable.add(MelvavioDataManager.getInstance(UserConfig.selectedAccount).refreshProfileData(false, true).subscribe(done -> { }, ErrorLogger::log));
        // ... and by loading the chat list, which the chat pickers and share sheets list.
        compositeDisposable.add(MessengerManager2.getInstance(UserConfig.selectedAccount).loadChats().subscribe(count -> { }, ErrorLogger::log));
        container = new FrameLayout(this);
        homeView = createHomeView();
        // The home list goes in first, so it is the bottom child that every presented screen
        // covers.
        container.addView(homeView);
        setContentView(container);
        // The floating music and basket bubbles sit over every screen.
        addContentView(getLayoutInflater().inflate(R.layout.floating_views_layout, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This runs after the content view is set, so a chat opened from a shortcut has the built
        // container under it.
        openShortcutChat();
    }

    /** A home-screen shortcut (ActionHandler.addShortcut) starts this activity with a chat's guid and type: open that chat. */
    private void openShortcutChat() {
        String guid = getIntent().getStringExtra("object_guid");
        String type = getIntent().getStringExtra("object_type");
        // Both extras are required. ChatObject.ChatType.valueOf throws IllegalArgumentException if
        // the type string is not the name of one of its constants.
        if (guid != null && type != null) {
            MessengerManager2.getInstance(UserConfig.selectedAccount).openChat(guid, ChatObject.ChatType.valueOf(type), null, null, null, null, null, null, false);
        }
    }

    /** The main screen: one row for each screen of the program that nothing else opens. */
    private View createHomeView() {
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setTextSize(22);
        list.addView(title);
        // The title is added first, so every screen row sits below it in the scrolling column.
        addScreenRows(list);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        return scroll;
    }

    private void addScreenRows(LinearLayout list) {
        // The intent is built once when the list is made, so every tap starts the same intent.
        addActivityRow(list, R.string.ChangePhoneNumber, LoginActivityRequestChangeNumber.newIntent(this, UserConfig.selectedAccount));
        addScreenRow(list, R.string.screen_appearance, AppearanceSettingFragment::new);
        addScreenRow(list, R.string.screen_archived_stickers, ArchivedStickersFragment::new);
        addScreenRow(list, R.string.screen_change_bio, ChangeBioFragment::new);
        addScreenRow(list, R.string.screen_change_name, ChangeNameFragment::new);
        addScreenRow(list, R.string.screen_edit_name_avatar, EditNameAndAvatarActivity::new);
        addScreenRow(list, R.string.screen_child_lock, () -> new ChildLockAccessFragment(0));
        addScreenRow(list, R.string.screen_auto_download, () -> new DataAutoDownloadSettings(DataAutoDownloadSettings.TYPE_PHOTO));
        addScreenRow(list, R.string.screen_followers, () -> new MelvavioProfileListFragment(MelvavioProfileListFragment.TYPE_FOLLOWERS));
        addScreenRow(list, R.string.screen_web, () -> new WebViewFragment(new InlineOpenUrlObject(IntroData.termsUrl, getString(R.string.termsAndConditionsPart1))));
        addScreenRow(list, R.string.screen_barcode, () -> new BarcodeScanFragment(code -> ToastHelper.show(this, code), getString(R.string.screen_barcode), null));
        addScreenRow(list, R.string.screen_location, () -> new LocationPickerFragment(getString(R.string.screen_location), null, null, false,
                (lat, lon) -> ToastHelper.show(this, lat + ", " + lon)));
        addScreenRow(list, R.string.screen_story_gallery, StoryGalleryFragment::new);
        addScreenRow(list, R.string.screen_notifications, NotificationSettingsFragment::new);
        addScreenRow(list, R.string.screen_privacy, PrivacySettingsActivity::new);
        addScreenRow(list, R.string.screen_live, LiveSettingFragment::new);
        addScreenRow(list, R.string.screen_wallpapers, WallpapersActivity::new);
        addScreenRow(list, R.string.screen_melvavio_search, MelvavioSearchFragment::new);
        // The current page is read on each tap, not when the list is built, so the screen opens
        // for whatever page is current then; with no page, the id passed is null.
        addScreenRow(list, R.string.screen_story_settings, () -> {
            MelvavioProfileObject page = AppMelvavioPreferences.getInstance(UserConfig.selectedAccount).getCurrentProfile();
            return new StorySettingsFragment(new InstaProfileObject(page != null ? page.id : null));
        });
        addScreenRow(list, R.string.screen_melvavio_privacy, () -> {
            MelvavioProfileObject page = AppMelvavioPreferences.getInstance(UserConfig.selectedAccount).getCurrentProfile();
            return new ir.velsavan.iptv.fragment.messanger.ProfilePrivacyFragment(new InstaProfileObject(page != null ? page.id : null));
        });
        addScreenRow(list, R.string.screen_melvavio_my_page, () -> new MelvavioProfileFragment(AppMelvavioPreferences.getInstance(UserConfig.selectedAccount).getMyProfile()));
        // Action rows run their code without pushing anything onto the stack.
        addActionRow(list, R.string.screen_melvavio_pages, () -> MelvavioDataManager.getInstance(UserConfig.selectedAccount).createProfileListSheet(this).show());
        addScreenRow(list, R.string.screen_services_home, HomePageActivity::new);
        addScreenRow(list, R.string.screen_add_post, ir.jallavan.rghapp.melvavioPostSlider.AddPostFragment::new);
        addScreenRow(list, R.string.screen_content_news_categories, ir.velsavan.iptv.fragment.NewsCategoryGridFragment::new);
        addScreenRow(list, R.string.screen_content_invite, ir.velsavan.iptv.fragment.InviteFriendFragment::new);
        addScreenRow(list, R.string.screen_content_buy_package, ir.velsavan.iptv.fragment.BuyInternetPackageFragment::new);
        addScreenRow(list, R.string.screen_content_post_comment, () -> new ir.velsavan.iptv.fragment.PostCommentFragment("n1", ir.velsavan.iptv.enums.EnumContentType.news));
        addScreenRow(list, R.string.screen_melvavio_explore, () -> new ir.velsavan.iptv.fragment.melvavio.MelvavioPostGridFragment(null, true));
        addScreenRow(list, R.string.screen_melvavio_bookmarks, () -> new ir.velsavan.iptv.fragment.melvavio.MelvavioPostGridFragment(ir.velsavan.iptv.fragment.melvavio.MelvavioPostGridFragment.MODE_BOOKMARK));
        addScreenRow(list, R.string.screen_melvavio_events, ir.velsavan.iptv.fragment.melvavio.MelvavioEventsFragment::new);
        addScreenRow(list, R.string.screen_story_editor, () -> ir.velsavan.iptv.fragment.StoryEditorGalleryCallback.openGallery(this));
        addScreenRow(list, R.string.screen_vod_detail, () -> new app.vod.detail.VodDetailFragment(new app.vod.entity.VodBriefMediaEntity("vod1", null, null, null, null, null, null, null)));
        addScreenRow(list, R.string.screen_melvavio_home, ir.velsavan.iptv.fragment.melvavio.MelvavioHomeFragment::new);
        addActionRow(list, R.string.screen_my_profile, () -> MessengerManager2.getInstance(UserConfig.selectedAccount).openUserProfile(
                AppPreferences.getInstance(UserConfig.selectedAccount).getCurrentUser().user_guid, ChatObject.ChatType.User, null, null, null, null, null, null, false));
    }

    private void addActionRow(LinearLayout list, int titleRes, Runnable action) {
        Button row = new Button(this);
        row.setText(titleRes);
        row.setOnClickListener(v -> action.run());
        list.addView(row);
    }

    /**
     * Activity rows start a separate activity instead of a screen on this stack.
     */
    private void addActivityRow(LinearLayout list, int titleRes, Intent intent) {
        Button row = new Button(this);
        row.setText(titleRes);
        row.setOnClickListener(v -> startActivity(intent));
        list.addView(row);
    }

    private void addScreenRow(LinearLayout list, int titleRes, ScreenFactory factory) {
        Button row = new Button(this);
        row.setText(titleRes);
        // The factory runs on every tap, so each tap presents a new screen instance.
        row.setOnClickListener(v -> presentFragment(factory.create()));
        list.addView(row);
    }

    /** Shows a screen on top of the stack. */
    public boolean presentFragment(ActionBarHost fragment) {
        fragment.setParentActivity(this);
        // When the screen refuses to be created, nothing is paused, added or pushed.
        if (!fragment.onFragmentCreate()) {
            return false;
        }
        View view = fragment.createView(this);
        ActionBarHost last = getLastFragment();
        if (last != null) {
            // The screen being covered is paused before the new one is attached.
            last.onPause();
        }
        // A view can have only one parent, so it is taken out of any old parent before being added
        // to the container; addView would otherwise throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A screen leaves its action bar to the host unless it says it places the bar itself
        // (setAddToContainer(false)), even when it added the bar to its own view: the host takes
        // the bar, puts it at the top and lays the screen's view out below it.
        if (fragment.actionBar != null && fragment.actionBar.getAddToContainer()) {
            if (fragment.actionBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) fragment.actionBar.getParent()).removeView(fragment.actionBar);
            }
            // Height 0 with weight 1 lets the screen's view fill all the height below the action
            // bar.
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.addView(fragment.actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            page.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            view = page;
        }
        // This must run before the new screen is pushed, because it hides whatever is on top now
        // (the previous screen, or homeView when the stack is empty).
        hideTop();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The map remembers the view actually added, which may be the wrapper page, so
        // removeFragment can take out exactly that view.
        pages.put(fragment, view);
        fragmentStack.add(fragment);
        // onResume is called last, once the view is attached and the screen is on top of the
        // stack.
        fragment.onResume();
        return true;
    }

    public boolean openFragment(ActionBarHost fragment) {
        // Another entry point that goes through presentFragment, with the same return value.
        return presentFragment(fragment);
    }

    /** Work that lives as long as this activity (e.g. a story load a profile header started). */
    public final io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

    /**
     * The intent a tapped system notification starts: this activity, brought to the front, with
     * the notification's title and text and the account it belongs to.
     */
    public static Intent createIntent(Context context, ir.velsavan.iptv.model.PushNotificationObject push, int account) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets the intent be started from a context that is not an activity. CLEAR_TOP,
        // when this activity is already in the task, finishes the activities above it instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("push_title", push.title);
        intent.putExtra("push_msg", push.msg);
        intent.putExtra("account", account);
        return intent;
    }

    /** Opens the photo-network events screen, which loads its requests and events afresh. */
    public void openFragment(MelvavioRefreshEvent event) {
        presentFragment(new ir.velsavan.iptv.fragment.melvavio.MelvavioEventsFragment());
    }

    /** Takes a screen off the stack and shows the one under it. */
    public void removeFragment(ActionBarHost fragment) {
        // If the screen is not on the stack, the call does nothing; a second call for the same
        // screen is ignored.
        if (!fragmentStack.remove(fragment)) {
            return;
        }
        // The screen is paused and then destroyed before its view leaves the container.
        fragment.onPause();
        fragment.onFragmentDestroy();
        container.removeView(pages.remove(fragment));
        ActionBarHost last = getLastFragment();
        // The view under it becomes visible again: the next screen's page, or homeView once the
        // stack is empty.
        View top = last != null ? pages.get(last) : homeView;
        if (top != null) {
            top.setVisibility(View.VISIBLE);
        }
        if (last != null) {
            last.onResume();
        }
    }

    /**
     * Hides the current top with GONE, so the covered view keeps its state but is not laid out or
     * drawn.
     */
    private void hideTop() {
        ActionBarHost last = getLastFragment();
        View top = last != null ? pages.get(last) : homeView;
        if (top != null) {
            top.setVisibility(View.GONE);
        }
    }

    /** Hands a permission answer to the shown screen, which asked for it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActionBarHost last = getLastFragment();
        if (last != null) {
            // Both permission callbacks are called, so a screen can override either one.
            last.onRequestPermissionsResult(requestCode, permissions, grantResults);
            last.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        }
    }

    public ActionBarHost getLastFragment() {
        // Returns null when no screen is presented, which the callers use to mean that the home
        // list is showing.
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    /** Screens appear and go without a transition animation here, so none is ever running. */
    public boolean isTransitionAnimationInProgress() {
        return false;
    }

    /** Screens are not closed by a swipe here, so no swipe-back is ever under way. */
    public boolean isInSwipeBack() {
        return false;
    }

    /** The object that shows dialogs over the screens: this activity. */
    public MainActivity getLaunchHost() {
        return this;
    }

    /** Shows the dialog over the shown screen, unless the activity is closing. */
    public void showDialog(android.app.Dialog dialog) {
        // Skipping the show while the activity is finishing avoids showing a dialog over a window
        // that is going away.
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    /** Shows a short message; a duration of 2 or more shows it longer. */
    public void showToast(String message, int duration) {
        if (message != null && !message.isEmpty()) {
            // Empty or null messages are dropped. For example, a duration of 1 shows a short toast
            // and 3 shows a long one.
            android.widget.Toast.makeText(this, message, duration >= 2 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /** The object that presents screens: this activity. */
    public MainActivity getActionBarLayout() {
        return this;
    }

    /** The context that presenter lists shown in rows are made in: this activity. */
    public MainActivity getListHost() {
        return this;
    }

    /** Full screen for screens that show media (the video-on-demand detail): the status bar hides. */
    public void setFullscreen(boolean value) {
        if (value) {
            // FLAG_FULLSCREEN hides the status bar for the whole window, not just for the current
            // screen.
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void exitFullscreen() {
        setFullscreen(false);
    }

    @Override
    public void onBackPressed() {
        ActionBarHost last = getLastFragment();
        // With no screen presented, the default back press applies to the activity itself.
        if (last == null) {
            super.onBackPressed();
        } else if (last.onBackPressed()) {
            removeFragment(last);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActionBarHost last = getLastFragment();
        if (last != null) {
            // Only the top screen receives activity results, so the screen that started the
            // request must still be on top when the result comes back.
            last.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBarHost last = getLastFragment();
        if (last != null) {
            // Only the top screen is resumed; screens under it were paused when they were covered.
            last.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionBarHost last = getLastFragment();
        if (last != null) {
            last.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the data and chat loads started in onCreate, and any other work added
        // here, once the activity is gone.
        compositeDisposable.dispose();
        // Only the instance still registered as mainActivity clears the static stack, so an older
        // instance destroyed after a new one was created leaves the new stack alone.
        if (ApplicationLoader.mainActivity == this) {
            for (int i = fragmentStack.size() - 1; i >= 0; i--) {
                fragmentStack.get(i).onFragmentDestroy();
            }
            fragmentStack.clear();
            ApplicationLoader.mainActivity = null;
        }
    }

    /**
     * The shadow drawable is created on first use and then reused for every draw.
     */
    private android.graphics.drawable.GradientDrawable headerShadow;

    /** Draws the short shadow under a screen's own header at y (the profile header asks for it). */
    public void drawHeaderShadow(android.graphics.Canvas canvas, int y) {
        if (headerShadow == null) {
            headerShadow = new android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x22000000, 0x00000000});
        }
        // The shadow is a band 3dp tall across the full canvas width, starting at y and fading
        // from a faint dark tint to transparent.
        headerShadow.setBounds(0, y, canvas.getWidth(), y + ir.jallavan.messenger.AndroidUtilities.dp(3));
        headerShadow.draw(canvas);
    }
}
