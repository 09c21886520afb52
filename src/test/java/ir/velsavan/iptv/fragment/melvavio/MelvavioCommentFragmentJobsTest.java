/*
 * Tests the per-comment actions of the comments screen against the test backend: deleting my own
 * comment, deleting another page's comment on my own post, reporting a comment through the reason
 * sheet, and liking and unliking a comment with its heart. Every test first calls openComments,
 * which signs in as one page, has a second page comment on the post (and optionally my page too),
 * presents the screen in a fresh MainActivity and waits until the newest comment shows. Each test
 * then finds the comment's CommentView, taps or long-presses it, picks dialog rows by their string
 * resources, and polls the server's comment list until it reflects the action. The fields main and
 * myAuth are set by openComments and read by the later helpers, so openComments must run before
 * anything else in a test.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioPostObject;
import testsupport.MelvViews;
import testsupport.TestBackend;

/** The comments screen's comment menu (delete, report sheet) and the like of a comment. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioCommentFragmentJobsTest {

    /**
     * Set by openComments; the tests use it to look up the labels of dialog rows so a tap matches
     * whatever text the resources hold.
     */
    private MainActivity main;
    /**
     * Set by openComments and reused by serverComments, so server reads are made as my page with
     * my sign-in.
     */
    private String myAuth;

    /** I act as myPage; otherPage wrote a comment on its post, and (if mine is set) I wrote one too. */
    private View openComments(String myPhone, String myPage, String otherPhone, String otherPage, String post,
                              String theirs, String mine) throws Exception {
        // The commenting page also owns the post here, so my page acts only as a visitor and
        // cannot delete the other page's comment.
        return openComments(myPhone, myPage, otherPhone, otherPage, otherPage, post, theirs, mine);
    }

    private View openComments(String myPhone, String myPage, String otherPhone, String otherPage, String postOwner,
                              String post, String theirs, String mine) throws Exception {
        // fragmentStack is static and outlives a test, so it is cleared to make index 0 below the
        // comment screen presented in this call.
        MainActivity.fragmentStack.clear();
        myAuth = MelvViews.signInAsPage(myPhone, myPage);
        JsonObject comment = new JsonObject();
        comment.addProperty("post_id", post);
        comment.addProperty("post_profile_id", postOwner);
        comment.addProperty("content", theirs);
        // The other page's comment is sent with that page's own sign-in and names postOwner as the
        // post's page.
        MelvViews.callAs("addMelvavioComment", comment, otherPage, TestBackend.signIn(otherPhone));
        if (mine != null) {
            JsonObject own = new JsonObject();
            own.addProperty("post_id", post);
            own.addProperty("content", mine);
            // My comment carries no post_profile_id, unlike the other page's comment above.
            MelvViews.callAs("addMelvavioComment", own, myPage, myAuth);
        }
        Melvavio.PostObjectFromServer server = new Melvavio.PostObjectFromServer();
        server.id = post;
        server.profile_id = postOwner;
        server.post_profile_username = "user" + otherPhone;
        // allow_show_comment is set so the screen shows the comment list for this post.
        server.allow_show_comment = true;
        MelvavioPostObject postObject = new MelvavioPostObject();
        postObject.setPost(server, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presentFragment(new MelvavioCommentFragment(MelvavioCommentFragment.postSourceType, postObject, false));
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        // The comment written last is awaited (mine when given, else theirs), so both writes have
        // been made before the screen is checked and the test taps anything.
        String last = mine != null ? mine : theirs;
        TestBackend.await(() -> MelvViews.containing(screen, last) != null);
        return screen;
    }

    /**
     * Climbs from the matching text up through its parents until it reaches the enclosing
     * CommentView; the text must be on screen, because a null match fails at getParent.
     */
    private CommentView commentView(View screen, String text) {
        View view = MelvViews.containing(screen, text);
        while (!(view instanceof CommentView)) {
            view = (View) view.getParent();
        }
        return (CommentView) view;
    }

    /**
     * Reads the post's comments as the given page with myAuth and returns the "comments" array, in
     * the order the server sends it.
     */
    private JsonArray serverComments(String page, String post) throws Exception {
        JsonObject list = new JsonObject();
        list.addProperty("post_id", post);
        return MelvViews.callAs("getMelvavioComments", list, page, myAuth).getAsJsonArray("comments");
    }

    // A tap on my own comment offers delete, which removes it at the server and on the screen.
    @Test
    public void tapOwnCommentDeletesIt() throws Exception {
        View screen = openComments("989330000001", "tc-m1-cd-a", "989330000002", "tc-m1-cd-b", "tc-m1-post-cd",
                "Nice colours", "My own remark");
        // A plain tap on the comment body opens the menu; reporting below uses a long press
        // instead.
        commentView(screen, "My own remark").bodyView.performClick();
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeleteComment));
        // The checked exception of the server call is rethrown unchecked so it can leave the
        // polling lambda and end the wait with an error.
        TestBackend.await(() -> {
            try {
                // A size of 1 means my remark is gone and only the other page's "Nice colours" is
                // left, which the final assertion checks by content.
                return serverComments("tc-m1-cd-a", "tc-m1-post-cd").size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        TestBackend.await(() -> MelvViews.containing(screen, "My own remark") == null);
        assertEquals("Nice colours", serverComments("tc-m1-cd-a", "tc-m1-post-cd").get(0).getAsJsonObject().get("content").getAsString());
    }

    // On my own post, another page's comment offers delete too, and the server takes it off.
    @Test
    public void postOwnerDeletesOthersComment() throws Exception {
        // postOwner is my own page, so the other page's comment sits on my post; mine is null, so
        // that comment is the only one.
        View screen = openComments("989330000007", "tc-m1-co-a", "989330000008", "tc-m1-co-b", "tc-m1-co-a",
                "tc-m1-post-co", "Rude words here", null);
        commentView(screen, "Rude words here").bodyView.performClick();
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioDeleteComment));
        TestBackend.await(() -> {
            try {
                // Zero comments left at the server proves the post owner's delete was accepted for
                // a comment it did not write.
                return serverComments("tc-m1-co-a", "tc-m1-post-co").size() == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // Another page's comment offers report; the reason sheet's spam row sends it and says so.
    @Test
    public void longPressOtherCommentReportsIt() throws Exception {
        View screen = openComments("989330000003", "tc-m1-cr-a", "989330000004", "tc-m1-cr-b", "tc-m1-post-cr",
                "Buy followers cheap", null);
        // A long press on the whole CommentView, not on its body, is what opens the menu offering
        // report here.
        commentView(screen, "Buy followers cheap").performLongClick();
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioReport));
        MelvViews.tapInLatestDialog(main.getString(R.string.melvavioSpam));
        // The toast must match the fixed report-sent text, which the data manager tests compare
        // against as well.
        assertEquals("\u06af\u0632\u0627\u0631\u0634 \u0634\u0645\u0627 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f", ShadowToast.getTextOfLatestToast());
        // Reporting is no delete: the comment stays.
        assertEquals(1, serverComments("tc-m1-cr-a", "tc-m1-post-cr").size());
    }

    // The heart of a comment likes it at the server; a second tap takes the like back.
    @Test
    public void heartLikesAndUnlikesComment() throws Exception {
        View screen = openComments("989330000005", "tc-m1-cl-a", "989330000006", "tc-m1-cl-b", "tc-m1-post-cl",
                "Sunset at the pier", null);
        CommentView view = commentView(screen, "Sunset at the pier");
        // The heart is found as the first clickable ImageView inside the comment, in depth-first
        // child order.
        View heart = heart(view);
        heart.performClick();
        // Each tap is awaited at the server before the next one, so the second tap is known to be
        // an unlike of a stored like.
        TestBackend.await(() -> likes("tc-m1-cl-a", "tc-m1-post-cl") == 1);
        heart.performClick();
        TestBackend.await(() -> likes("tc-m1-cl-a", "tc-m1-post-cl") == 0);
    }

    /**
     * Reads likes_count of the first listed comment; each test here has a single comment, so index
     * 0 is the one tapped.
     */
    private int likes(String page, String post) {
        try {
            return serverComments(page, post).get(0).getAsJsonObject().get("likes_count").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first, pre-order search that returns the first ImageView with a click listener, trying
     * the view itself before its children in index order; returns null if none exists.
     */
    private static View heart(View view) {
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = heart(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
