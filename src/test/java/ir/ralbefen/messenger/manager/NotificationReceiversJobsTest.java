/*
 * Robolectric tests that fire AutoMessageHeardReceiver and NotificationDismissReceiver through
 * real broadcasts and check which notifications end up read. notify seeds unread message
 * notifications in DatabaseHelper for account 0. broadcast delivers an explicit intent to one
 * receiver and drains the main looper, so onReceive has finished before the assertions. unread
 * counts what is left for a single chat. Each test uses its own chat guid, so unread only ever
 * counts that test's rows.
 */
package ir.ralbefen.messenger.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.MessageDataObject;
import ir.velsavan.iptv.model.messenger.ShowNotificationObject;
import testsupport.TestBackend;

/** The notification actions, delivered as the notification's intents deliver them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversJobsTest {

    /** Stores unread message notifications of a chat as the push handler does. */
    private static void notify(String guid, int count) {
        ArrayList<ShowNotificationObject> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ShowNotificationObject notification = new ShowNotificationObject();
            // The id joins guid and index so each notification in a batch is distinct, e.g. guid-0
            // and guid-1 for count 2.
            notification.notification_id = guid + "-" + i;
            notification.type = ShowNotificationObject.TypeEnum.Message;
            notification.text = "hi " + i;
            notification.message_data = new MessageDataObject();
            notification.message_data.object_guid = guid;
            notification.message_data.object_type = ChatObject.ChatType.User;
            // Message ids run from 1 to count, so for count 2 the newest id is 2, the id the heard
            // test passes as message_id.
            notification.message_data.message_id = i + 1;
            list.add(notification);
        }
        DatabaseHelper.getInstance(0).insertNotifications(list);
    }

    /** How many of the chat's stored notifications are still unread. */
    private static int unread(String guid) {
        int count = 0;
        for (ShowNotificationObject notification : DatabaseHelper.getInstance(0).getUnreadNotifications()) {
            // Rows without message_data are skipped, not dereferenced.
            if (notification.message_data != null && guid.equals(notification.message_data.object_guid)) {
                count++;
            }
        }
        return count;
    }

    private static void broadcast(Class<?> receiver, Intent extras) {
        Context context = RuntimeEnvironment.getApplication();
        // setClassName makes the intent explicit to the receiver class, so it is delivered without
        // any action or intent filter.
        context.sendBroadcast(extras.setClassName(context, receiver.getName()));
        // Broadcasts are dispatched on the main looper; idling it runs onReceive before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // "mark as heard" reads the chat's notifications and tells the server the chat is seen.
    @Test
    public void heardActionMarksChatSeen() throws Exception {
        TestBackend.signInApp("989300000101");
        String guid = "c989300000101";
        notify(guid, 2);
        ChatObject chat = new ChatObject();
        chat.object_guid = guid;
        chat.count_unseen = 2;
        ChatObject.ChatType type = ChatObject.ChatType.User;
        // The chat is put into MessengerManager2's cache with two unseen, so the later await can
        // watch count_unseen drop to 0.
        MessengerManager2.getInstance(0).updateChat(chat, 0, false);
        assertEquals(2, unread(guid));

        // The extras carry the chat guid, the type as its enum name and the last message id as a
        // long.
        broadcast(AutoMessageHeardReceiver.class, new Intent().putExtra("object_guid", guid)
                .putExtra("object_type", type.name()).putExtra("message_id", 2L));

        assertEquals(0, unread(guid));
        // The seen call to the server is asynchronous, so the cached chat is polled instead of
        // checked once.
        TestBackend.await(() -> MessengerManager2.getInstance(0).chatsByGuid.get(guid).chat.count_unseen == 0);
    }

    // Without a message id nothing is marked.
    @Test
    public void heardActionWithoutMessageIsIgnored() throws Exception {
        String guid = "c989300000102";
        notify(guid, 1);
        // Only message_id is left out, and the single notification stays unread.
        broadcast(AutoMessageHeardReceiver.class, new Intent().putExtra("object_guid", guid).putExtra("object_type", "User"));
        assertEquals(1, unread(guid));
    }

    // Swiping one chat's notification away reads that chat's only; the summary reads all.
    @Test
    public void dismissReadsOneChatThenAll() {
        String one = "c989300000103";
        String other = "c989300000104";
        notify(one, 2);
        notify(other, 1);

        // The dismiss receiver reads the key "objectGuid", not the heard receiver's "object_guid".
        broadcast(NotificationDismissReceiver.class, new Intent().putExtra("objectGuid", one));
        assertEquals(0, unread(one));
        assertEquals(1, unread(other));

        // An intent with neither a guid nor the summary extra marks nothing.
        broadcast(NotificationDismissReceiver.class, new Intent());
        assertEquals(1, unread(other));
        broadcast(NotificationDismissReceiver.class, new Intent().putExtra("summary", "1"));
        assertEquals(0, unread(other));
        // After the summary dismiss no unread notification remains in any chat.
        assertEquals(0, DatabaseHelper.getInstance(0).getUnreadNotificationCount());
    }
}
