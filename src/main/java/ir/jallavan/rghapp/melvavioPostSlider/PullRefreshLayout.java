/*
 * Adds a spinner at the top of the layout and a touch listener on the first target list. A
 * downward drag that starts when that list is already at its top is taken from the list, moves
 * every target down by half the finger's travel, and fades in and turns the spinner. Letting go at
 * or past the threshold holds the lists at the threshold and calls onRefresh; otherwise they slide
 * back. While the refresh lasts, pulling is ignored until setRefreshing(false, ...) moves the
 * lists back.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.fragment.melvavio.RecyclerListView;

/**
 * Pull to refresh for the photo-network lists. The layout lies behind its list(s): a downward
 * drag at the top of a list moves the list down and uncovers a spinner; letting go past the
 * threshold starts a refresh, which lasts until the screen calls setRefreshing(false, ...).
 */
public class PullRefreshLayout extends FrameLayout {

    /**
     * Told when a refresh starts and when the pull takes or gives back the list's scrolling. The
     * second method has two names in the screens; both are called.
     */
    public abstract static class RefreshListener {
        public abstract void onRefresh();

        public void onScrollEnabledChanged(boolean enable) {
        }

        public void onPullStateChanged(boolean enable) {
        }
    }

    /**
     * Half the finger's travel becomes list movement: a 100px drag moves the lists 50px.
     */
    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar progressBar;
    private final int touchSlop;
    /**
     * A refresh starts only if the lists were pulled at least 64dp, and they can never be pulled
     * more than 120dp.
     */
    private final int refreshOffset;
    private final int maxOffset;
    private RecyclerListView[] targets = new RecyclerListView[0];
    private RefreshListener refreshListener;
    private boolean refreshing;
    private float offset;
    private ValueAnimator offsetAnimator;

    public PullRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshOffset = AndroidUtilities.dp(64);
        maxOffset = AndroidUtilities.dp(120);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The spinner starts fully transparent, so it is invisible until a pull uncovers it.
        progressBar.setAlpha(0f);
        int size = AndroidUtilities.dp(32);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = AndroidUtilities.dp(16);
        addView(progressBar, params);
    }

    /** The list the pull acts on. */
    public void setRecyclerView(RecyclerListView listView) {
        setTargetViews(listView);
    }

    public void setTargetView(RecyclerListView listView) {
        setTargetViews(listView);
    }

    /** Lists that move together; the pull starts only when the first one is at its top. */
    public void setTargetViews(RecyclerListView... listViews) {
        targets = listViews;
        // Only the first list gets the touch listener; the others just follow setOffset. Each call
        // adds another listener to the list it is given.
        if (listViews.length > 0 && listViews[0] != null) {
            listViews[0].addOnItemTouchListener(new PullTouchListener());
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or ends the refresh state; ending it moves the list(s) back up. */
    public void setRefreshing(boolean refreshing, boolean animated) {
        this.refreshing = refreshing;
        // Refreshing holds the lists at the threshold offset; ending the refresh returns them to
        // 0.
        float target = refreshing ? refreshOffset : 0;
        if (animated) {
            animateOffset(target);
        } else {
            setOffset(target);
        }
    }

    private void animateOffset(float target) {
        // A running animation is cancelled first, so two animators never write the offset at once;
        // the new one starts from wherever the offset is now.
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofFloat(offset, target);
        offsetAnimator.setDuration(200);
        offsetAnimator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue()));
        offsetAnimator.start();
    }

    private void setOffset(float value) {
        offset = value;
        for (RecyclerListView target : targets) {
            if (target != null) {
                target.setTranslationY(value);
            }
        }
        // The spinner's opacity grows with the pull and is capped at 1: at 32dp of a 64dp
        // threshold it is half visible.
        progressBar.setAlpha(Math.min(1f, value / refreshOffset));
        // The spinner turns 2 degrees per pixel of offset, so it spins while the finger moves.
        progressBar.setRotation(value * 2);
    }

    private void notifyScrollEnabled(boolean enabled) {
        if (refreshListener != null) {
            refreshListener.onScrollEnabledChanged(enabled);
            // Both callbacks get the same value, so a listener may override either one.
            refreshListener.onPullStateChanged(enabled);
        }
    }

    /** Takes the gesture from the list when it starts as a downward drag at the list's top. */
    private class PullTouchListener implements RecyclerView.OnItemTouchListener {
        private float startY;
        private boolean pulling;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // While disabled or refreshing, gestures always stay with the list.
            if (!isEnabled() || refreshing) {
                return false;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = e.getY();
                    pulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A pull needs a downward move of more than the touch slop while the list
                    // cannot scroll any further up. startY is reset to this point so the offset
                    // grows from 0 and does not jump by the slop.
                    if (!pulling && e.getY() - startY > touchSlop && !rv.canScrollVertically(-1)) {
                        pulling = true;
                        startY = e.getY();
                        notifyScrollEnabled(false);
                    }
                    break;
                default:
                    break;
            }
            // Returning true hands the rest of the gesture to onTouchEvent and takes it away from
            // the list.
            return pulling;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // The offset is clamped to 0..maxOffset: moving the finger above the start
                    // gives 0, and, at density 3, a drag past 720px stays at 360px (120dp).
                    setOffset(Math.max(0, Math.min(maxOffset, (e.getY() - startY) * DRAG_RATE)));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pulling = false;
                    notifyScrollEnabled(true);
                    // Only a release at or past the threshold refreshes; a cancelled gesture
                    // always slides back, however far it was pulled.
                    if (offset >= refreshOffset && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        setRefreshing(true, true);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        setRefreshing(false, true);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
