/*
 * Robolectric tests that open the hashtag, explore and bookmarks post grids in MainActivity and
 * check which post cells appear in them. Each test first creates posts on the backend as other
 * accounts through TestBackend and MelvViews. It then clears MainActivity.fragmentStack, signs the
 * app in as a viewer, builds the activity and opens a grid through ActionHandler or by clicking a
 * row label. Grid content arrives asynchronously, so the tests poll with TestBackend.await until
 * an expected cell shows before asserting that an unwanted one is absent. postCell and text are
 * depth-first searches of the view tree.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import actions.ActionHandler;
import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.MelvViews;
import testsupport.TestBackend;

/** The post grids: a hashtag's posts, the explore grid and the bookmarks grid. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioPostGridFragmentTest {

    /** The grid cell showing the post with that caption, or null. */
    static View postCell(View view, String caption) {
        // A match needs three things: a PostCell, visible itself (its parents are not checked,
        // unlike isShown in text), and a content description equal to the caption. String.valueOf
        // turns a null description into "null", so a cell with no description matches only the
        // caption "null".
        if (view instanceof PostCell && view.getVisibility() == View.VISIBLE
                && caption.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, and the first match wins, so with duplicate captions the
            // earliest cell in layout order is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = postCell(((ViewGroup) view).getChildAt(i), caption);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View text(View view, String text) {
        // isShown requires this view and all its ancestors to be visible, so text in a hidden
        // branch is skipped; the match is exact and case-sensitive.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Signs the phone in on the backend, not in the app, and creates a post with that caption
     * under that account.
     */
    static void post(String phone, String caption) throws Exception {
        MelvViews.post(TestBackend.signIn(phone), caption);
    }

    /** A hashtag opens its grid, which shows the posts that carry the tag and no other. */
    @Test
    public void hashtagGridShowsTaggedPosts() throws Exception {
        post("989157710002", "evening at the lake #gridsunset");
        post("989157710002", "breakfast #gridmorning");
        // fragmentStack is static and is shared by every test in the process, so it is cleared
        // here so that index 0 is the screen this test opens.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157710001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The activity is built and set up first, so the hashtag screen has a running MainActivity
        // to open into.
        new ActionHandler().openHashTag("#gridsunset");

        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        // Waiting for the tagged post comes first: on a grid that is still empty or loading, the
        // absence check below would pass without proving anything.
        TestBackend.await(() -> postCell(screen, "evening at the lake #gridsunset") != null);
        assertNull(postCell(screen, "breakfast #gridmorning"));
        // The action bar title is the tag exactly as passed to openHashTag, leading '#' included.
        assertEquals("#gridsunset", String.valueOf(MainActivity.fragmentStack.get(0).getActionBar().getTitleTextView().getText()));
    }

    /** The explore row opens the grid of other pages' posts, newest first. */
    @Test
    public void exploreRowShowsOtherPagesPosts() throws Exception {
        post("989157720002", "a view from the hill #gridhill");
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157720001");
        // This post is created after the app signs in as this number, so the explore grid must
        // leave it out even though it exists on the server.
        post("989157720001", "my own post");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The explore row is found by its shown label under the content root and clicked; text
        // must find the label, or the click is made on null.
        text(main.findViewById(android.R.id.content), main.getString(R.string.screen_melvavio_explore)).performClick();

        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        TestBackend.await(() -> postCell(screen, "a view from the hill #gridhill") != null);
        assertNull(postCell(screen, "my own post"));
    }

    /** The bookmarks row shows the posts the page bookmarked, and none other. */
    @Test
    public void bookmarksRowShowsBookmarkedPosts() throws Exception {
        String other = TestBackend.signIn("989157780002");
        // The new post's id is read from the returned JSON because the bookmark call below needs
        // it.
        String kept = MelvViews.post(other, "worth keeping").get("id").getAsString();
        post("989157780002", "not kept");
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157780001");
        JsonObject bookmark = new JsonObject();
        bookmark.addProperty("post_id", kept);
        bookmark.addProperty("action_type", "Bookmark");
        // The bookmark is sent straight to the backend under the viewer's account, so it exists on
        // the server before the grid loads.
        TestBackend.call("sendBookmarkAction", bookmark, TestBackend.signIn("989157780001"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        text(main.findViewById(android.R.id.content), main.getString(R.string.screen_melvavio_bookmarks)).performClick();

        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        TestBackend.await(() -> postCell(screen, "worth keeping") != null);
        assertNull(postCell(screen, "not kept"));
    }

    /** A page with no bookmarks sees the empty bookmarks text instead of a grid. */
    @Test
    public void emptyBookmarksShowEmptyState() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157790001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        text(main.findViewById(android.R.id.content), main.getString(R.string.screen_melvavio_bookmarks)).performClick();

        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        // This test has no assertion after the wait: the empty-bookmarks string appearing is the
        // whole check, and the outcome rests on await.
        TestBackend.await(() -> text(screen, main.getString(R.string.melvavioNoBookmark)) != null);
    }
}
