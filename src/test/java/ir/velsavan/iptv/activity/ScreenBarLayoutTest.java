/*
 * Checks where a screen's action bar ends up relative to the screen's content, for three ways a
 * screen can hold its bar. openRow signs in through MsgViews, taps a main-list row by its exact
 * title, waits for the pushed screen and returns the top one. top() gives a view's y offset in
 * window coordinates, so views under different parents can be compared. After each test,
 * closeScreens() clears whatever was opened.
 */
package ir.velsavan.iptv.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.fragment.melvavio.MelvavioPostGridFragment;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ScreenBarLayoutTest {

    /** Opens the main list's row titled titleRes, as a user taps it, and returns the shown screen. */
    private static ActionBarHost openRow(String phone, int titleRes) throws Exception {
        MainActivity main = MsgViews.open(phone, null);
        MelvViews.tap(MelvViews.exact(main.getWindow().getDecorView(), main.getString(titleRes)));
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return MsgViews.top();
    }

    /**
     * getLocationInWindow fills x and then y, so at[1] is the y offset of the view's top edge in
     * the window.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    /** A screen that added its bar to its own view (appearance) has its list below the bar. */
    @Test
    public void barAddedByTheScreenIsPutAboveItsList() throws Exception {
        ActionBarHost screen = openRow("989520000011", R.string.screen_appearance);
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        // A height above zero shows the bar was laid out; with a zero height the position check
        // below would pass no matter where the bar sat.
        assertTrue(screen.actionBar.getHeight() > 0);
        // The list's top must be at or below the bar's bottom edge; for example, a bar at 0 with
        // height 56 needs the list to start at 56 or lower.
        assertTrue(top(list) >= top(screen.actionBar) + screen.actionBar.getHeight());
    }

    /** A screen that leaves its bar to the host (live settings) has its view below the bar. */
    @Test
    public void barLeftToTheHostIsPutAboveTheView() throws Exception {
        ActionBarHost screen = openRow("989520000012", R.string.screen_live);
        assertTrue(screen.actionBar.getHeight() > 0);
        assertTrue(top(screen.getFragmentView()) >= top(screen.actionBar) + screen.actionBar.getHeight());
    }

    /** A screen that places its own bar (setAddToContainer(false)) keeps it in its view. */
    @Test
    public void barPlacedByTheScreenStaysInItsView() throws Exception {
        MainActivity main = MsgViews.open("989520000013", null);
        MelvavioPostGridFragment screen = new MelvavioPostGridFragment(MelvavioPostGridFragment.MODE_BOOKMARK);
        // The screen is presented directly rather than opened from a row.
        main.presentFragment(screen);
        View parent = (View) screen.actionBar.getParent();
        // Walks up from the bar's parent until it reaches the fragment view or runs out of View
        // ancestors; parent ends up null if the bar sits outside the screen's view, which fails
        // the assertSame.
        while (parent != null && parent != screen.getFragmentView()) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        assertSame(screen.getFragmentView(), parent);
    }
}
