/*
 * Checks that the GIF auto-play switch on the appearance screen shows the server's saved value. It
 * also checks that tapping the switch clears the flag both in MessengerPreferences and at the test
 * backend. The test seeds the flag at the server, builds MainActivity with Robolectric and opens
 * the screen from the main list. It forces a layout on every poll so rows can appear, and finds
 * views by exact text with a small recursive search.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AppearanceSettingsTest {

    /** The appearance screen's loads end with it, so none reaches the next test. */
    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null; children are visited in index order, so when labels are duplicated the earliest one in
     * the tree wins.
     */
    private static View find(View view, String text) {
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

    /** The saved GIF auto-play setting is shown; a tap turns it off here and at the server. */
    @Test
    public void autoPlayToggleIsSaved() throws Exception {
        // Clearing the static stack first means index 0 below is the screen this test opens.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150040011");
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        JsonObject settings = new JsonObject();
        settings.addProperty("gif_auto_play", true);
        JsonObject input = new JsonObject();
        input.add("settings", settings);
        TestBackend.call("setSetting", input, auth);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), main.getString(R.string.screen_appearance)).performClick();
        // The appearance screen is the only fragment on the cleared stack, so index 0 holds it.
        View page = MainActivity.fragmentStack.get(0).getFragmentView();
        String label = main.getString(R.string.AutoPlayMedia);
        TestBackend.await(() -> {
            // Measuring and laying out at 480 by 1600 on every poll gives the page a size, so list
            // rows that exist only once the view is sized can be created and found.
            page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 480, 1600);
            // Also waits for the server's true to reach the local copy, so the tap below flips a
            // loaded value rather than racing the load.
            return find(page, label) != null && MessengerPreferences.getInstance(0).getAppearanceSetting().gif_auto_play;
        });
        ((View) find(page, label).getParent()).performClick();

        // The local flag is expected to change as soon as the tap happens; the server copy is
        // checked by polling below.
        assertFalse(MessengerPreferences.getInstance(0).getAppearanceSetting().gif_auto_play);
        TestBackend.await(() -> {
            try {
                return !TestBackend.call("getAppearanceSetting", new JsonObject(), auth).getAsJsonObject("appearance_setting").get("gif_auto_play").getAsBoolean();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
