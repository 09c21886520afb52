/*
 * Exercises an opened post screen: the action row's like, bookmark, share and menu, the comments
 * screen with adding, replying and deleting, and deleting a post from the own page and from
 * bookmarks. open starts the app as the given phone, taps a grid row on the main list, waits for
 * the post cell with the caption and returns the opened post screen's view; actions finds the
 * button row through the comments label. Results are confirmed at the backend through call, which
 * sends a one-field request and rethrows IOException unchecked so it can run inside await
 * conditions.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.MelvViews.post;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.ui.ActionBar.SharePostSheet;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.NumberFormatter;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** An opened post's actions, its menu and its comments. */
@RunWith(RobolectricTestRunner.class)
public class PostOpenEventTest {

    private MainActivity main;

    /**
     * Runs after every test so its screens do not stay on the stack in the next.
     */
    @After
    public void close() {
        MsgViews.closeScreens();
    }

    /**
     * Sends the method with one key and value as its input, as the user whose token is given.
     */
    private static JsonObject call(String method, String key, String value, String auth) {
        JsonObject input = new JsonObject();
        input.addProperty(key, value);
        try {
            return TestBackend.call(method, input, auth);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the program as phone, waits for the own page, opens the grid row and taps the post with that caption. */
    private View open(String phone, int row, String caption) throws Exception {
        main = MsgViews.openWithOwnPage(phone);
        MelvViews.exact(main.getWindow().getDecorView(), main.getString(row)).performClick();
        View grid = MsgViews.top().getFragmentView();
        TestBackend.await(() -> MelvavioPostGridFragmentTest.postCell(grid, caption) != null);
        MelvavioPostGridFragmentTest.postCell(grid, caption).performClick();
        // Fails at once if the tap opened any screen other than the post screen.
        assertTrue(MsgViews.top() instanceof PostOpenEvent);
        return MsgViews.top().getFragmentView();
    }

    /** The row of actions under the shown post. */
    private ViewGroup actions(View screen) {
        // The row is the comments label's parent; the tests tap its first child to like and its
        // last child to open the menu.
        return (ViewGroup) MelvViews.exact(screen, main.getString(R.string.melvavioComments)).getParent();
    }

    /** Explore, another page's post: like, bookmark, share, report; its comments with theirs, one added, a reply and mine deleted. */
    @Test
    public void anotherPagesPost() throws Exception {
        String other = TestBackend.signIn("989630000012");
        JsonObject theirPost = post(other, "a quiet street in Yazd");
        String postId = theirPost.get("id").getAsString();
        JsonObject theirs = new JsonObject();
        theirs.addProperty("post_id", postId);
        // The comment also carries the post's page id, read from the created post's record.
        theirs.addProperty("post_profile_id", theirPost.get("profile_id").getAsString());
        theirs.addProperty("content", "Morning light");
        TestBackend.call("addMelvavioComment", theirs, other);
        String me = TestBackend.signIn("989630000011");
        View screen = open("989630000011", R.string.screen_melvavio_explore, "a quiet street in Yazd");

        String likes = main.getString(R.string.melvavioLikeCountTitle);
        // The likes label reads the label, a space and the formatted count: 0 before the tap on
        // the row's first child, 1 after.
        assertTrue(MelvViews.containing(screen, likes + " " + NumberFormatter.format(0)) != null);
        actions(screen).getChildAt(0).performClick();
        assertTrue(MelvViews.containing(screen, likes + " " + NumberFormatter.format(1)) != null);
        JsonObject ids = new JsonObject();
        ids.addProperty("post_id", postId);
        JsonArray asked = new JsonArray();
        asked.add(ids);
        JsonObject byId = new JsonObject();
        byId.add("profile_post_ids", asked);
        // Confirms the like at the backend by asking for the post through a one-entry
        // profile_post_ids list, sending a fresh copy of byId on every poll until likes_count is
        // 1.
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getProfilesPostList", byId.deepCopy(), me).getAsJsonArray("posts").get(0).getAsJsonObject().get("likes_count").getAsInt() == 1;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // The bookmark is checked at the end of the test, when the bookmarks grid must show this
        // post.
        MelvViews.exact(screen, main.getString(R.string.melvavioBookmark)).performClick();
        MelvViews.exact(screen, main.getString(R.string.Share)).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof SharePostSheet);
        // The share sheet is closed so the latest dialog is the menu's in the next step.
        ShadowDialog.getLatestDialog().dismiss();
        List<Object[]> reported = new ArrayList<>();
        // Records the arguments of each post-reported notice; the first argument must be the
        // reported post's id.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> reported.add(args), NotificationCenter.melvavioPostReported);
        ViewGroup row = actions(screen);
        row.getChildAt(row.getChildCount() - 1).performClick();
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioReport));
        assertEquals(postId, reported.get(0)[0]);
        // Reporting must also show at least one toast.
        assertTrue(ShadowToast.shownToastCount() > 0);

        MelvViews.exact(screen, main.getString(R.string.melvavioComments)).performClick();
        View comments = MsgViews.top().getFragmentView();
        TestBackend.await(() -> MelvViews.containing(comments, "Morning light") != null);
        // Comments are typed into the first ReplyBar on the comments screen.
        ReplyBar bar = MelvViews.first(comments, ReplyBar.class);
        bar.inputField.setText("Lovely place");
        MelvViews.exact(bar, main.getString(R.string.melvavioSendComment)).performClick();
        // Two comments are expected at the backend: theirs and the one just sent.
        TestBackend.await(() -> call("getMelvavioComments", "post_id", postId, me).getAsJsonArray("comments").size() == 2);
        // The test takes the first listed comment as theirs, to check the reply below.
        String theirId = call("getMelvavioComments", "post_id", postId, me).getAsJsonArray("comments").get(0).getAsJsonObject().get("id").getAsString();
        View theirRow = MelvViews.containing(comments, "Morning light");
        while (!(theirRow instanceof CommentView)) {
            theirRow = (View) theirRow.getParent();
        }
        // Tapping Reply on their comment makes the next send a reply to it, confirmed by that
        // comment's own list holding one reply.
        MelvViews.tap(MelvViews.exact(theirRow, main.getString(R.string.melvavioReply)));
        bar.inputField.setText("Which street?");
        MelvViews.exact(bar, main.getString(R.string.melvavioSendComment)).performClick();
        TestBackend.await(() -> call("getMelvavioCommentsAlt", "comment_id", theirId, me).getAsJsonArray("comments").size() == 1);
        // The screen draws the server's answers (its rows then hold the saved comments) before the tap.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        TestBackend.await(() -> MelvViews.containing(comments, "Lovely place") != null);
        View mine = MelvViews.containing(comments, "Lovely place");
        while (!(mine instanceof CommentView)) {
            mine = (View) mine.getParent();
        }
        ((CommentView) mine).bodyView.performClick();
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeleteComment));
        // One top-level comment, theirs, must remain; the reply is counted under its comment, not
        // in this list.
        TestBackend.await(() -> call("getMelvavioComments", "post_id", postId, me).getAsJsonArray("comments").size() == 1);

        // Three screens are removed to get back to the main list: comments, the post and explore.
        main.removeFragment(MsgViews.top());
        main.removeFragment(MsgViews.top());
        main.removeFragment(MsgViews.top());
        MelvViews.exact(main.getWindow().getDecorView(), main.getString(R.string.screen_melvavio_bookmarks)).performClick();
        View bookmarks = MsgViews.top().getFragmentView();
        TestBackend.await(() -> MelvavioPostGridFragmentTest.postCell(bookmarks, "a quiet street in Yazd") != null);
    }

    /** The own page lists its posts; one opened there is deleted from its menu and leaves the page. */
    @Test
    public void ownPageListsAndDeletesPost() throws Exception {
        String me = TestBackend.signIn("989720000021");
        post(me, "bread from the oven");
        post(me, "the old bazaar");
        View screen = open("989720000021", R.string.screen_melvavio_my_page, "the old bazaar");
        // The own page is at the bottom of the stack, under the opened post, so its grid can still
        // be checked.
        View page = MainActivity.fragmentStack.get(0).getFragmentView();
        assertTrue(MelvavioPostGridFragmentTest.postCell(page, "bread from the oven") != null);

        ViewGroup row = actions(screen);
        row.getChildAt(row.getChildCount() - 1).performClick();
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeletePost));
        // Delete is tapped in the menu's dialog and then in the dialog that tap opens.
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeletePost));
        // The deleted post must leave the page's grid while the other post stays.
        TestBackend.await(() -> MelvavioPostGridFragmentTest.postCell(page, "the old bazaar") == null);
        assertTrue(MelvavioPostGridFragmentTest.postCell(page, "bread from the oven") != null);
    }

    /** Bookmarks, the user's own post: its menu deletes it at the stand-in and from the screen. */
    @Test
    public void ownPostMenuDeletes() throws Exception {
        String me = TestBackend.signIn("989630000021");
        String postId = post(me, "my garden in spring").get("id").getAsString();
        JsonObject bookmark = new JsonObject();
        bookmark.addProperty("post_id", postId);
        bookmark.addProperty("action_type", "Bookmark");
        // The post is bookmarked at the backend so it shows in the bookmarks grid.
        TestBackend.call("sendBookmarkAction", bookmark, me);
        View screen = open("989630000021", R.string.screen_melvavio_bookmarks, "my garden in spring");

        ViewGroup row = actions(screen);
        row.getChildAt(row.getChildCount() - 1).performClick();
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeletePost));
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeletePost));
        // The post must leave the screen and the user must have no posts left at the backend.
        TestBackend.await(() -> MelvViews.containing(screen, "my garden in spring") == null);
        assertEquals(0, TestBackend.call("getMelvavioPosts", new JsonObject(), me).getAsJsonArray("posts").size());
    }
}
