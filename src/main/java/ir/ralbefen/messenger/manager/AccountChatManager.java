/*
 * Keeps one instance per account id in a static concurrent map and creates it on the first
 * getInstance call for that id. onChatHeard works through the account's database helper, which
 * comes from AccountServices.
 */
package ir.ralbefen.messenger.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One account's handler of chat-level actions taken outside a chat screen (such as marking a chat
 * heard from a notification). AccountServices hands it out per account as getMediaController().
 */
public class AccountChatManager extends AccountServices {

    private static final Map<Integer, AccountChatManager> instances = new ConcurrentHashMap<>();

    public AccountChatManager(int accountId) {
        super(accountId);
    }

    public static AccountChatManager getInstance(int accountId) {
        // The lock-free get serves the usual case; the class lock and the second get make two
        // threads asking for a new account share one instance.
        AccountChatManager instance = instances.get(accountId);
        if (instance == null) {
            synchronized (AccountChatManager.class) {
                instance = instances.get(accountId);
                if (instance == null) {
                    instance = new AccountChatManager(accountId);
                    instances.put(accountId, instance);
                }
            }
        }
        return instance;
    }

    /** A chat was marked heard from a notification: its pending notifications are read now. */
    public void onChatHeard(String guid, ir.velsavan.iptv.model.ChatObject.ChatType type) {
        getDatabaseHelper().markNotificationsRead(guid);
    }
}
