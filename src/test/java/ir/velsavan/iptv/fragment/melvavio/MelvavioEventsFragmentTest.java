/*
 * Robolectric tests that drive the events screen against a test backend. Each test first sets up
 * pages and follow relations at the server through TestBackend, with a token from signIn. It then
 * clears MainActivity.fragmentStack, signs the app in as the page owner and opens the events
 * screen. It waits for a row's button label to appear, taps it and polls the server until the
 * change shows there. Rows are found by their shown label with the text and followerListHas
 * helpers of MelvavioProfileFragmentTest.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The events screen and its rows: follow requests and new followers. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioEventsFragmentTest {

    @After
    public void close() {
        // JUnit runs this after every test, whether the test passed or failed.
        MsgViews.closeScreens();
    }

    /**
     * Sends requestFollow with the asker's token. On a private page this only leaves a request:
     * acceptFollowRequest shows the asker is not yet a follower afterwards.
     */
    private static void follow(String auth, String page) throws Exception {
        JsonObject follow = new JsonObject();
        follow.addProperty("followee_id", page);
        follow.addProperty("f_type", "Follow");
        TestBackend.call("requestFollow", follow, auth);
    }

    private static View openEvents() {
        // A fresh activity is built on every call. Index 0 of fragmentStack is taken as the events
        // screen, so callers must clear the stack first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MelvavioProfileFragmentTest.text(main.findViewById(android.R.id.content), main.getString(R.string.screen_melvavio_events)).performClick();
        return MainActivity.fragmentStack.get(0).getFragmentView();
    }

    /** The events screen of the phone's user, whose page the token's page follows, once it lists that follow. */
    private static View eventsWithFollower(String phone, String follower) throws Exception {
        String me = TestBackend.signIn(phone);
        String myPage = MelvavioProfileFragmentTest.pageOf(me);
        // Called with an empty body before the follow; its answer is not read.
        TestBackend.call("getMelvavioProfileListAlt6", new JsonObject(), me);
        follow(follower, myPage);
        // Clearing here makes the events screen, opened next, the first entry in the stack.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        View screen = openEvents();
        String followText = screen.getContext().getString(R.string.melvavioFollowAction);
        // The rows load after the screen opens, so this polls until the follow-back label is
        // shown.
        TestBackend.await(() -> MelvavioProfileFragmentTest.text(screen, followText) != null);
        return screen;
    }

    /** A private page accepts a follow request from its event row; the asker then follows it. */
    @Test
    public void acceptFollowRequest() throws Exception {
        String me = TestBackend.signIn("989157740001");
        JsonObject create = new JsonObject();
        create.addProperty("username", "evaccept01");
        String myPage = TestBackend.call("createMelvavioProfile", create, me).getAsJsonObject("profile").get("id").getAsString();
        JsonObject privacy = new JsonObject();
        privacy.addProperty("profile_status", "Private");
        TestBackend.call("updateInstaProfile", privacy, me);
        String other = TestBackend.signIn("989157740002");
        follow(other, myPage);
        // Before the accept, the asker must not be a follower yet. This proves that the follower
        // seen later comes from the accept tap.
        assertTrue(!MelvavioProfileFragmentTest.followerListHas(myPage, "user989157740002", me));
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157740001");

        View screen = openEvents();
        String accept = screen.getContext().getString(R.string.melvavioAcceptRequest);
        TestBackend.await(() -> MelvavioProfileFragmentTest.text(screen, accept) != null);
        MelvavioProfileFragmentTest.text(screen, accept).performClick();

        // An exception from the server check counts as not yet, so polling goes on instead of
        // ending the test.
        TestBackend.await(() -> {
            try {
                return MelvavioProfileFragmentTest.followerListHas(myPage, "user989157740002", me);
            } catch (Exception e) {
                return false;
            }
        });
        // Once the request is accepted, the row no longer shows the accept button.
        assertNull(MelvavioProfileFragmentTest.text(screen, accept));
    }

    /** A new follower's row offers follow back, which reaches the server. */
    @Test
    public void followBackFromEventRow() throws Exception {
        // The new follower's own page. After following back, its follower list, read with its
        // token, must hold user989157750001.
        String other = TestBackend.signIn("989157750002");
        String otherPage = MelvavioProfileFragmentTest.pageOf(other);
        View screen = eventsWithFollower("989157750001", other);
        MelvavioProfileFragmentTest.text(screen, screen.getContext().getString(R.string.melvavioFollowAction)).performClick();

        TestBackend.await(() -> {
            try {
                return MelvavioProfileFragmentTest.followerListHas(otherPage, "user989157750001", other);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A new follower's avatar opens that page's screen, which lists its posts. */
    @Test
    public void avatarOpensFollowersPage() throws Exception {
        String other = TestBackend.signIn("989720000032");
        MelvViews.post(other, "tea house in Kashan");
        View screen = eventsWithFollower("989720000031", other);
        // Takes the first NewEventView on the screen, which is the only row because only one
        // follow was made.
        MelvViews.first(screen, NewEventView.class).avatarView.performClick();

        // The avatar tap pushes the follower's profile screen on top of the screen stack.
        assertTrue(MsgViews.top() instanceof MelvavioProfileFragment);
        View page = MsgViews.top().getFragmentView();
        TestBackend.await(() -> MelvavioPostGridFragmentTest.postCell(page, "tea house in Kashan") != null);
    }

    /** Deleting a follow request drops it: the asker does not follow, and the row loses its buttons. */
    @Test
    public void deleteFollowRequest() throws Exception {
        String me = TestBackend.signIn("989157770001");
        JsonObject create = new JsonObject();
        create.addProperty("username", "evdelete01");
        String myPage = TestBackend.call("createMelvavioProfile", create, me).getAsJsonObject("profile").get("id").getAsString();
        JsonObject privacy = new JsonObject();
        privacy.addProperty("profile_status", "Private");
        TestBackend.call("updateInstaProfile", privacy, me);
        follow(TestBackend.signIn("989157770002"), myPage);
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157770001");

        View screen = openEvents();
        String delete = screen.getContext().getString(R.string.melvavioDeleteRequest);
        TestBackend.await(() -> MelvavioProfileFragmentTest.text(screen, delete) != null);
        MelvavioProfileFragmentTest.text(screen, delete).performClick();

        TestBackend.await(() -> {
            try {
                // Polls until the owner's pending request list is empty. An exception is read as
                // not yet.
                return TestBackend.call("getFollowRequests", new JsonObject(), me).getAsJsonArray("requests").size() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(MelvavioProfileFragmentTest.text(screen, delete));
        // The deleted request must not have turned into a follow.
        assertTrue(!MelvavioProfileFragmentTest.followerListHas(myPage, "user989157770002", me));
    }
}
