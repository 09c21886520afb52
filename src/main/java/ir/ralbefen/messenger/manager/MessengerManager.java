package ir.ralbefen.messenger.manager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One account's record of the messages on their way to the server. A message the server has not
 * confirmed and that is no longer being sent is shown as unsent (ChatListItem asks here), so the
 * sending code marks each message while its request runs.
 */
public class MessengerManager extends AccountServices {

    private static final Map<Integer, MessengerManager> instances = new ConcurrentHashMap<>();

    /** rnd values of the messages being sent, by chat guid. */
    private final Map<String, Set<Long>> sendingByChat = new ConcurrentHashMap<>();

    public MessengerManager(int accountId) {
        super(accountId);
    }

    public static MessengerManager getInstance(int accountId) {
        MessengerManager manager = instances.get(accountId);
        if (manager == null) {
            synchronized (MessengerManager.class) {
                manager = instances.get(accountId);
                if (manager == null) {
                    manager = new MessengerManager(accountId);
                    instances.put(accountId, manager);
                }
            }
        }
        return manager;
    }

    /** Marks a message (by its chat and client-side rnd) as being sent. */
    public void markMessageSending(String objectGuid, long rnd) {
        if (objectGuid == null) {
            return;
        }
        sendingByChat.computeIfAbsent(objectGuid, guid -> ConcurrentHashMap.newKeySet()).add(rnd);
    }

    /** Ends the sending mark, whether the server accepted the message or the send failed. */
    public void markMessageSendDone(String objectGuid, long rnd) {
        if (objectGuid == null) {
            return;
        }
        Set<Long> sending = sendingByChat.get(objectGuid);
        if (sending != null) {
            sending.remove(rnd);
        }
    }

    public boolean isMessageSending(String objectGuid, long rnd) {
        if (objectGuid == null) {
            return false;
        }
        Set<Long> sending = sendingByChat.get(objectGuid);
        return sending != null && sending.contains(rnd);
    }
}
