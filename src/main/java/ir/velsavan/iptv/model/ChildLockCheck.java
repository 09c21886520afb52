/*
 * Check run before a melvavio page opens. It reads the child lock settings of the currently
 * selected account and blocks the page only when private chats are set to Nobody.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.ToastHelper;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * Asks the child lock before the photo network (melvavio pages) is opened. The lock's rules are
 * kept for messenger chats; when private chats are closed to everybody, pages of people are
 * closed too, and the user is told so.
 */
public class ChildLockCheck {

    /**
     * The constructor is private, so the class is used only through its static check.
     */
    private ChildLockCheck() {
    }

    /** True when a melvavio page may be opened; otherwise shows why not and returns false. */
    public static boolean canOpenMelvavioWithAlert() {
        ChildLockSettingObject settings = AppPreferences.getInstance(UserConfig.selectedAccount).getChildLockSettings();
        // Any null step in the settings chain counts as unlocked, so settings that are missing or
        // were never saved let the page open.
        boolean locked = settings != null && settings.messengerSettingObject != null
                && settings.messengerSettingObject.chatSetting != null
                && settings.messengerSettingObject.chatSetting.accessLevel == MessengerChildLockObject.AccessLevelEnum.Nobody;
        if (locked) {
            // Shows the message with the application context, so no activity has to be passed in.
            ToastHelper.showToast(ApplicationLoader.applicationContext, "قفل کودک باز کردن صفحه‌ها را بسته است");
        }
        return !locked;
    }
}
