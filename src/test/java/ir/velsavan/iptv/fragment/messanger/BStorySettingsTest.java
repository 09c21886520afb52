/*
 * Drives the story-settings screen end to end under Robolectric and checks that each change
 * reaches the backend for the page. `open` signs the app in, builds `MainActivity` and pushes a
 * `StorySettingsFragment` for a page id. The tests then find list rows by their exact label with
 * `row`, tap them, and poll the backend with `getStorySetting` until the stored setting matches.
 * `MainActivity.fragmentStack` is static and shared, so `open` clears it first and `top` always
 * reads its last entry.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.InstaProfileObject;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BStorySettingsTest {

    /** The list row that shows this text, or null. */
    private static View row(View view, String text) {
        // Depth-first search for a `TextView` whose whole text equals `text`; a partial match does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            // Climbs from the matching text to the view that sits directly under a `RecyclerView`,
            // so the caller gets the whole row cell (for example a `TextSwitchCell`) rather than
            // its label.
            while (row.getParent() != null && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            // A matching text outside any `RecyclerView` gives null here, and the search goes on
            // with the next sibling instead of returning it.
            return row.getParent() != null ? row : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static StorySettingsFragment open(String phone, String pageId) throws Exception {
        // Screens left on the static stack by an earlier test would otherwise make `top()` return
        // the wrong fragment.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        // The activity is built only after sign-in, so it starts with the signed-in account's
        // stored auth.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StorySettingsFragment screen = new StorySettingsFragment(new InstaProfileObject(pageId));
        main.presentFragment(screen);
        return screen;
    }

    private static JsonObject storySettingAtServer(String pageId) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("profile_id", pageId);
        // Reads the same auth key the app itself stored at sign-in, so the backend answers for the
        // app's user.
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        return TestBackend.call("getStorySetting", input, auth).getAsJsonObject("profile_setting");
    }

    private static Object top() {
        return MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1);
    }

    /** Turning on save to gallery is stored for the page. */
    @Test
    public void saveToGalleryIsStored() throws Exception {
        StorySettingsFragment screen = open("989151700001", "pageB17");
        String label = screen.getParentActivity().getString(R.string.saveToGallery);
        // Rows appear only after the page's settings load asynchronously, so the test waits before
        // casting the row.
        TestBackend.await(() -> row(screen.getFragmentView(), label) != null);
        TextSwitchCell toggle = (TextSwitchCell) row(screen.getFragmentView(), label);
        toggle.performClick();
        assertTrue(toggle.isChecked());
        // The toggle is sent to the backend asynchronously, so the backend is polled until
        // `story_save_to_gallery` reads true.
        TestBackend.await(() -> storySettingAtServerQuiet("pageB17"));
    }

    private static boolean storySettingAtServerQuiet(String pageId) {
        try {
            return storySettingAtServer(pageId).get("story_save_to_gallery").getAsBoolean();
        } catch (Exception e) {
            // Any failure becomes unchecked, so the caller's wait condition needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** The reply row opens the reply choices; choosing nobody is stored for the page. */
    @Test
    public void replyRuleNobodyIsStored() throws Exception {
        StorySettingsFragment screen = open("989151800001", "pageB18");
        String label = screen.getParentActivity().getString(R.string.storyAllowReply);
        TestBackend.await(() -> row(screen.getFragmentView(), label) != null);
        // The row opens the choices once the page's settings have arrived.
        for (int i = 0; i < 200 && !(top() instanceof StoryReplySettingsFragment); i++) {
            row(screen.getFragmentView(), label).performClick();
            // Runs the tasks posted to the main looper so a click that does open the reply screen
            // shows up on the stack before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            // Together with the limit of 200 passes, this gives the settings about 5 seconds (200
            // × 25 ms) to arrive before the cast below fails.
            Thread.sleep(25);
        }
        StoryReplySettingsFragment replies = (StoryReplySettingsFragment) top();
        TestBackend.await(() -> row(replies.getFragmentView(), "هیچ کس") != null);
        row(replies.getFragmentView(), "هیچ کس").performClick();
        // Menu item 1 confirms the choice; the reply screen then closes itself, which the next
        // wait detects by the settings screen being on top again.
        replies.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(() -> top() == screen);
        // The backend stores the nobody choice for replies as "Off".
        assertEquals("Off", storySettingAtServer("pageB18").get("story_allow_reply").getAsString());
    }
}
