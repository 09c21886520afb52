/*
 * Robolectric tests that drive the video-on-demand detail screen through the real main activity
 * and judge the outcome at the test backend. openDetail signs a user in, builds MainActivity,
 * opens the detail from the main screen's entry and waits for the media's title. serverLikeStatus
 * then reads that user's rating of media vod1 from the backend, so a like counts only once the
 * server holds it. MainActivity.fragmentStack is static and shared by every test, so each test
 * clears it first and reads the open screen at index 0.
 */
package app.vod.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testsupport.KtHome.find;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import app.vod.entity.VodBriefMediaEntity;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class VodDetailFragmentTest {


    /** Signs in, starts the main screen and opens the media detail from its row. */
    private static MainActivity openDetail(String phone) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entry is found by its visible label, and its click puts the detail into the cleared
        // stack as its only screen, which is why index 0 holds it next.
        find(main.getWindow().getDecorView(), main.getString(R.string.screen_vod_detail)).performClick();
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        TestBackend.await(() -> find(screen, "The Long Road") != null);
        return main;
    }

    /** The user's own rating of the media as the server holds it. */
    private static String serverLikeStatus() {
        JsonObject input = new JsonObject();
        input.addProperty("media_id", "vod1");
        try {
            // The token is the one stored for account 0 by the sign-in, so the query sees the same
            // user's rating. An IOException becomes an AssertionError, so callers need no throws
            // clause inside their await conditions.
            return TestBackend.call("getMediaInfo", input, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1))
                    .getAsJsonObject("media").get("like_status").getAsString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The detail screen shows the media the server sends, and a like reaches the server. */
    @Test
    public void showsTheMediaAndSendsALike() throws Exception {
        // Each test signs in with its own number, so the rating one test leaves at the server is
        // not where another test starts.
        MainActivity main = openDetail("989157702801");
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        assertNotNull(find(screen, "Two brothers cross the country."));
        find(screen, main.getString(R.string.kt_vod_like)).performClick();
        TestBackend.await(() -> "LIKED".equals(serverLikeStatus()));
    }

    /** A like pressed again is taken back; a dislike then replaces nothing but itself. */
    @Test
    public void likeAgainTakesItBackAndDislikeIsSent() throws Exception {
        MainActivity main = openDetail("989157702802");
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        View like = find(screen, main.getString(R.string.kt_vod_like));
        like.performClick();
        TestBackend.await(() -> "LIKED".equals(serverLikeStatus()));
        // A second press on the same like button withdraws the rating, so the server is back at
        // NONE before the dislike is tried.
        like.performClick();
        TestBackend.await(() -> "NONE".equals(serverLikeStatus()));
        find(screen, main.getString(R.string.kt_vod_dislike)).performClick();
        TestBackend.await(() -> "DISLIKED".equals(serverLikeStatus()));
    }

    /** A media the server does not know fails to load: the screen offers a retry and no media. */
    @Test
    public void unknownMediaOffersRetry() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157702803");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The detail is presented directly with an id the backend has no media for, and the seven
        // null fields give it nothing else to show.
        main.presentFragment(new VodDetailFragment(new VodBriefMediaEntity("missing", null, null, null, null, null, null, null)));
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        TestBackend.await(() -> find(screen, main.getString(R.string.kt_vod_retry)) != null);
        assertNull(find(screen, main.getString(R.string.kt_vod_like)));
        // Back on the failed screen pops it, leaving the cleared stack empty.
        main.onBackPressed();
        assertEquals(0, MainActivity.fragmentStack.size());
    }
}
