/*
 * Implements the anchor by reading the view's position with getLocationInWindow on every call, so
 * each result reflects the view's current layout rather than a stored value.
 */
package anchor;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class WindowViewAnchor implements ViewAnchor {
    private View view;

    public WindowViewAnchor(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public Rect getBoundsInWindow() {
        int[] locationInWindow = new int[2];
        view.getLocationInWindow(locationInWindow);
        return new Rect(locationInWindow[0],
                locationInWindow[1],
                locationInWindow[0] + view.getWidth(),
                locationInWindow[1] + view.getHeight());
    }

    @Override
    public Point getCenterInWindow() {
        int[] locationInWindow = new int[2];
        view.getLocationInWindow(locationInWindow);
        // Integer division halves the size, so a 41-pixel-wide view at x=10 gives a center x of
        // 30.
        return new Point(locationInWindow[0] + view.getWidth() / 2, locationInWindow[1] + view.getHeight() / 2);

    }
}
