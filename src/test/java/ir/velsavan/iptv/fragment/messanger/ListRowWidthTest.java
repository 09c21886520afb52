/*
 * A single check on the child lock screen's list. The test opens the main screen, taps the child
 * lock entry and waits until the list has more than five rows. It then runs the main looper's
 * pending work, so layout passes finish, and asserts that every row is exactly as wide as the
 * list.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ListRowWidthTest {

    /**
     * The child lock screen's list gives its rows no layout params; each row (radio,
     * text, value and info rows) is still as wide as the list.
     */
    @Test
    public void childLockRowsFillTheListWidth() throws Exception {
        MainActivity main = MsgViews.open("989520000021", null);
        MelvViews.tap(MelvViews.exact(main.getWindow().getDecorView(), main.getString(R.string.screen_child_lock)));
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
        RecyclerView2 list = MelvViews.first(MsgViews.top().getFragmentView(), RecyclerView2.class);
        // More than five rows means the mixed row kinds have been bound before the widths are
        // compared.
        TestBackend.await(() -> list.getChildCount() > 5);
        // Idling the main looper runs the pending layout, so widths are final rather than zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getWidth() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's class name is the failure message, so a mismatch names the row kind that
            // is too narrow.
            assertEquals(list.getChildAt(i).getClass().getSimpleName(), list.getWidth(), list.getChildAt(i).getWidth());
        }
    }
}
