package ir.velsavan.iptv.fragment.messanger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ir.ralbefen.messenger.manager.AccountServices;

/**
 * One account's controller of the messenger screens (opening chats, applying chat changes made
 * from a screen). AccountServices hands it out per account as getMessengerController().
 */
public class MessengerController extends AccountServices {

    private static final Map<Integer, MessengerController> instances = new ConcurrentHashMap<>();

    public MessengerController(int accountId) {
        super(accountId);
    }

    public static MessengerController getInstance(int accountId) {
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
}
