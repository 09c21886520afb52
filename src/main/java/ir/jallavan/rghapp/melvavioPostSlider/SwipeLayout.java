/*
 * Root layout of the composer that turns horizontal drags into tab switches and measures content
 * height. A down event below 48dp, outside selection mode, starts tracking, and a move past 0.3cm
 * that is more horizontal than vertical calls startSwipe. Gallery and photo pages follow the
 * finger and snap with an animation finished by SwipeEndListener; other switches only move the
 * bottom tab. Swipe state lives on the fragment and is shared with it.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.messenger.AndroidUtilities;

class SwipeLayout extends AddPostFragment.NestedScrollLayout {
    final AddPostFragment fragment;
    private boolean isFirstLayout = true;
    /**
     * While true, layout requests are dropped; measure clears it once the first layout has run.
     */
    private boolean layoutBlocked;

    SwipeLayout(AddPostFragment fragment, Context context) {
        // NestedScrollLayout is an inner class, so its constructor needs the enclosing fragment as
        // outer instance.
        fragment.super(context);
        this.fragment = fragment;
    }


    @Override
    public void requestLayout() {
        if (layoutBlocked) {
            return;
        }
        super.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims the gesture when a snap is still running, the tab indicator is animating, or
        // onTouchEvent reports a started swipe, and never during recording. Intercepted events
        // therefore also feed the swipe tracking.
        return (fragment.cancelSwipe()
                || fragment.bottomTab.isAnimatingIndicator()
                || onTouchEvent(ev))
                && fragment.captureLayout.getCaptureState()
                != AddPostCaptureLayout.CaptureState.RECORDING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res;
        // Ignores touches during a parent transition, or while an unfinished snap is still
        // running.
        if (fragment.getParentLayout() == null || fragment.getParentLayout().isTransitionAnimationInProgress() || (fragment.cancelSwipe())) {
            return false;
        }
        // Only a fresh down below the 48dp top band, outside selection mode, starts tracking.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && !fragment.isSwipeStarted
                && !fragment.isSwipeTracking
                && event.getY() >= AndroidUtilities.dp(48) && !fragment.galleryView.isSelectionMode()) {
            fragment.activePointerId = event.getPointerId(0);
            fragment.isSwipeTracking = true;
            fragment.touchStartX = (int) event.getX();
            fragment.touchStartY = (int) event.getY();

            if (fragment.velocityTracker != null) {
                fragment.velocityTracker.clear();
            } else {
                fragment.velocityTracker = VelocityTracker.obtain();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                && event.getPointerId(0) == fragment.activePointerId) {
            if (fragment.captureLayout.getCaptureState() == AddPostCaptureLayout.CaptureState.RECORDING) {
                return false;
            }
            if (fragment.velocityTracker != null) {
                fragment.velocityTracker.addMovement(event);
            }
            int touchX = (int) (event.getX() - fragment.touchStartX);
            int touchY = (int) event.getY();
            int dy = Math.abs(touchY - fragment.touchStartY);
            // Crossing back past the start point restarts the swipe the other way. With no page on
            // that side, both pages return to rest and tracking resumes.
            if (fragment.isSwipeStarted
                    && (fragment.isSwipeForward && touchX > 0 || !fragment.isSwipeForward && touchX < 0)) {
                if (!fragment.startSwipe(event, touchX < 0)) {
                    fragment.isSwipeTracking = true;
                    fragment.isSwipeStarted = false;
                    fragment.pages[0].setTranslationX(0);
                    fragment.pages[1].setTranslationX(
                            fragment.isSwipeForward ? fragment.pages[0].getMeasuredWidth() : -fragment.pages[0].getMeasuredWidth());
                    fragment.bottomTab.selectTabWithId(fragment.pages[1].tabId, 0.0f);
                }
            }
            if (fragment.isSwipeTracking && !fragment.isSwipeStarted) {
                // About 0.3cm of horizontal travel, more than the vertical travel, is needed
                // before a swipe starts.
                float touchSlop = AndroidUtilities.getPixelsInCM(0.3f, true);
                if (Math.abs(touchX) >= touchSlop && Math.abs(touchX) > dy) {
                    fragment.startSwipe(event, touchX < 0);
                }
            } else if (fragment.isSwipeStarted) {
                if (fragment.isPhotoVideoSwipe) {
                    // For example, forward on 1080px with touchX -300 puts pages[0] at -300 and
                    // pages[1] at 780, and progress becomes 300/1080, about 0.28.
                    fragment.pages[0].setTranslationX(touchX);
                    if (fragment.isSwipeForward) {
                        fragment.pages[1].setTranslationX(fragment.pages[0].getMeasuredWidth() + touchX);
                    } else {
                        fragment.pages[1].setTranslationX(touchX - fragment.pages[0].getMeasuredWidth());
                    }
                }
                fragment.swipeProgress = (float) Math.abs(touchX) / fragment.pages[0].getMeasuredWidth();
                fragment.bottomTab.selectTabWithId(fragment.pages[1].tabId, fragment.swipeProgress);
            }
        } else if (event.getPointerId(0) == fragment.activePointerId
                && (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == 6)) {
            float velX = 0.0f;
            float velY = 0.0F;
            if (fragment.velocityTracker == null) {
                fragment.velocityTracker = VelocityTracker.obtain();
            }
            fragment.velocityTracker.computeCurrentVelocity(1000);
            if (event.getAction() != MotionEvent.ACTION_CANCEL && fragment.velocityTracker != null) {
                velX = fragment.velocityTracker.getXVelocity();
                velY = fragment.velocityTracker.getYVelocity();
                if (!fragment.isSwipeStarted) {
                    // A horizontal fling of at least 1000 px/s starts a swipe even below the slop.
                    if (Math.abs(velX) >= 1000 && Math.abs(velX) > Math.abs(velY)) {
                        fragment.startSwipe(event, velX < 0.0f);
                    }
                }
            }
            if (fragment.isSwipeStarted) {
                if (fragment.isPhotoVideoSwipe) {
                    float x = fragment.pages[0].getX();
                    // For example, on 1080px a page at -300, under the 360 third, with 500 px/s is
                    // cancelled; at 2000 px/s horizontal it goes ahead.
                    fragment.isSwipeCancelled = Math.abs(x) < fragment.pages[0].getMeasuredWidth() / 3.0f && (Math.abs(velX) < 1000 || Math.abs(velX) < Math.abs(velY));
                    fragment.swipeAnimator = new AnimatorSet();
                    float distToMove;
                    if (fragment.isSwipeCancelled) {
                        distToMove = Math.abs(x);
                        if (fragment.isSwipeForward) {
                            fragment.swipeAnimator.playTogether(ObjectAnimator.ofFloat(fragment.pages[0], View.TRANSLATION_X, 0.0f), ObjectAnimator.ofFloat(fragment.pages[1], View.TRANSLATION_X, fragment.pages[1].getMeasuredWidth()));
                        } else {
                            fragment.swipeAnimator.playTogether(ObjectAnimator.ofFloat(fragment.pages[0], View.TRANSLATION_X, 0.0f), ObjectAnimator.ofFloat(fragment.pages[1], View.TRANSLATION_X, -fragment.pages[1].getMeasuredWidth()));
                        }
                    } else {
                        distToMove = fragment.pages[0].getMeasuredWidth() - Math.abs(x);
                        if (fragment.isSwipeForward) {
                            fragment.swipeAnimator.playTogether(ObjectAnimator.ofFloat(fragment.pages[0], View.TRANSLATION_X, -fragment.pages[0].getMeasuredWidth()), ObjectAnimator.ofFloat(fragment.pages[1], View.TRANSLATION_X, 0));
                        } else {
                            fragment.swipeAnimator.playTogether(ObjectAnimator.ofFloat(fragment.pages[0], View.TRANSLATION_X, fragment.pages[0].getMeasuredWidth()), ObjectAnimator.ofFloat(fragment.pages[1], View.TRANSLATION_X, 0));
                        }
                    }
                    fragment.swipeAnimator.setInterpolator(AddPostFragment.QUINT_INTERPOLATOR);
                    int measuredWidth = getMeasuredWidth();
                    int halfScreenWidth = measuredWidth / 2;
                    float distansePercentage = (distToMove * 1.0f) / measuredWidth;
                    float distanceInfluenceForSnapDuration = AndroidUtilities.distanceInfluence(
                            Math.min(1.0f, distansePercentage));
                    int duration;
                    final float distance = halfScreenWidth + halfScreenWidth * distanceInfluenceForSnapDuration;
                    float absVelX = Math.abs(velX);
                    // With a fling the duration follows its speed, otherwise the distance left
                    if (absVelX > 0.0f) {
                        duration = 4 * Math.round(1000 * Math.abs(distance / absVelX));
                    } else {
                        // For example, 780 of 1080px left with no velocity gives (0.722 + 1) *
                        // 100, about 172ms.
                        duration = (int) ((distToMove / getMeasuredWidth() + 1.0f) * 100);
                    }
                    // The duration is held between 150 and 600ms.
                    int newDuration = Math.max(150, Math.min(duration, 600));
                    fragment.swipeAnimator.setDuration(newDuration);
                    fragment.swipeAnimator.addListener(new SwipeEndListener(this));
                    fragment.swipeAnimator.start();
                    fragment.isSwiping = true;
                } else {
                    // Without sliding pages, a 1000 px/s fling or 0.3 progress completes the tab
                    // change; otherwise the tab scroll is cancelled from its current progress.
                    boolean moveTab =
                            Math.abs(velX) > 1000 || fragment.swipeProgress >= 0.3;
                    if (!moveTab) {
                        fragment.bottomTab.cancelTabScroll(fragment.pages[1].tabId, fragment.swipeProgress);
                    } else {
                        fragment.bottomTab.scrollToTab(fragment.pages[1].tabId);
                        fragment.animateToTab(fragment.pages[1].tabId);
                    }
                    fragment.swipeProgress = 0.0f;
                    fragment.isSwiping = false;
                    fragment.isSwipeTracking = false;
                    fragment.isSwipeStarted = false;
                    fragment.isPhotoVideoSwipe = false;
                    fragment.actionBar.setEnabled(true);
                    fragment.bottomTab.setEnabled(true);
                }
                fragment.swipeProgress = 0.0f;
                fragment.isSwipeStarted = false;
            } else {
                // A gesture that never became a swipe just clears tracking and re-enables the bar
                // and tab.
                fragment.swipeProgress = 0.0f;
                fragment.isSwipeTracking = false;
                fragment.isPhotoVideoSwipe = false;
                fragment.actionBar.setEnabled(true);
                fragment.bottomTab.setEnabled(true);
            }
            if (fragment.velocityTracker != null) {
                fragment.velocityTracker.recycle();
                fragment.velocityTracker = null;
            }
        }
        // Returning whether a swipe started lets intercept claim only real swipes.
        res = fragment.isSwipeStarted;

        return res;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        isFirstLayout = false;
        // Gallery visible height depends on positions fixed by this layout.
        fragment.updateListHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Writing the margin field without setLayoutParams triggers no new layout pass; the
        // following super.onMeasure reads it.
        int actionBarheight = AndroidUtilities.dp(48)
                + (fragment.actionBar.getOccupyStatusBar()
                ? AndroidUtilities.statusBarHeight : 0);
        if (fragment.recyclerView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.recyclerView.getLayoutParams();
            if (layoutParams.topMargin != actionBarheight) {
                layoutParams.topMargin = actionBarheight;
            }
        }
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = size - getPaddingTop();
        // The gallery gets the full width and the height below the top padding.
        if (fragment.galleryView != null) {
            fragment.galleryView.setContainerSize(
                    width,
                    height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Content height is recomputed only when the size changed, or after calculateLayout
        // cleared lastWidth. Gallery rows count as the list height. Other rows are measured
        // through fresh holders with unbounded height, which moves headerView out of its current
        // parent. For example, 1080 + 1700 gives 2780.
        if (fragment.lastWidth != getMeasuredWidth() || fragment.lastHeight != getMeasuredHeight()) {
            fragment.contentHeight = 0;
            int itemCount = fragment.adapter.getItemCount();
            fragment.lastWidth = getMeasuredWidth();
            fragment.lastHeight = getMeasuredHeight();

            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                    MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(fragment.recyclerView.getMeasuredHeight(),
                    MeasureSpec.UNSPECIFIED);


            for (int i = 0; i < itemCount; i++) {
                final int type = fragment.adapter.getItemViewType(i);
                if (type == AddPostFragment.GALLERY) {
                    fragment.contentHeight += fragment.recyclerView.getMeasuredHeight();
                    continue;
                } else {
                    RecyclerView.ViewHolder holder = fragment.adapter.createViewHolder(null, type);
                    fragment.adapter.onBindViewHolder(holder, i);
                    holder.itemView.measure(widthSpec, heightSpec);
                    fragment.contentHeight += holder.itemView.getMeasuredHeight();
                }
            }
        }

        // Layout requests are allowed again once the first layout has run.
        if (!isFirstLayout) {
            layoutBlocked = false;
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
