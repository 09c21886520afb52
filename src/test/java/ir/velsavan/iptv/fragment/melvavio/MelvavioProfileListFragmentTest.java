/*
 * Robolectric test that the followers list of the page in use shows a page that follows it. The
 * page in use is set directly in AppMelvavioPreferences for account 0. Both pages call the
 * backend, and the second page sends a follow request. Only then is MelvavioProfileListFragment
 * presented and searched for the follower's username.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MelvavioProfileListFragmentTest {

    static View find(View view, String text) {
        // Unlike the isShown searches in the other tests, this one ignores visibility, so hidden
        // text also matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The followers list of the page in use shows a page that follows it. */
    @Test
    public void followersListShowsFollower() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989157700001");
        MelvavioProfileObject mine = new MelvavioProfileObject();
        mine.id = "tc-page-list-a";
        // Makes tc-page-list-a the app's own page for account 0, so the followers list opened
        // below belongs to it.
        AppMelvavioPreferences.getInstance(0).setMyProfile(mine);
        JsonObject asMe = new JsonObject();
        asMe.addProperty("profile_id", "tc-page-list-a");
        // Page a calls the list endpoint before the follow; in the profile test, the same kind of
        // call is what makes a page known to the follow lists.
        TestBackend.call("getMelvavioProfileListAlt2", asMe, TestBackend.signIn("989157700001"));
        JsonObject follow = new JsonObject();
        follow.addProperty("profile_id", "tc-page-list-b");
        follow.addProperty("followee_id", "tc-page-list-a");
        follow.addProperty("f_type", "Follow");
        // Page b follows page a under the second phone's session.
        TestBackend.call("requestFollow", follow, TestBackend.signIn("989157700002"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presentFragment(new MelvavioProfileListFragment(MelvavioProfileListFragment.TYPE_FOLLOWERS));
        View screen = MainActivity.fragmentStack.get(0).getFragmentView();
        // Waits for the asynchronous load; the assertNotNull after it repeats the check so that a
        // failure is reported through JUnit.
        TestBackend.await(() -> find(screen, "user989157700002") != null);
        assertNotNull(find(screen, "user989157700002"));
    }
}
