/*
 * Base class for per-account managers: it keeps the account index given at construction and offers
 * one getter per collaborating service. Each getter looks up that service's per-account object
 * through the service's static getInstance(accountId). Subclasses pass their own index to this
 * constructor, as AutoDownloadManager does, so every service reached through these getters belongs
 * to the same account.
 */
package ir.ralbefen.messenger.manager;

import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.fragment.messanger.MessengerController;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.StoryController;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;

public class AccountServices {

    /**
     * Fixed for the object's lifetime; every getter passes it unchanged, so it must be an index
     * that each service's getInstance accepts.
     */
    public final int accountId;

    public AccountServices(int accountId) {
        this.accountId = accountId;
    }

    /**
     * No getter caches its result; each call goes back to the service's getInstance, so callers
     * get whatever that service returns for this account at that moment.
     */
    final protected ApiMessangerClient getApiController() {
        return ApiMessangerClient.getInstance(accountId);
    }

    final public AppPreferences getAppPreferences() {
        return AppPreferences.getInstance(accountId);
    }

    final protected MessagesController getMessagesController() {
        return MessagesController.getInstance(accountId);
    }

    final protected DatabaseHelper getDatabaseHelper() {
        return DatabaseHelper.getInstance(accountId);
    }

    final public AppMelvavioPreferences getMelvavioPreferences() {
        return AppMelvavioPreferences.getInstance(accountId);
    }

    final protected MessengerController getMessengerController() {
        return MessengerController.getInstance(accountId);
    }

    final protected MessengerManager getDataController() {
        return MessengerManager.getInstance(accountId);
    }

    final public MessengerManager2 getContactsController() {
        return MessengerManager2.getInstance(accountId);
    }

    final public MessengerPreferences getMessengerPreferences() {
        return MessengerPreferences.getInstance(accountId);
    }

    final protected NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(accountId);
    }

    final protected AccountChatManager getMediaController() {
        return AccountChatManager.getInstance(accountId);
    }

    final public MelvavioDataManager getMelvavioController() {
        return MelvavioDataManager.getInstance(accountId);
    }

    final public StoryController getStoryController() {
        return StoryController.getInstance(accountId);
    }

    final protected ContactsManager getFileLoader() {
        return ContactsManager.getInstance(accountId);
    }

}
