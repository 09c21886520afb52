/*
 * Measures, on every layout pass, how much of the root view's height lies below the window's
 * visible display frame, and reports it to one delegate. onLayout calls notifyHeightChanged, which
 * stores the measured height in keyboardHeight and posts the delegate call to run after the
 * current pass. The posted callback reads keyboardHeight when it runs, so it reports the latest
 * measurement, while the orientation flag is the one captured at posting time. Nothing is measured
 * while no delegate is set.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen root that tells its delegate how tall the soft keyboard is each time it lays out, so
 * a screen can move an input bar above the keyboard.
 */
public class SizeNotifierFrameLayout extends FrameLayout {

    /** Told the keyboard height (0 when hidden) and whether the layout is wider than tall. */
    public interface SizeNotifierFrameLayoutDelegate {
        void onSizeChanged(int keyboardHeight, boolean isWidthGreater);
    }

    /**
     * One Rect is reused for every measurement, so a layout pass allocates no Rect.
     */
    private final Rect visibleRect = new Rect();
    private SizeNotifierFrameLayoutDelegate delegate;
    /**
     * Written only when a delegate is set, so getKeyboardHeight keeps its old value while there is
     * none.
     */
    private int keyboardHeight;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }

    public void setDelegate(SizeNotifierFrameLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    /** The keyboard height measured at the last layout. */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /** The part of the window's height covered by the keyboard, from the visible display frame. */
    private int measureKeyboardHeight() {
        View rootView = getRootView();
        getWindowVisibleDisplayFrame(visibleRect);
        // An empty frame cannot be measured, so it is reported as no keyboard.
        if (visibleRect.height() == 0) {
            return 0;
        }
        // Example: a root 2000 px tall with a visible bottom at 1200 gives 800; at density 2.5 the
        // threshold is 200, so 800 is kept, while a 130 px difference gives 0.
        int height = rootView.getHeight() - visibleRect.bottom;
        // Below this the difference is the navigation bar, not a keyboard.
        return height > getResources().getDisplayMetrics().density * 80 ? height : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        notifyHeightChanged();
    }

    /** Measures the keyboard and tells the delegate, after this pass of layout. */
    public void notifyHeightChanged() {
        // Without a delegate there is nobody to tell, so the measurement is skipped.
        if (delegate == null) {
            return;
        }
        keyboardHeight = measureKeyboardHeight();
        final boolean isWidthGreater = getWidth() > getHeight();
        // Posting moves the delegate call out of the current layout pass, so any layout changes
        // the delegate makes start a new pass.
        post(new Runnable() {
            @Override
            public void run() {
                // The delegate is checked again because it can be cleared between posting and
                // running.
                if (delegate != null) {
                    delegate.onSizeChanged(keyboardHeight, isWidthGreater);
                }
            }
        });
    }
}
