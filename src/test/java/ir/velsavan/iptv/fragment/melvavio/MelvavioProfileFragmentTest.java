/*
 * Robolectric test for another page's profile screen. It checks that the header shows that page's
 * post count and that tapping follow records the viewer as a follower on the server. Posts are
 * created under the other account, then the app signs in as the viewer and opens the page through
 * ActionHandler.openMelvavioProfile, using an id that pageOf reads from the backend. Helpers
 * search the view tree for shown text, climb to a clickable ancestor, and read a page's follower
 * list from the server.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import actions.ActionHandler;
import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.MelvViews;
import testsupport.TestBackend;

/** The page screen and its header: counts, and the follow button. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioProfileFragmentTest {

    public static View text(View view, String text) {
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

    static void tap(View view) {
        // Label text views often sit inside a clickable container, so this walks up from the view
        // to the first ancestor (or the view itself) with a click listener. The caller must pass a
        // view that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The id of the default page of a signed-in user, as the stand-in names it. */
    public static String pageOf(String auth) throws Exception {
        // Reads profile.id from the getMelvavioProfileInfoAlt response for the account that auth
        // belongs to.
        return TestBackend.call("getMelvavioProfileInfoAlt", new JsonObject(), auth)
                .getAsJsonObject("profile").get("id").getAsString();
    }

    static boolean followerListHas(String page, String username, String auth) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("target_profile_id", page);
        input.addProperty("f_type", "Follower");
        // Requests page's Follower list as the account auth and matches usernames exactly; an
        // empty list returns false.
        for (JsonElement profile : TestBackend.call("getMelvavioProfileListAlt2", input, auth).getAsJsonArray("profiles")) {
            if (username.equals(profile.getAsJsonObject().get("username").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Another page's header shows its post count, and follow reaches the server. */
    @Test
    public void headerShowsCountsAndFollows() throws Exception {
        String other = TestBackend.signIn("989157730002");
        for (String caption : new String[]{"first", "second"}) {
            MelvViews.post(other, caption);
        }
        // The page becomes known to the follow lists when it first uses them.
        TestBackend.call("getMelvavioProfileListAlt6", new JsonObject(), other);
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157730001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MelvavioProfileObject page = new MelvavioProfileObject();
        page.id = pageOf(other);
        // Only id and username are filled in; the "user" plus phone form is the same one
        // followerListHas looks for below.
        page.username = "user989157730002";

        new ActionHandler().openMelvavioProfile(page);

        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        // Waits for both the formatted count 2, one for each post made above, and the follow
        // label, so the header is loaded before it is tapped.
        TestBackend.await(() -> text(screen, NumberFormatter.format(2)) != null
                && text(screen, main.getString(R.string.melvavioFollowAction)) != null);
        tap(text(screen, main.getString(R.string.melvavioFollowAction)));
        // Polls the server because the follow goes out asynchronously. An exception from the
        // backend call counts as not yet followed, so await keeps retrying instead of stopping.
        TestBackend.await(() -> {
            try {
                return followerListHas(page.id, "user989157730001", other);
            } catch (Exception e) {
                return false;
            }
        });
        // After the follow, the button's label must change to the followed text.
        TestBackend.await(() -> text(screen, main.getString(R.string.melvavioIsFollowed)) != null);
        assertTrue(followerListHas(page.id, "user989157730001", other));
    }
}
