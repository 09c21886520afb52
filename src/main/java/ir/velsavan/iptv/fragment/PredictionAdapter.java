/*
 * Puts off the reload until the next onResume after a screen opened from this one sets
 * needsRefresh.
 */
package ir.velsavan.iptv.fragment;

import ir.jallavan.ui.ActionBar.ActionBarHost;

/**
 * The base of a screen that shows the user's predictions and club points. Inviting a friend earns
 * points, so the invite screen flags the prediction screen it was opened from (needsRefresh), and
 * that screen reloads when it is shown again.
 */
public abstract class PredictionAdapter extends ActionBarHost {

    /** Set by a screen opened from this one when the shown points may have changed. */
    public boolean needsRefresh;

    /** Loads the predictions and points again. */
    protected abstract void reload();

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before reload runs, so setting it several times before the
            // screen returns still causes only one reload.
            needsRefresh = false;
            reload();
        }
    }
}
