package ir.jallavan.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.reactivex.disposables.CompositeDisposable;

import ir.velsavan.iptv.ApplicationLoader;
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
    protected ActionBar actionBar;
    /** The account this screen works for, fixed when the screen is made. */
    protected int currentAccount = UserConfig.selectedAccount;
    /** Subscriptions that live as long as the screen; disposed in onFragmentDestroy. */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    /** True while the screen is not the shown one (before its first onResume and after onPause). */
    public boolean isPaused = true;
    /** The dialog that showDialog put up last, dismissed with the screen. */
    protected Dialog visibleDialog;

    private Activity parentActivity;
    private boolean finishing;

    public ActionBarHost() {
    }

    /** MainActivity calls this before onFragmentCreate; a screen never holds two activities. */
    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    /** The activity that shows this screen, or null before it is presented. */
    public Activity getParentActivity() {
        return parentActivity;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Builds the screen's view. This base gives an empty frame with an action bar; screens
     * override it and keep what they return in fragmentView.
     */
    public View createView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        actionBar = createActionBar(context);
        frame.addView(actionBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fragmentView = frame;
        return fragmentView;
    }

    /** The top bar for this screen; its back button finishes the screen. */
    protected ActionBar createActionBar(Context context) {
        ActionBar bar = new ActionBar(context);
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        return bar;
    }

    /** The view that createView built, or null before it ran. */
    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    /** Called before createView; a screen returning false is not shown. */
    public boolean onFragmentCreate() {
        return true;
    }

    /** Called when the screen leaves the stack for good: releases its work and its dialog. */
    public void onFragmentDestroy() {
        compositeDisposable.dispose();
        dismissCurrentDialog();
        isPaused = true;
    }

    /** Called each time the screen becomes the shown one. */
    public void onResume() {
        isPaused = false;
    }

    /** Called each time another screen covers this one, or the activity pauses. */
    public void onPause() {
        isPaused = true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Back was pressed while this screen was shown: true lets the host close it. */
    public boolean onBackPressed() {
        return true;
    }

    /** Opens a screen on top of this one, through the activity that shows this screen. */
    public boolean presentFragment(ActionBarHost fragment) {
        MainActivity host = getHostActivity();
        return host != null && host.presentFragment(fragment);
    }

    /** Closes this screen and shows the one under it. */
    public void finishFragment() {
        if (finishing) {
            return;
        }
        MainActivity host = getHostActivity();
        if (host != null) {
            finishing = true;
            host.removeFragment(this);
            finishing = false;
        }
    }

    /** Shows a dialog owned by this screen, closing the one shown before; null if there is no activity. */
    public Dialog showDialog(Dialog dialog) {
        if (dialog == null || parentActivity == null || parentActivity.isFinishing()) {
            return null;
        }
        dismissCurrentDialog();
        visibleDialog = dialog;
        dialog.setOnDismissListener(d -> {
            if (visibleDialog == d) {
                visibleDialog = null;
            }
            onDialogDismissed((Dialog) d);
        });
        dialog.show();
        return dialog;
    }

    /** Called after a dialog shown with showDialog goes away. */
    protected void onDialogDismissed(Dialog dialog) {
    }

    public void dismissCurrentDialog() {
        if (visibleDialog != null) {
            Dialog dialog = visibleDialog;
            visibleDialog = null;
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
                // The window may already be gone with its activity.
            }
        }
    }

    private MainActivity getHostActivity() {
        if (parentActivity instanceof MainActivity) {
            return (MainActivity) parentActivity;
        }
        return ApplicationLoader.mainActivity;
    }
}
