/*
 * Tests the search on the archived stickers screen. A typed title must filter the list and closing
 * the search must restore it. A search opened and closed before the first page arrives must still
 * leave the full list to load. Sets are added to the account at the test backend by title, and the
 * screen is opened in MainActivity. Rows are counted after a forced layout, and the search item,
 * the first item in the action bar menu, is opened and closed by clicking it.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ArchivedStickersFragmentJobsTest {

    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    /**
     * Looks up sets in the getStickersAlt list by exact title and adds each match to the signed-in
     * account; a title with no match adds nothing, and if several sets share the title, every one
     * of them is added.
     */
    private static void add(String title) throws Exception {
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        for (JsonElement set : TestBackend.call("getStickersAlt", new JsonObject(), auth).getAsJsonArray("sticker_sets")) {
            if (title.equals(set.getAsJsonObject().get("title").getAsString())) {
                JsonObject add = new JsonObject();
                add.addProperty("sticker_set_id", set.getAsJsonObject().get("sticker_set_id").getAsString());
                add.addProperty("action", "Add");
                TestBackend.call("actionOnStickers", add, auth);
            }
        }
    }

    /**
     * Lays the view out at height 2400 first so the recycler binds its children, then counts
     * children that contain a view with that exact text; only bound children are counted.
     */
    private static int rows(ArchivedStickersFragment screen, String title) {
        MsgViews.layout(screen.getFragmentView(), 2400);
        RecyclerView2 list = MelvViews.first(screen.getFragmentView(), RecyclerView2.class);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            count += MsgViews.text(list.getChildAt(i), title) != null ? 1 : 0;
        }
        return count;
    }

    // A typed title narrows the list to the matching set (once, after the server search too); closing the search shows the whole list again.
    @Test
    public void searchNarrowsAndClosingRestoresList() throws Exception {
        TestBackend.signInApp("989310000071");
        add("Smileys");
        add("Animals");
        ArchivedStickersFragment screen = new ArchivedStickersFragment();
        MsgViews.open("989310000071", screen);
        // Both sets must each show once before searching, so the counts later on measure the
        // filter rather than an unfinished load.
        TestBackend.await(() -> rows(screen, "Animals") == 1 && rows(screen, "Smileys") == 1);

        ActionBarMenuItem search = screen.getActionBar().createMenu().getItem(0);
        search.performClick();
        search.getSearchField().setText("anim");
        // Lets 1.5 seconds of wall-clock time pass and then drains the main looper, so the local
        // filter and the server search results are both in before counting; the expected count of
        // 1 also shows a match is not listed twice.
        long end = System.currentTimeMillis() + 1500;
        TestBackend.await(() -> System.currentTimeMillis() > end);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(screen, "Animals"));
        assertEquals(0, rows(screen, "Smileys"));

        // A second click on the search item closes the search.
        search.performClick();
        TestBackend.await(() -> rows(screen, "Smileys") == 1);
        assertEquals(1, rows(screen, "Animals"));
    }

    // A search typed and closed while the first page is still on its way leaves the whole list to come in.
    @Test
    public void searchClosedBeforeFirstPageStillLoadsList() throws Exception {
        TestBackend.signInApp("989930410011");
        add("Animals");
        ArchivedStickersFragment screen = new ArchivedStickersFragment();
        MsgViews.open("989930410011", screen);

        ActionBarMenuItem search = screen.getActionBar().createMenu().getItem(0);
        search.performClick();
        search.getSearchField().setText("anim");
        // Closing straight after typing, with no wait, puts the close before the first page's
        // reply.
        search.performClick();
        TestBackend.await(() -> rows(screen, "Animals") == 1);
    }
}
