/*
 * Finds, depth first, the first TextView in a view tree whose whole text equals the given text,
 * hidden views included.
 */
package testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finding views by their text in a view tree, shown or not. */
public final class FragViews {

    private FragViews() {
    }

    /** The first TextView whose whole text is the text, or null. */
    public static View findText(View view, String text) {
        // Visibility isn't checked, so a hidden or not-yet-shown view matches too; the view itself
        // is tested before its children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
