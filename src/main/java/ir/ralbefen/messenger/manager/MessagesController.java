/*
 * Holds no state beyond what AccountServices gives it. getInstance keeps one instance per account
 * id in a static concurrent map and creates it lazily under the class lock.
 */
package ir.ralbefen.messenger.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One account's controller of its message lists. AccountServices hands it out per account as
 * getMessagesController(), so helpers reach the account's instance without holding it.
 */
public class MessagesController extends AccountServices {

    private static final Map<Integer, MessagesController> instances = new ConcurrentHashMap<>();

    public MessagesController(int accountId) {
        super(accountId);
    }

    public static MessagesController getInstance(int accountId) {
        // The id is checked again under the lock, so a second thread that missed the first get
        // does not create a rival instance.
        MessagesController instance = instances.get(accountId);
        if (instance == null) {
            synchronized (MessagesController.class) {
                instance = instances.get(accountId);
                if (instance == null) {
                    instance = new MessagesController(accountId);
                    instances.put(accountId, instance);
                }
            }
        }
        return instance;
    }
}
