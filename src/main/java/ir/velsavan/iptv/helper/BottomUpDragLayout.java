/*
 * Lets the user drag the first child of this frame downward. onInterceptTouchEvent takes the
 * gesture from the child once a downward move passes the touch slop. onTouchEvent then moves the
 * child with the finger, and on release either animates it off and hides the layout or springs it
 * back. Both handlers share startY and dragging, and open() is the way back after a dismiss.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A panel that rises from the bottom: its content can be dragged down, and is closed (hidden)
 * when let go past a third of its height, or springs back otherwise. Inflated from XML as the
 * root of bottom_up_drag_layout.
 */
public class BottomUpDragLayout extends FrameLayout {

    /** Told when a drag closed the panel. */
    public interface OnDismissListener {
        void onDismiss(BottomUpDragLayout layout);
    }

    /**
     * Scaled system distance, in pixels, that a finger must move before a move counts as a drag.
     */
    private final int touchSlop;
    private float startY;
    private boolean dragging;
    private OnDismissListener onDismissListener;

    public BottomUpDragLayout(Context context) {
        this(context, null);
    }

    public BottomUpDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /** Brings the content back up (after it was closed by a drag). */
    public void open() {
        View content = getContent();
        if (content != null) {
            content.animate().translationY(0).setDuration(200).start();
        }
        setVisibility(VISIBLE);
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward moves start a drag; taps and upward moves stay with the child.
                // Resetting startY here makes the content start at zero offset instead of jumping
                // by the slop.
                if (!dragging && ev.getY() - startY > touchSlop) {
                    dragging = true;
                    startY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once this returns true, the child gets a cancel and the rest of the gesture comes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                // Claiming the down lets the layout receive the following moves when no child
                // consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so the content can move down but never above its resting place.
                content.setTranslationY(Math.max(0, event.getY() - startY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example: content 600 px high closes when let go more than 200 px down.
                if (content.getTranslationY() > content.getHeight() / 3f) {
                    content.animate().translationY(content.getHeight()).setDuration(200)
                            .withEndAction(() -> {
                                // The layout is hidden only after the slide ends, and the listener
                                // is told after that.
                                setVisibility(GONE);
                                if (onDismissListener != null) {
                                    onDismissListener.onDismiss(this);
                                }
                            }).start();
                } else {
                    content.animate().translationY(0).setDuration(200).start();
                }
                return true;
            default:
                return false;
        }
    }
}
