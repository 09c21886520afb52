/*
 * Keeps one controller per account id in a static map and forwards chat-opening requests to that
 * account's contacts controller.
 */
package ir.velsavan.iptv.fragment.messanger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ir.ralbefen.messenger.manager.AccountServices;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;

/**
 * One account's controller of the messenger screens (opening chats, applying chat changes made
 * from a screen). AccountServices hands it out per account as getMessengerController().
 */
public class MessengerController extends AccountServices {

    /**
     * Entries are never removed, so once a controller is created for an id it lives as long as the
     * process.
     */
    private static final Map<Integer, MessengerController> instances = new ConcurrentHashMap<>();

    public MessengerController(int accountId) {
        super(accountId);
    }

    public static MessengerController getInstance(int accountId) {
        // The first read is lock-free and only a miss takes the class lock. Checking again inside
        // the lock stops two threads from creating two controllers for the same id.
        MessengerController instance = instances.get(accountId);
        if (instance == null) {
            synchronized (MessengerController.class) {
                instance = instances.get(accountId);
                if (instance == null) {
                    instance = new MessengerController(accountId);
                    instances.put(accountId, instance);
                }
            }
        }
        return instance;
    }

    /**
     * Opens the chat screen (see MessengerManager2.openChat); the other arguments are records
     * callers may hold and are not needed here.
     */
    public void presentChat(String guid, ChatObject.ChatType type, Object a1, Object a2, Object a3, Object a4, Object a5,
            ChatAbsObject absObject, Object a6, Object a7, Object a8, Object a9, int i) {
        // Only guid and type are passed on. Every other argument, absObject and i included, is
        // ignored, and the remaining openChat slots get null or false.
        getContactsController().openChat(guid, type, null, null, null, null, null, null, false);
    }
}
