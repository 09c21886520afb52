/*
 * Puts a root frame with one child into a Robolectric activity and places the child by hand with
 * layout. It then checks WindowViewAnchor's bounds and centre against the root's own window
 * position. Finally it moves the child to show that the anchor reads positions live.
 */
package anchor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An anchor gives its view's bounds and centre in the window, as laid out now. */
@RunWith(RobolectricTestRunner.class)
public class WindowViewAnchorTest {

    // A 5x8 view laid out at (10, 20) of the window has those bounds and centre (12, 24);
    // moved later, the same anchor follows it.
    @Test
    public void boundsAndCentreFollowTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view);
        activity.setContentView(root);
        // layout(10, 20, 15, 28) gives width 5 and height 8, so the centre is (10 + 5/2, 20 + 8/2)
        // = (12, 24) with integer halves.
        view.layout(10, 20, 15, 28);
        WindowViewAnchor anchor = new WindowViewAnchor(view);
        int[] origin = new int[2];
        // The root's window offset is read rather than assumed to be zero, so the expected values
        // hold wherever the content frame starts.
        root.getLocationInWindow(origin);
        assertEquals(new Rect(origin[0] + 10, origin[1] + 20, origin[0] + 15, origin[1] + 28), anchor.getBoundsInWindow());
        assertEquals(new Point(origin[0] + 12, origin[1] + 24), anchor.getCenterInWindow());
        view.layout(30, 20, 35, 28);
        // The anchor was built before the move, so this left edge of origin + 30 shows that it
        // reads the view on each call.
        assertEquals(origin[0] + 30, anchor.getBoundsInWindow().left);
    }
}
