/*
 * Builds FrameLayout parameters from dp values, converting sizes and margins to pixels through
 * DisplayUtils while leaving negative size constants untouched.
 */
package app.display;

import android.widget.FrameLayout;

public class LayoutUtils {
    public static FrameLayout.LayoutParams createLayoutParams(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                toPixelSize(width),
                toPixelSize(height),
                gravity
        );
        // Margins get no negative pass-through: -2 dp at density 2 becomes -4 px.
        layoutParams.setMargins(
                DisplayUtils.dpToPx(leftMargin),
                DisplayUtils.dpToPx(topMargin),
                DisplayUtils.dpToPx(rightMargin),
                DisplayUtils.dpToPx(bottomMargin)
        );
        return layoutParams;
    }

    // Negative sizes (MATCH_PARENT, WRAP_CONTENT) are passed through unchanged
    private static int toPixelSize(float size) {
        return (int) ((size < 0) ? (size) : DisplayUtils.dpToPx(size));
    }
}
