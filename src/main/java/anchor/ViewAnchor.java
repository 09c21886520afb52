/*
 * Gives access to a view along with its bounds and its center, both in window coordinates.
 */
package anchor;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface ViewAnchor {
    View getView();

    Rect getBoundsInWindow();

    Point getCenterInWindow();
}
