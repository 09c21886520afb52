package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth scroller that seeks the target with long linear steps and then decelerates so the target
 * view ends up vertically centered.
 */
public class CenterSmoothScroller extends RecyclerView.SmoothScroller {
    private final float millisPerPixel;

    public CenterSmoothScroller(Context context) {
        // The speed scales with screen density; 25 ms per inch of pixels, e.g. at 480 dpi about
        // 0.052 ms per pixel.
        millisPerPixel = 25f / context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * LinearInterpolator used while seeking the target view.
     */
    protected final LinearInterpolator linearInterpolator = new LinearInterpolator();

    /**
     * DecelerateInterpolator for computing scrolling in onTargetFound for smooth stopping motion.
     */
    protected final DecelerateInterpolator decelerateInterpolator
            = new DecelerateInterpolator(1.5f);

    /**
     * Temporary variable to keep track of the remaining dx/dy when scrolling in seekStep.
     */
    protected int remainingDx = 0, remainingDy = 0;

    /**
     * Asks the layout manager for the scroll direction towards the given adapter position.
     *
     * @param targetPosition The adapter position of the target item.
     * @return The scroll vector, or null if the layout manager cannot provide one.
     */
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof ScrollVectorProvider) {
            return ((ScrollVectorProvider) layoutManager).computeScrollVectorForPosition(targetPosition);
        }
        return null;
    }

    /**
     * Counts down the remaining distance and starts a new scroll step once it is used up.
     */
    @Override
    protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, Action action) {
        // No children means nothing to measure against, so seeking is abandoned.
        if (getChildCount() == 0) {
            stop();
            return;
        }
        if (remainingDx != 0)
            remainingDx = calculateRemaining(remainingDx, dx);
        if (remainingDy != 0)
            remainingDy = calculateRemaining(remainingDy, dy);
        if (remainingDx == 0 && remainingDy == 0) {
            startScrollAction(action);
        }
    }

    @Override
    protected void onStop() {
        remainingDy = remainingDx = 0;
    }

    /**
     * Scrolls the found target view to the center, taking at least 400 ms.
     */
    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        final int dyToCenter = calculateDyToCenter(targetView);
        final int time = calculateTimeForDeceleration(dyToCenter);
        if (time > 0) {
            // Negated because positive dyToCenter means the view must move down, which is a scroll
            // upward. Short scrolls are stretched to 400 ms.
            action.update(0, -dyToCenter, Math.max(400, time), decelerateInterpolator);
        }
    }

    /**
     * Calculates the vertical distance needed to center the view in the layoutManager.
     *
     * @param view The view to scroll to CENTER
     * @return The distance to scroll, or 0 if no scroll is needed
     */
    public int calculateDyToCenter(View view) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || !layoutManager.canScrollVertically()) {
            return 0;
        }
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                view.getLayoutParams();
        final int top = layoutManager.getDecoratedTop(view) - params.topMargin;
        final int bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
        final int start = layoutManager.getPaddingTop();
        final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();
        final int height = bottom - top;
        // Offset of the view's top from its centered top. Example: space 0..1000, view 200 high at
        // top 100 gives 400 - 100 = 300.
        final int dyToCenter = ((end - start - height) / 2) - top;
        if (dyToCenter > 0)
            return dyToCenter;
        // Otherwise compare the bottom with the centered bottom; a negative value moves the view
        // up. If neither applies it is already centered or past center downward, and 0 is
        // returned.
        final int dyBottom = (height + (end - start - height) / 2) - bottom;
        if (dyBottom < 0)
            return dyBottom;
        return 0;
    }

    /**
     * Calculates the time for a decelerating scroll over the given distance.
     *
     * @param dx Distance to scroll
     * @return The time for deceleration for the given distance.
     */
    protected int calculateTimeForDeceleration(int dx) {
        // Stretches the linear scroll time for a decelerating motion.
        return (int) Math.ceil(calculateTimeForDistance(dx) / .3356);
    }

    /**
     * Calculates the time it should take to scroll <code>distance</code> pixels.
     *
     * @param distance Distance to scroll in pixels
     * @return Time for scrolling <code>distance</code> pixels.
     */
    protected int calculateTimeForDistance(int distance) {
        return (int) Math.ceil(Math.abs(distance) * millisPerPixel);
    }

    /**
     * Scrolls a long way towards the target position, or jumps to it if no direction is known.
     */
    protected void startScrollAction(Action action) {
        PointF vector = computeScrollVectorForPosition(getTargetPosition());
        // A zero or unknown direction cannot be scrolled along, so the list jumps to the position
        // and the scroller stops.
        if (vector == null || (vector.x == 0 && vector.y == 0)) {
            action.jumpTo(getTargetPosition());
            stop();
            return;
        }
        normalize(vector);
        // A remaining distance of 10000 px along the unit vector. The action is given 1.2 times
        // that, so the scroll keeps going while onSeekTargetStep counts the real distance down.
        final int defaultDistance = 10000;
        remainingDx = (int) (vector.x * defaultDistance);
        remainingDy = (int) (vector.y * defaultDistance);
        final int distanceTime = calculateTimeForDistance(defaultDistance);
        action.update((int) (remainingDx * 1.2f), (int) (remainingDy * 1.2f), (int) (distanceTime * 1.2f), linearInterpolator);
    }

    private int calculateRemaining(int remaining, int dx) {
        int left = remaining - dx;
        // reached or passed zero, so nothing remains.
        if (remaining * left <= 0) {
            return 0;
        }
        return left;
    }

    @Override
    protected void onStart() {

    }
}
