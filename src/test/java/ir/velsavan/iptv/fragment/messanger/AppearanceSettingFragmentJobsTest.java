/*
 * Drives the appearance screen through user taps and checks both app state and the test backend
 * afterwards. One test turns auto night mode on at the server and waits until the screen's theme
 * strip and the local copy both reflect it. It then taps the Dark theme and polls the backend
 * until the flag reads false. The other test follows the chat background row to the wallpapers
 * screen. Screens are reached from the main list, and the theme in use before a test is put back
 * in a finally block so later tests start from the same theme.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.jallavan.rghapp.ThemeUtils;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AppearanceSettingFragmentJobsTest {

    /** The appearance screen's loads end with it, so none reaches the next test. */
    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    private static String auth() {
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    /** Opens the appearance screen from the main list. */
    private static AppearanceSettingFragment openFromMainList(String phone) throws Exception {
        MainActivity main = MsgViews.open(phone, null);
        MsgViews.text(main.getWindow().getDecorView(), main.getString(R.string.screen_appearance)).performClick();
        // The cast fails if the tap left some other screen on top of the stack.
        return (AppearanceSettingFragment) MsgViews.top();
    }

    // Tapping a colour theme of the server's strip makes it current and turns auto night mode off at the server.
    @Test
    public void pickedThemeIsAppliedAndEndsAutoNightMode() throws Exception {
        // Kept so the finally block can restore the theme, which this test changes for the whole
        // app.
        ThemeUtils.ThemeInfo before = ThemeUtils.getCurrentTheme();
        try {
            TestBackend.signInApp("989310000031");
            JsonObject settings = new JsonObject();
            settings.addProperty("auto_night_mode", true);
            JsonObject input = new JsonObject();
            input.add("settings", settings);
            TestBackend.call("setSetting", input, auth());

            AppearanceSettingFragment screen = openFromMainList("989310000031");
            // Both conditions are needed: tapping before the seeded true reaches the local copy
            // would leave nothing for the tap to turn off.
            TestBackend.await(() -> MsgViews.row(screen, "Dark") != null
                    && MessengerPreferences.getInstance(0).getAppearanceSetting().auto_night_mode);
            ((View) MsgViews.text(MsgViews.row(screen, "Dark"), "Dark").getParent()).performClick();

            // Checked without waiting, because the test expects the tap to apply the theme at
            // once; only the server side is polled.
            assertEquals("dark", ThemeUtils.getCurrentTheme().themeId);
            // Polls the backend rather than the local copy, because the point is that the change
            // reached the server; an IOException becomes an AssertionError so it fails the test at
            // once.
            TestBackend.await(() -> {
                try {
                    return !TestBackend.call("getAppearanceSetting", new JsonObject(), auth())
                            .getAsJsonObject("appearance_setting").get("auto_night_mode").getAsBoolean();
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            // Runs even when an assertion fails, so a failed test does not leave Dark applied for
            // the tests after it.
            ThemeUtils.applyTheme(before, true, false);
        }
    }

    // The chat background row opens the wallpapers screen.
    @Test
    public void backgroundRowOpensWallpapers() throws Exception {
        AppearanceSettingFragment screen = openFromMainList("989310000051");
        MsgViews.tapRow("تغییر پس زمینه گفتگو");
        assertTrue(MsgViews.top() instanceof WallpapersActivity);
        // The appearance screen must stay on the fragment stack beneath the wallpapers screen
        // rather than being replaced by it.
        assertTrue(MainActivity.fragmentStack.contains(screen));
    }
}
