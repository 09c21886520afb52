/*
 * Checks end to end that the comments screen shows a post's existing comments and sends a new one.
 * A second account's comment is posted to the backend, a post object is built from a hand-filled
 * server record, and MelvavioCommentFragment is presented in a fresh MainActivity. Once that
 * comment shows, the test types into the visible ReplyBar, taps its send label and polls the
 * server until it holds two comments, then checks that the second one is ours and carries my
 * page's id. The two static searches walk the view tree depth-first: containing finds visible
 * text, and shownBar finds the ReplyBar that is actually displayed.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MelvavioCommentFragmentTest {

    /**
     * Returns the first TextView, in depth-first child order, whose text contains the substring
     * and which isShown (it and every ancestor visible and attached); hidden copies of the text
     * are skipped, and null means no match.
     */
    private static View containing(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = containing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first displayed ReplyBar; bars that exist but are not shown are passed over so
     * the typed text goes to the bar on screen.
     */
    private static ReplyBar shownBar(View view) {
        if (view instanceof ReplyBar && view.isShown()) {
            return (ReplyBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReplyBar found = shownBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen shows the post's comments and a comment written on it reaches the server. */
    @Test
    public void showsCommentsAndSendsOne() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157700011");
        MelvavioProfileObject mine = new MelvavioProfileObject();
        mine.id = "tc-page-cmt-a";
        // Storing my profile with this id makes the comment sent from the screen belong to this
        // page, which the last assertion checks.
        AppMelvavioPreferences.getInstance(0).setMyProfile(mine);
        JsonObject other = new JsonObject();
        other.addProperty("profile_id", "tc-page-cmt-b");
        other.addProperty("post_id", "tc-post-cmt");
        other.addProperty("content", "Lovely light here");
        // The other account's comment names its page in profile_id and is sent with that account's
        // own sign-in.
        TestBackend.call("addMelvavioComment", other, TestBackend.signIn("989157700012"));

        Melvavio.PostObjectFromServer server = new Melvavio.PostObjectFromServer();
        server.id = "tc-post-cmt";
        server.profile_id = "tc-page-cmt-b";
        // The username is "user" plus the other account's phone.
        server.post_profile_username = "user989157700012";
        // allow_show_comment is needed for the screen to load and list the comments at all.
        server.allow_show_comment = true;
        MelvavioPostObject post = new MelvavioPostObject();
        post.setPost(server, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // fragmentStack was cleared above, so index 0 below is this comment screen.
        main.presentFragment(new MelvavioCommentFragment(MelvavioCommentFragment.postSourceType, post, false));
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        TestBackend.await(() -> containing(screen, "Lovely light here") != null);

        ReplyBar bar = shownBar(screen);
        bar.inputField.setText("Thanks for sharing");
        // The send control is found by its label inside the bar alone, so a matching text
        // elsewhere on the screen is never tapped.
        containing(bar, main.getString(R.string.melvavioSendComment)).performClick();
        JsonObject list = new JsonObject();
        list.addProperty("profile_id", "tc-page-cmt-a");
        list.addProperty("post_id", "tc-post-cmt");
        String auth = TestBackend.signIn("989157700011");
        TestBackend.await(() -> {
            try {
                // Two comments means the other page's comment plus the one just sent; the
                // IOException is rethrown unchecked to leave the polling lambda.
                return TestBackend.call("getMelvavioComments", list, auth).getAsJsonArray("comments").size() == 2;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        JsonArray comments = TestBackend.call("getMelvavioComments", list, auth).getAsJsonArray("comments");
        // Index 1 holds the new comment because the server lists the earlier comment first.
        assertEquals("Thanks for sharing", comments.get(1).getAsJsonObject().get("content").getAsString());
        assertEquals("tc-page-cmt-a", comments.get(1).getAsJsonObject().get("profile_id").getAsString());
    }
}
