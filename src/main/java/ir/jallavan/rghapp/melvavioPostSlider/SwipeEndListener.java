/*
 * Runs when a gallery-and-photo snap animation ends or is cancelled. A cancelled swipe only hides
 * the incoming page; a finished one swaps the page slots, hides the old page, selects the new tab
 * fully and updates the top bar. Either way the swipe flags are cleared and the action bar and
 * bottom tab are re-enabled.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SwipeEndListener extends AnimatorListenerAdapter {
    final SwipeLayout layout;

    SwipeEndListener(SwipeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layout.fragment.swipeAnimator = null;
        if (layout.fragment.isSwipeCancelled) {
            layout.fragment.pages[1].setVisibility(View.GONE);
        } else {
            // Slot 0 must hold the shown page for later swipes and onPageScrolled.
            AddPostFragment.TabPageView p = layout.fragment.pages[0];
            layout.fragment.pages[0] = layout.fragment.pages[1];
            layout.fragment.pages[1] = p;
            layout.fragment.pages[1].setVisibility(View.GONE);
            layout.fragment.bottomTab.selectTabWithId(layout.fragment.pages[0].tabId, 1f);
            layout.fragment.animateToTab(layout.fragment.pages[0].tabId);
        }
        layout.fragment.isSwiping = false;
        layout.fragment.isSwipeTracking = false;
        layout.fragment.isSwipeStarted = false;
        layout.fragment.isPhotoVideoSwipe = false;
        layout.fragment.actionBar.setEnabled(true);
        layout.fragment.bottomTab.setEnabled(true);
    }
}
