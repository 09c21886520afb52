/*
 * Gives every screen a shared base: per-account service lookups tied to currentAccount, a
 * lifecycle that MainActivity drives, and navigation that always goes back to a hosting
 * MainActivity. setParentActivity must come first, since it builds the action bar that createView
 * and the screens then work on. setParentLayout runs that step and then onFragmentCreate and
 * createView itself, for a screen embedded as a page. Opening and closing go through
 * getHostActivity, which prefers the screen's own activity and otherwise uses the application's
 * main one. Subscriptions and the one visible dialog belong to the screen and are released
 * together in onFragmentDestroy.
 */
package ir.jallavan.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.reactivex.disposables.CompositeDisposable;

import ir.jallavan.messenger.NotificationCenter;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.activity.MainActivity;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * The base of every in-app screen. A screen is not an Android fragment: MainActivity keeps a
 * stack of them, sets their parent activity, asks each for its view with createView and drives
 * onFragmentCreate/onResume/onPause/onFragmentDestroy. Screens open and close other screens
 * through presentFragment and finishFragment, which go back to that activity.
 */
public class ActionBarHost {

    /** The screen's root view, built by createView; MainActivity adds and removes it. */
    protected View fragmentView;
    /** The screen's top bar, if createView made one with createActionBar. */
    public ActionBar actionBar;
    /** The account this screen works for, fixed when the screen is made. */
    protected int currentAccount = UserConfig.selectedAccount;
    /** Subscriptions that live as long as the screen; disposed in onFragmentDestroy. */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    /** True while the screen is not the shown one (before its first onResume and after onPause). */
    public boolean isPaused = true;
    /** The dialog that showDialog put up last, dismissed with the screen. */
    protected Dialog visibleDialog;

    /** Which part of the app the screen belongs to (messenger or the photo network). */
    public FragmentType fragmentType;
    /** The screen's name, for logs. */
    public String fragmentName;
    /** Whether the screen may be closed by swiping it away; kept for the host. */
    protected boolean swipeBackEnabled = true;
    /** Whether the screen shows an action bar; screens that draw their own top set it false. */
    protected boolean hasActionBar = true;
    /** The screen's name for analytics; the photo-network screens set it. */
    protected String screenName;
    /** Display hints a screen gives its host: full screen, light status bar, night colours. */
    protected boolean fullScreen;
    /**
     * Like fullScreen, nothing in this class sets or reads these two flags.
     */
    protected boolean lightStatusBar;
    protected boolean isNightMode;
    /** Layout hints of the photo-network screens: they draw their own bar, with a back button. */
    protected boolean isMelvavioFragment;
    /**
     * All three start false, and nothing in this class changes or reads them.
     */
    protected boolean hasBackButton;
    protected boolean isCustomView;
    /** Set by screens that paint their own background, so the host leaves theirs alone. */
    protected boolean hasOwnBackground;
    /** Where a report made from this screen comes from (a screen name), sent with the report. */
    protected String reportContext;
    /** How the host should slide this screen in and out; null for the host's default. */
    protected ActionBarAnimationType openAnimationType;
    /**
     * Plays the same part for closing that openAnimationType plays for opening; both start null.
     */
    protected ActionBarAnimationType closeAnimationType;
    /** Layout hints: a low action bar, and no bottom bar of the host under the screen. */
    protected boolean smallActionBar;
    protected boolean hideBottomBar;
    /** Set by screens once their createView has run. */
    protected boolean viewCreated;

    /**
     * Shared by all screens; each constructor bumps it once, so the first screen gets classGuid 1,
     * the second 2, and so on, for as long as the class stays loaded.
     */
    private static int lastClassGuid = 0;
    /** A number unique to this screen instance (for window modes a screen asks for and gives back). */
    protected final int classGuid = ++lastClassGuid;

    /**
     * Set only in setParentActivity; stays null until MainActivity or setParentLayout calls it.
     */
    private Activity parentActivity;
    /**
     * Guards finishFragment against running again while host.removeFragment is still handling this
     * screen.
     */
    private boolean finishing;

    /**
     * Field initialisers run here: currentAccount is copied from UserConfig.selectedAccount at
     * this moment, so a later account switch does not move an existing screen, and classGuid takes
     * the next counter value.
     */
    public ActionBarHost() {
    }

    /** MainActivity calls this before onFragmentCreate; a screen never holds two activities. */
    public void setParentActivity(Activity activity) {
        // Passing null clears the activity but leaves any existing bar in place.
        parentActivity = activity;
        // Screens build on the bar in their createView, so it exists before that runs.
        if (actionBar == null && activity != null) {
            // A bar is built only when none exists yet, so a second call with another activity
            // keeps the first bar.
            actionBar = createActionBar(activity);
        }
    }

    /**
     * Makes this screen a page inside another screen shown by layout (a pager's page): it takes
     * the activity and builds its view once, so getFragmentView then has it.
     */
    public void setParentLayout(MainActivity layout) {
        // Runs first, so the activity and the bar are in place before onFragmentCreate and
        // createView.
        setParentActivity(layout);
        // The view is built at most once: a second call finds fragmentView set and skips
        // onFragmentCreate as well. If onFragmentCreate returns false, nothing is built and
        // getFragmentView stays null.
        if (fragmentView == null && layout != null && onFragmentCreate()) {
            createView(layout);
        }
    }

    /** The activity that shows this screen, or null before it is presented. */
    public Context getContext() {
        return parentActivity;
    }

    /** The notification hub of this screen's account. */
    public NotificationCenter getNotificationCenter() {
        // This getter and the other per-account getters below look the service up by
        // currentAccount on every call; the screen caches none of them.
        return NotificationCenter.getInstance(currentAccount);
    }

    /** The backend client of this screen's account. */
    public ApiMessangerClient getApi() {
        return ApiMessangerClient.getInstance(currentAccount);
    }

    /** The presenter of this screen (the activity's screen stack), or null before it is presented. */
    public MainActivity getParentLayout() {
        // Uses the same lookup as presentFragment, so it can return the application's main
        // activity even when this screen has no parent activity yet.
        return getHostActivity();
    }

    /** The activity that shows this screen, or null before it is presented. */
    public Activity getParentActivity() {
        return parentActivity;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Builds the screen's view. This base gives an empty frame with an action bar, which it places
     * itself (its subclasses lay their content below it); screens override it and keep what they
     * return in fragmentView.
     */
    public View createView(Context context) {
        // Makes a fresh frame on each call; the base keeps no earlier view.
        FrameLayout frame = new FrameLayout(context);
        // Replaces the bar that setParentActivity made, so anything set on actionBar before this
        // call stays on the discarded bar; configure it after createView.
        actionBar = createActionBar(context);
        actionBar.setAddToContainer(false);
        // Full width and as tall as the bar needs, placed at the frame's top-start corner, where
        // FrameLayout puts children by default.
        frame.addView(actionBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fragmentView = frame;
        return fragmentView;
    }

    /** The top bar for this screen; its back button finishes the screen. */
    protected ActionBar createActionBar(Context context) {
        // Every call makes a new bar with its own listener, which is tied to this screen.
        ActionBar bar = new ActionBar(context);
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the back button reports; every other id does nothing in this
                // listener.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        return bar;
    }

    /** Recolours the bar after a theme change: its background and its items and title. */
    public void applyActionBarTheme(ActionBar bar) {
        // A null bar is accepted, so screens without one can call this unconditionally.
        if (bar == null) {
            return;
        }
        // The three colour keys are read fresh on each call, so calling this again after a theme
        // switch picks up the new colours.
        bar.setBackgroundColor(ir.jallavan.rghapp.ThemeUtils.getColor("actionBarDefault"));
        bar.setItemsColor(ir.jallavan.rghapp.ThemeUtils.getColor("actionBarDefaultIcon"), false);
        bar.setTitleColor(ir.jallavan.rghapp.ThemeUtils.getColor("actionBarDefaultTitle"));
    }

    /** The view that createView built, or null before it ran. */
    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    /** The file downloads of this screen's account. */
    public ir.velsavan.iptv.messanger.FileLoader getFileLoader() {
        return ir.velsavan.iptv.messanger.FileLoader.getInstance(currentAccount);
    }

    /** Whether the screen may now be closed by swiping it away. */
    public boolean isSwipeBackEnabled() {
        return swipeBackEnabled;
    }

    /** For screens with tabs: whether the first tab is shown; a screen without tabs has only that one. */
    public boolean isFirstTabSelected() {
        // A base screen has no tabs, so the answer is always true; tabbed screens override it.
        return true;
    }

    /** Whether the action bar takes taps (screens disable it during their own animations). */
    public boolean isActionBarEnabled() {
        // With no bar there is nothing to block, so taps count as enabled.
        return actionBar == null || actionBar.isEnabled();
    }

    /** Called before createView; a screen returning false is not shown. */
    public boolean onFragmentCreate() {
        // A base screen always accepts; setParentLayout skips createView when this returns false.
        return true;
    }

    /** Called when the screen leaves the stack for good: releases its work and its dialog. */
    public void onFragmentDestroy() {
        // Once disposed, a CompositeDisposable disposes anything added to it at once, so a
        // subscription made after this point is cancelled immediately.
        compositeDisposable.dispose();
        // The dialog's onDialogDismissed and onDialogDismiss hooks still run when its dismiss
        // listener fires.
        dismissCurrentDialog();
        // Set here too, so a destroyed screen reads as paused even if onPause was not called
        // first.
        isPaused = true;
    }

    /** Called each time the screen becomes the shown one. */
    public void onResume() {
        // Only clears the flag; unlike onPause, it calls no hook.
        isPaused = false;
    }

    /** Called each time another screen covers this one, or the activity pauses. */
    public void onPause() {
        // The flag is set before the hook, so onPauseOrStop sees isPaused already true; from here
        // the hook is always told pause, never stop.
        isPaused = true;
        onPauseOrStop(true, false);
    }

    /**
     * A screen's own open (isOpen) or close animation, which must run callback at its end; null
     * lets the host show the screen without one.
     */
    protected android.animation.AnimatorSet createAnimatorSet(boolean isOpen, Runnable callback) {
        // A base screen has no animation of its own.
        return null;
    }

    /** Hook for screens: the screen was paused (pause) or stopped for good (stop). */
    protected void onPauseOrStop(boolean pause, boolean stop) {
    }

    /** A permission answer for a request this screen made; the activity hands it on. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The account this screen works for; the same as getCurrentAccount(). */
    public int getAccount() {
        return currentAccount;
    }

    /** The manager that starts and stops bots of this screen's account (the chats manager). */
    public MessengerManager2 getBotController() {
        // Returns the chats manager itself, not a separate bot object.
        return getMessengerManager();
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Back was pressed while this screen was shown: true lets the host close it. */
    public boolean onBackPressed() {
        // A base screen never blocks back.
        return true;
    }

    /** Opens a screen on top of this one, through the activity that shows this screen. */
    public boolean presentFragment(ActionBarHost fragment) {
        // Because getHostActivity falls back to the application's main activity, this can work
        // before setParentActivity. It returns false when there is no host or the host does not
        // show the screen.
        MainActivity host = getHostActivity();
        return host != null && host.presentFragment(fragment);
    }

    /** Opens a screen on top of this one; with removeLast this screen then leaves the stack. */
    public boolean presentFragment(ActionBarHost fragment, boolean removeLast) {
        // The new screen is presented first; if it is not shown, removeLast is ignored and this
        // screen stays on the stack.
        boolean shown = presentFragment(fragment);
        if (shown && removeLast) {
            // Goes through finishFragment, so the host is asked to remove this screen even though
            // it is no longer on top.
            removeSelfFromStack();
        }
        return shown;
    }

    /** Closes this screen and shows the one under it. */
    public void finishFragment() {
        // A call made while host.removeFragment is still running for this screen returns here, so
        // the screen is removed only once.
        if (finishing) {
            return;
        }
        // With no host, nothing happens and finishing stays false, so a later call can still
        // finish the screen.
        MainActivity host = getHostActivity();
        if (host != null) {
            finishing = true;
            host.removeFragment(this);
            // The flag is cleared afterwards, so the same instance can be finished again if it is
            // presented again.
            finishing = false;
        }
    }

    /** Closes this screen; screens here change no animation, so animated is not used. */
    public void finishFragment(boolean animated) {
        finishFragment();
    }

    /** Shows a dialog owned by this screen, closing the one shown before; null if there is no activity. */
    public Dialog showDialog(Dialog dialog) {
        // Nothing is shown for a null dialog, a missing activity or a finishing one; callers get
        // null and must not assume anything is on screen.
        if (dialog == null || parentActivity == null || parentActivity.isFinishing()) {
            return null;
        }
        // A screen holds at most one dialog: the previous one is closed before the new one is
        // stored.
        dismissCurrentDialog();
        visibleDialog = dialog;
        // Replaces any dismiss listener the caller set on the dialog.
        dialog.setOnDismissListener(d -> {
            // The listener can run after a newer dialog has been stored; this identity check keeps
            // it from clearing that newer one.
            if (visibleDialog == d) {
                visibleDialog = null;
            }
            // Both hooks run for every dismissed dialog, including one closed because another
            // replaced it.
            onDialogDismissed((Dialog) d);
            onDialogDismiss((Dialog) d);
        });
        dialog.show();
        return dialog;
    }

    /**
     * A result for an activity this screen started (camera, gallery); the activity that shows
     * the screen hands it on.
     */
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    /** Starts an activity (camera, gallery) whose result comes back to onActivityResultFragment. */
    public void startActivityForResult(Intent intent, int requestCode) {
        // Without an activity the request is dropped and no result will come back.
        if (parentActivity != null) {
            parentActivity.startActivityForResult(intent, requestCode);
        }
    }

    /** Called after a dialog shown with showDialog goes away. */
    protected void onDialogDismissed(Dialog dialog) {
    }

    /** The same hook under the name the post composer uses; called right after onDialogDismissed. */
    protected void onDialogDismiss(Dialog dialog) {
    }

    /** Called once the user answered a permission request this screen made (see MainActivity). */
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void dismissCurrentDialog() {
        // Does nothing when no dialog is stored.
        if (visibleDialog != null) {
            Dialog dialog = visibleDialog;
            // Cleared before dismiss, so the field is empty even if dismiss throws, and the
            // dismiss listener's identity check no longer matches this dialog.
            visibleDialog = null;
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
                // The window may already be gone with its activity.
            }
        }
    }

    /** The backend client of this screen's account; the same as getApi(). */
    public ApiMessangerClient getMessengerApi() {
        return getApi();
    }

    /**
     * Called when the screen's opening (isOpen) or closing transition has ended; screens that
     * focus a field and show the keyboard wait for it. backward: a return to this screen.
     */
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
    }

    /** The backend client of this screen's account; the same as getApi(). */
    public ApiMessangerClient getApiController() {
        return getApi();
    }

    /** The stored signed-in user (and other per-account values) of this screen's account. */
    public AppPreferences getUserConfig() {
        return AppPreferences.getInstance(currentAccount);
    }

    /** The messenger settings store of this screen's account. */
    public MessengerPreferences getMessengerPreferences() {
        return MessengerPreferences.getInstance(currentAccount);
    }

    /** The same as getMessengerPreferences(); the settings screens read and write through it. */
    public MessengerPreferences getSettingsStore() {
        return getMessengerPreferences();
    }

    /** The chats of this screen's account. */
    public MessengerManager2 getMessengerManager() {
        return MessengerManager2.getInstance(currentAccount);
    }

    /** The messenger screens' controller of this screen's account (it opens chats). */
    public ir.velsavan.iptv.fragment.messanger.MessengerController getMessengerController() {
        return ir.velsavan.iptv.fragment.messanger.MessengerController.getInstance(currentAccount);
    }

    /** The same as getMessengerManager. */
    public MessengerManager2 getMessenger() {
        return getMessengerManager();
    }

    /** The contacts and member lists of this screen's account. */
    public ContactsManager getContactsManager() {
        return ContactsManager.getInstance(currentAccount);
    }

    /** The photo-network data of this screen's account (profiles, posts, comments). */
    public ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager getMelvavioDataManager() {
        return ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager.getInstance(currentAccount);
    }

    /** The same as getMelvavioDataManager(). */
    public ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager getAccountController() {
        return getMelvavioDataManager();
    }

    /** The id of the photo-network page this account acts as, or null when there is none. */
    public String getCurrentProfileId() {
        // Read from the account's photo-network preferences on every call, so a change of active
        // page shows up without refreshing the screen.
        ir.velsavan.iptv.model.MelvavioProfileObject profile =
                ir.velsavan.iptv.helper.AppMelvavioPreferences.getInstance(currentAccount).getActiveProfile();
        return profile != null ? profile.id : null;
    }

    /** The per-account stored values; the same store as getUserConfig(). */
    public AppPreferences getAppPreferences() {
        return getUserConfig();
    }

    /** Takes this screen off the stack whether or not it is the one shown. */
    public void removeSelfFromStack() {
        // Only delegates; nothing here checks where in the stack this screen sits.
        finishFragment();
    }

    /**
     * Returns the screen's own activity when it is a MainActivity. Otherwise, including before
     * setParentActivity, it returns the application-wide main activity, which can itself be null.
     */
    private MainActivity getHostActivity() {
        if (parentActivity instanceof MainActivity) {
            return (MainActivity) parentActivity;
        }
        return ApplicationLoader.mainActivity;
    }
}
