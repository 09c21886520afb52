/*
 * Checks that the helpers reached through ContactsManager.getInstance(1) are the same instances as
 * DatabaseHelper, MessengerManager2 and MessengerPreferences for index 1, and not those of account
 * 0. A chat is written through account 1's updateChat and looked up in both accounts' stored chat
 * lists. A draft is then set in account 1 and read back from account 0.
 */
package ir.ralbefen.messenger.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatObject;

/** Each account's helpers reach that account's own services and storage. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesJobsTest {

    /**
     * Walks the account's stored chat list for a matching object_guid; an empty list gives false.
     */
    private static boolean listed(int account, String guid) {
        for (ChatObject chat : DatabaseHelper.getInstance(account).getChatList().chats) {
            if (guid.equals(chat.object_guid)) {
                return true;
            }
        }
        return false;
    }

    // A second account's managers use its own database and preferences, so a chat saved
    // there stays out of the first account.
    @Test
    public void accountsKeepTheirOwnStorage() {
        ContactsManager second = ContactsManager.getInstance(1);
        // assertSame compares identity, so the manager must hand back the shared per-account
        // instance and not a new copy.
        assertSame(DatabaseHelper.getInstance(1), second.getDatabaseHelper());
        assertSame(MessengerManager2.getInstance(1), second.getContactsController());
        assertSame(MessengerPreferences.getInstance(1), second.getMessengerPreferences());
        assertNotSame(second.getDatabaseHelper(), ContactsManager.getInstance(0).getDatabaseHelper());
        // The database name ends in the account index, so each account opens its own database.
        assertEquals("Rubika1_1", DatabaseHelper.getInstance(1).getDatabaseName());

        ChatObject chat = new ChatObject();
        chat.object_guid = "g989300001101";
        second.getContactsController().updateChat(chat, 1, true);
        assertTrue(listed(1, "g989300001101"));
        // The guid must appear only under account 1.
        assertFalse(listed(0, "g989300001101"));

        second.getMessengerPreferences().setDialogDraft("g989300001101", "draft of account 1");
        // Account 0 has no draft for this guid, and reading it gives an empty string, not null.
        assertEquals("", MessengerPreferences.getInstance(0).getDialogDraft("g989300001101"));
    }
}
