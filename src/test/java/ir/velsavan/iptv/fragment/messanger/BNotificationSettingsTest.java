/*
 * Opens the notification settings screen for a fresh user, turns off the first switch, presses the
 * second action bar item to save, and reads the notification settings back from the test backend.
 * It checks that only the message-notification flag changed and that group message preview stayed
 * on, so a save that reset the other fields would fail.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class BNotificationSettingsTest {

    /** Turning off message notifications and pressing done stores it at the server. */
    @Test
    public void switchingOffMessageNotificationsIsSaved() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989151200001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationSettingsFragment screen = new NotificationSettingsFragment();
        main.presentFragment(screen);
        // Waits for the first switch to exist and be on, meaning the settings have loaded, so the
        // tap turns a loaded true into false.
        TestBackend.await(() -> MelvViews.first(screen.getFragmentView(), TextSwitchCell.class) != null
                && MelvViews.first(screen.getFragmentView(), TextSwitchCell.class).isChecked());
        TextSwitchCell messages = MelvViews.first(screen.getFragmentView(), TextSwitchCell.class);
        messages.performClick();
        assertFalse(messages.isChecked());
        // Item 1 of the action bar menu is the done action; the screen leaving the stack marks the
        // save as finished before the server is read.
        screen.getActionBar().createMenu().getItem(1).performClick();
        TestBackend.await(() -> !MainActivity.fragmentStack.contains(screen));
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        JsonObject setting = TestBackend.call("getNotificationSetting", new JsonObject(), auth)
                .getAsJsonObject("notification_setting");
        assertFalse(setting.get("user_notification").getAsBoolean());
        assertTrue(setting.get("group_message_preview").getAsBoolean());
    }
}
