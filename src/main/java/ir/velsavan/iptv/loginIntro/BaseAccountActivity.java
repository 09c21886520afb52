/*
 * Gives subclasses the per-account singletons (notification center, messenger manager,
 * preferences, contacts, auto-download, API client, data manager) by passing the current accountId
 * to each class's getInstance. Because every getter reads the field on each call, changing
 * accountId redirects all later lookups to another account.
 */
package ir.velsavan.iptv.loginIntro;

import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.ralbefen.messenger.manager.AutoDownloadManager;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.ralbefen.messenger.manager.MessengerPreferences;

import org.jallavan.messenger.voip.ui.UserConfig;

public class BaseAccountActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Copied from UserConfig.selectedAccount when the activity object is built.
     * LoginActivityTwoStep overwrites it from its intent in onCreate, so getters must not be used
     * before that assignment.
     */
    public int accountId = UserConfig.selectedAccount;

    protected final NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(accountId);
    }

    public final MessengerManager2 getMessengerManager() {
        return MessengerManager2.getInstance(accountId);
    }

    public final AppPreferences getAppPreferences() {
        return AppPreferences.getInstance(accountId);
    }

    protected final MessengerPreferences getMessengerPreferences() {
        return MessengerPreferences.getInstance(accountId);
    }

    protected final ContactsManager getUserManager() {
        return ContactsManager.getInstance(accountId);
    }

    protected final AutoDownloadManager getAccountManager() {
       return AutoDownloadManager.getInstance(accountId);
    }

    protected final ApiMessangerClient getApi() {
        return ApiMessangerClient.getInstance(accountId);
    }

    protected final MelvavioDataManager getMelvavioManager(){
        return MelvavioDataManager.getInstance(accountId);
    }
}
