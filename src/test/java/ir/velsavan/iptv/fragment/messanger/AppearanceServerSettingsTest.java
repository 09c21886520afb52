/*
 * Checks, under Robolectric, that opening the appearance screen fetches the user's appearance
 * settings from the test backend and stores them in MessengerPreferences for account 0, replacing
 * what the device held. Each test first seeds a local value that differs from what the server will
 * answer. It then opens the screen through the main list and waits until the stored object changes
 * before asserting, so the end of the wait itself shows that the server reply arrived. Any
 * server-side state is set beforehand through TestBackend calls made with the app's auth token.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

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
import ir.velsavan.iptv.model.messenger.AppearanceSettingObject;
import ir.velsavan.iptv.model.messenger.ChatBackGroundObject;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class AppearanceServerSettingsTest {

    /** The appearance screen's loads end with it, so none reaches the next test. */
    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    /**
     * Taps the view whose text exactly matches the localized appearance title in the main
     * activity's view tree; the screen then starts its own settings load.
     */
    private static void openAppearance(MainActivity main) {
        MelvViews.tap(MelvViews.exact(main.getWindow().getDecorView(), main.getString(R.string.screen_appearance)));
    }

    /**
     * A new user, who never saved a text size, opens the appearance screen; the size the
     * server answers (the default 15, not 0) replaces the one this device had.
     */
    @Test
    public void newUserGetsTheDefaultTextSize() throws Exception {
        MainActivity main = MsgViews.open("989520000031", null);
        // A local size of 20 is seeded so the wait below can tell the server's answer from the old
        // value; had the seed been 15, the wait would end at once and prove nothing.
        AppearanceSettingObject earlier = new AppearanceSettingObject();
        earlier.android_font_size = 20;
        MessengerPreferences.getInstance(0).setAppearanceSetting(earlier);
        openAppearance(main);
        // Waits only for a change, not for 15, so a wrong server value still ends the wait and
        // fails the assertion instead of timing out.
        TestBackend.await(() -> MessengerPreferences.getInstance(0).getAppearanceSetting().android_font_size != 20);
        assertEquals(15, MessengerPreferences.getInstance(0).getAppearanceSetting().android_font_size);
    }

    /** The chat background saved for the theme comes back with the appearance settings. */
    @Test
    public void savedThemeBackgroundComesBack() throws Exception {
        MainActivity main = MsgViews.open("989520000032", null);
        JsonObject color = new JsonObject();
        color.addProperty("color", "#D7E8C9");
        JsonObject choice = new JsonObject();
        // The background is keyed to the theme applied right now, so the settings returned for
        // that theme carry it back.
        choice.addProperty("theme_id", ThemeUtils.getCurrentTheme().themeId);
        choice.addProperty("chat_background_type", "Color");
        choice.add("chat_background_color", color);
        JsonObject settings = new JsonObject();
        settings.add("theme_background", choice);
        JsonObject input = new JsonObject();
        input.add("settings", settings);
        // Stores the choice at the server first, using the auth token the app holds for account 0.
        TestBackend.call("setSetting", input, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1));
        // Resets the local copy to a fresh object, so a non-null background seen by the wait below
        // can only have come from the server.
        MessengerPreferences.getInstance(0).setAppearanceSetting(new AppearanceSettingObject());

        openAppearance(main);
        TestBackend.await(() -> MessengerPreferences.getInstance(0).getAppearanceSetting().getChatBackground() != null);
        ChatBackGroundObject background = MessengerPreferences.getInstance(0).getAppearanceSetting().getChatBackground();
        assertEquals(ChatBackGroundObject.BackGroundTypeEnum.Color, background.chat_background_type);
        assertEquals("#D7E8C9", background.chat_background_color.color);
    }
}
