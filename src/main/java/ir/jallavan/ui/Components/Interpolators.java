/*
 * Holds shared, stateless interpolator instances that callers pass to their animators; the private
 * constructor keeps the class from being instantiated.
 */
package ir.jallavan.ui.Components;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The timing curves the screens' own animations share (page swipes, tab changes).
 */
public final class Interpolators {

    /** Starts fast and eases into the end: the cubic curve (0, 0, 0.58, 1). */
    public static final Interpolator EASE_OUT = new PathInterpolator(0f, 0f, 0.58f, 1f);
    /** Slows down towards the end. */
    public static final Interpolator DECELERATE = new DecelerateInterpolator();
    /** The curve of a list's smooth scroll: quintic ease-out, as RecyclerView's own scrolling uses. */
    public static final Interpolator SMOOTH_SCROLL = t -> {
        // Shifts t from 0..1 to -1..0, so the fifth power rises fast and flattens at 1; for
        // example, t = 0.5 gives 1 - 0.03125 = 0.96875.
        t -= 1f;
        return t * t * t * t * t + 1f;
    };

    private Interpolators() {
    }
}
