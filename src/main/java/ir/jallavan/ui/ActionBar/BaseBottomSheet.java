/*
 * A full-window translucent dialog whose container frame shows a black dim and holds the panel
 * pinned to its bottom. onStart posts the opening slide so the panel is measured first. dismiss
 * runs the reverse slide and posts dismissInternal, which removes the window.
 * currentSheetAnimation and the dismissed flag are the shared state that keeps opening, closing
 * and dragging from overlapping. Touches the panel's children leave unused reach
 * handleContainerTouch, which either drags the panel or lets the dim's click close the sheet.
 */
package ir.jallavan.ui.ActionBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * A dialog that slides a panel (containerView) up from the bottom of the screen over a dimmed
 * background. Tapping the dim, pressing back or (where allowed) dragging the panel down closes
 * it with the reverse slide. Subclasses build containerView in their constructor and may take
 * over the opening animation with onCustomOpenAnimation.
 */
public class BaseBottomSheet extends Dialog {

    /** Told when the opening slide has finished. */
    public interface SheetDelegate {
        void onOpenAnimationEnd();
    }

    /** The full-window frame that holds the dim background and the panel. */
    protected FrameLayout container;
    /** The panel; a subclass may assign its own before the sheet is shown. */
    protected ViewGroup containerView;
    /** The dim behind the panel; its alpha runs 0..51 with the slide. */
    protected ColorDrawable backDrawable = new ColorDrawable(Color.BLACK);
    /** The panel background: rounded top corners in the dialog colour. */
    protected Drawable shadowDrawable;
    protected int backgroundPaddingTop;
    protected int backgroundPaddingLeft;
    /**
     * When true, the container is drawn into a hardware layer for the length of the opening slide.
     */
    protected boolean useHardwareLayer = true;
    /** The slide that runs now, or null; listeners compare against it to ignore stale ends. */
    protected AnimatorSet currentSheetAnimation;
    protected SheetDelegate delegate;

    private final boolean focusable;
    private boolean dismissed;
    /**
     * True when onCreate made the default panel. That panel wraps its content, while a panel
     * supplied by a subclass fills the height.
     */
    private boolean ownContainerView;
    /**
     * -1 means no drag is in progress; otherwise it holds the y at which the finger went down.
     */
    private float dragStartY = -1;
    /**
     * Whether the current gesture began on the panel rather than on the dim.
     */
    private boolean panelGesture;

    public BaseBottomSheet(Context context, boolean needFocus) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        focusable = needFocus;
        backDrawable.setAlpha(0);
        GradientDrawable panel = new GradientDrawable();
        float radius = AndroidUtilities.dp(12);
        // Radii go in corner pairs from top-left clockwise, so only the two top corners are
        // rounded.
        panel.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        panel.setColor(Color.WHITE);
        shadowDrawable = panel;
        container = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Reached only by touches that no child consumed. Returning true here skips super,
                // so such a touch never counts as a click on the dim.
                return handleContainerTouch(event) || super.onTouchEvent(event);
            }
        };
        container.setBackground(backDrawable);
    }

    public void setDelegate(SheetDelegate sheetDelegate) {
        delegate = sheetDelegate;
    }

    /** Colours the panel background (used when the panel is the default one). */
    public void setBackgroundColor(int color) {
        if (shadowDrawable instanceof GradientDrawable) {
            ((GradientDrawable) shadowDrawable).setColor(color);
        } else if (shadowDrawable != null) {
            shadowDrawable.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY));
        }
        if (containerView != null && ownContainerView) {
            containerView.invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The platform dim is cleared because backDrawable does the dimming and animates with
            // the slide.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (!focusable) {
                // A sheet that does not need focus keeps its layout when the keyboard opens.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
        if (containerView == null) {
            containerView = new FrameLayout(getContext());
            containerView.setBackground(shadowDrawable);
            ownContainerView = true;
        }
        // A view can have only one parent, so a panel still attached elsewhere is detached before
        // it is added to the container.
        if (containerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
        container.addView(containerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ownContainerView ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
        // Only touches on the dim become clicks (see handleContainerTouch), so tapping outside the
        // panel closes the sheet.
        container.setOnClickListener(v -> dismiss());
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting the flag lets a sheet be shown again after an earlier dismissInternal.
        dismissed = false;
        // Posted so the panel has been laid out; before layout getMeasuredHeight would be 0 and
        // the panel would not start off-screen.
        container.post(this::startOpenAnimation);
    }

    private void startOpenAnimation() {
        // A dismiss that arrives before the posted run leaves the sheet closed and skips the
        // slide.
        if (dismissed) {
            return;
        }
        // When a subclass returns true, nothing below runs, and the subclass owns the animation
        // and the delegate call.
        if (onCustomOpenAnimation()) {
            return;
        }
        if (useHardwareLayer) {
            container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Shifting the panel down by its own height places it just below the screen; for example,
        // a 900 px panel starts 900 px down and slides to 0.
        containerView.setTranslationY(containerView.getMeasuredHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(containerView, "translationY", 0),
                ObjectAnimator.ofInt(backDrawable, "alpha", 51));
        animatorSet.setDuration(250);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The identity check ignores the end of a slide that is no longer current.
                if (currentSheetAnimation != null && currentSheetAnimation.equals(animation)) {
                    currentSheetAnimation = null;
                    if (delegate != null) {
                        delegate.onOpenAnimationEnd();
                    }
                    if (useHardwareLayer) {
                        container.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // dismiss cancels the opening slide. This callback clears the field first, so the
                // onAnimationEnd that follows sees null and the delegate is not told.
                if (currentSheetAnimation != null && currentSheetAnimation.equals(animation)) {
                    currentSheetAnimation = null;
                }
            }
        });
        currentSheetAnimation = animatorSet;
        animatorSet.start();
    }

    /** A subclass that runs its own opening animation returns true. */
    protected boolean onCustomOpenAnimation() {
        return false;
    }

    /** Whether dragging the panel down may close the sheet. */
    protected boolean canDismissWithSwipe() {
        return true;
    }

    /** True once dismiss has started, even while the closing slide still runs. */
    public boolean isDismissed() {
        return dismissed;
    }

    /** Starts the closing slide; the dialog itself goes in dismissInternal when it ends. */
    @Override
    public void dismiss() {
        if (dismissed) {
            return;
        }
        // Set first, so back presses, dim taps and drags that arrive during the closing slide do
        // nothing.
        dismissed = true;
        if (currentSheetAnimation != null) {
            currentSheetAnimation.cancel();
            currentSheetAnimation = null;
        }
        // A sheet that was never shown or has no panel is removed at once, without animating.
        if (containerView == null || !isShowing()) {
            dismissInternal();
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // The panel slides 10dp past its own height so that none of it stays visible. The slide
        // starts from its current offset, which may be part of a drag.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(containerView, "translationY", containerView.getMeasuredHeight() + AndroidUtilities.dp(10)),
                ObjectAnimator.ofInt(backDrawable, "alpha", 0));
        animatorSet.setDuration(180);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Cancelling an animator fires both cancel and end, so this flag makes finish run only
            // once.
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                finish();
            }

            private void finish() {
                if (done) {
                    return;
                }
                done = true;
                // Clears the field only if no newer slide has replaced this one.
                if (currentSheetAnimation == animation()) {
                    currentSheetAnimation = null;
                }
                // Posted so the window is removed after the animator has finished its callbacks.
                container.post(BaseBottomSheet.this::dismissInternal);
            }

            private AnimatorSet animation() {
                return animatorSet;
            }
        });
        currentSheetAnimation = animatorSet;
        animatorSet.start();
    }

    /** Removes the dialog at once, without animation. */
    public void dismissInternal() {
        // Sets the flag as well, so a direct call here also stops later dismiss calls and a
        // pending opening slide.
        dismissed = true;
        try {
            super.dismiss();
        } catch (Exception ignore) {
            // The window may be gone with its activity.
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the animated dismiss instead of closing the window directly.
        dismiss();
    }

    /**
     * Touches that no view of the panel took: on the panel they never dismiss, and where swiping
     * is allowed they drag it; on the dim they fall through to the dismissing click.
     */
    private boolean handleContainerTouch(MotionEvent event) {
        if (dismissed || containerView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The panel's visible top is its layout top plus its offset. For example, with top
                // 1200 and translation 300, only touches at y 1500 or lower on screen start a
                // panel gesture.
                panelGesture = event.getY() >= containerView.getTop() + containerView.getTranslationY();
                if (!panelGesture) {
                    return false;
                }
                // Claiming the down event makes the rest of the gesture come here. When swiping is
                // not allowed, the panel still swallows the gesture but does not move.
                dragStartY = canDismissWithSwipe() ? event.getY() : -1;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panelGesture) {
                    return false;
                }
                if (dragStartY >= 0) {
                    // The max with 0 stops the panel from being dragged above its resting place.
                    containerView.setTranslationY(Math.max(0, event.getY() - dragStartY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!panelGesture) {
                    return false;
                }
                panelGesture = false;
                if (dragStartY >= 0) {
                    dragStartY = -1;
                    // Dragging more than a third of the height closes the sheet; for a 900 px
                    // panel that means more than 300 px, and less springs back over 150 ms.
                    if (containerView.getTranslationY() > containerView.getMeasuredHeight() / 3f) {
                        dismiss();
                    } else {
                        containerView.animate().translationY(0).setDuration(150).start();
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
