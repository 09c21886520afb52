/*
 * Every factory passes its sizes through getSize and its margins through AndroidUtilities.dp, then
 * returns FrameLayout or LinearLayout params. Most names are aliases: the seven-argument
 * createFrame and createLinear do the work, and the With, Gravity, Margins and NoMargins forms
 * forward to them. createLayout is the one form that takes its sizes as raw pixels.
 */
package ir.jallavan.ui.Components;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * Builds layout params for views made in code: sizes and margins are given in dp, while
 * MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged.
 */
public class LayoutHelper {

    /**
     * Equal to the platform's ViewGroup.LayoutParams.MATCH_PARENT, so callers can pass it as a
     * size and getSize keeps it as it is.
     */
    public static final int MATCH_PARENT = -1;
    /**
     * Equal to the platform's ViewGroup.LayoutParams.WRAP_CONTENT, and kept unscaled for the same
     * reason.
     */
    public static final int WRAP_CONTENT = -2;

    private static int getSize(float size) {
        // Any negative size passes through as a platform constant, while zero and positive sizes
        // are converted from dp; so -1 stays -1, and 48 becomes 96 at density 2.
        return (int) (size < 0 ? size : AndroidUtilities.dp(size));
    }

    /** Frame params with gravity and dp margins. */
    public static FrameLayout.LayoutParams createFrame(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        // Margins skip getSize and always go through dp, so -1 or -2 here has no MATCH_PARENT or
        // WRAP_CONTENT meaning.
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    /** Frame params with gravity and no margins. */
    public static FrameLayout.LayoutParams createFrame(float width, float height, int gravity) {
        // Takes the same sizes as the seven-argument form, but all margins stay 0.
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    /** Frame params at the top left. */
    public static FrameLayout.LayoutParams createFrame(float width, float height) {
        // The gravity is fixed to TOP | LEFT, which stays on the left even in a right-to-left
        // layout.
        return createFrame(width, height, Gravity.TOP | Gravity.LEFT);
    }

    /** Linear params with gravity and dp margins. */
    public static LinearLayout.LayoutParams createLinear(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        // LinearLayout applies this gravity across its orientation; for example, CENTER_VERTICAL
        // centres a child within a horizontal row.
        params.gravity = gravity;
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    /** Linear params with gravity and no margins. */
    public static LinearLayout.LayoutParams createLinear(float width, float height, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        params.gravity = gravity;
        return params;
    }

    /** Linear params without gravity or margins. */
    public static LinearLayout.LayoutParams createLinear(float width, float height) {
        // The gravity keeps LinearLayout's default, so the child follows the parent's own gravity,
        // and the margins stay 0.
        return new LinearLayout.LayoutParams(getSize(width), getSize(height));
    }

    /** Same as {@link #createLinear(float, float, int, float, float, float, float)}. */
    public static LinearLayout.LayoutParams createLinearWithMargins(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /** Linear params with dp margins and no gravity. */
    public static LinearLayout.LayoutParams createLinear(float width, float height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // With no gravity argument, the child is aligned by the parent's gravity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    /** Same as {@link #createLinear(float, float, float, float, float, float)}. */
    public static LinearLayout.LayoutParams createLinearWithMargins(float width, float height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /** Same as {@link #createLinear(float, float, int, float, float, float, float)}. */
    public static LinearLayout.LayoutParams createLinearWithGravity(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /** Same as {@link #createFrame(float, float, int, float, float, float, float)}. */
    public static FrameLayout.LayoutParams createFrameWithGravity(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /** Same as {@link #createFrame(float, float, int, float, float, float, float)}. */
    public static FrameLayout.LayoutParams createFrameWithMargins(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /** Linear-layout params with raw sizes (MATCH_PARENT, WRAP_CONTENT or pixels) and no margins. */
    public static LinearLayout.LayoutParams createLayout(int width, int height) {
        // The sizes go into the params unchanged, so 100 here means 100 pixels, not 100dp.
        return new LinearLayout.LayoutParams(width, height);
    }

    /** Linear-layout params with raw sizes and margins in dp. */
    public static LinearLayout.LayoutParams createLayout(int width, int height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Only the margins are scaled; createLayout(100, WRAP_CONTENT, 8, 0, 8, 0) gives a 100px
        // width with 8dp side margins.
        params.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return params;
    }

    /** A frame layout param with a gravity and no margins. */
    public static FrameLayout.LayoutParams createFrameGravity(float width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }

    /** The same as the seven-argument createFrame. */
    public static FrameLayout.LayoutParams createFrameMargins(float width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /** A frame layout param with a gravity and no margins; the same as createFrame(w, h, gravity). */
    public static FrameLayout.LayoutParams createFrameNoMargins(float width, float height, int gravity) {
        return createFrame(width, height, gravity);
    }
}
