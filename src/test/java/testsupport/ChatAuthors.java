/*
 * Test helper that makes a user known to the app as a message author in a chat. It signs the phone
 * in at TestBackend and gives the user a first name. It waits for ContactsManager to fetch that
 * user, then saves one message by them into the local database under the chat.
 */
package testsupport;


import java.util.ArrayList;
import java.util.List;

import ir.ralbefen.messenger.manager.ContactsManager;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.messenger.RGHMessage;

/** People the signed-in app knows as writers in a chat (the chat's local member search). */
public final class ChatAuthors {

    /**
     * Holds only a static helper; no instances are made.
     */
    private ChatAuthors() {
    }

    /**
     * Signs phone up at the stand-in with a first name, lets the app fetch and store that user,
     * and caches one message of theirs in chatGuid. Returns the user's guid.
     */
    public static String wroteIn(String phone, String first, String chatGuid, long messageId) throws Exception {
        String auth = TestBackend.signIn(phone);
        TestBackend.name(auth, first, null);
        String guid = TestBackend.userGuid(auth);
        // Blocks until getUserInfo emits its first item, so the app has fetched the user before a
        // message names them as author.
        RxAwait.first(ContactsManager.getInstance(0).getUserInfo(guid));
        RGHMessage message = new RGHMessage();
        message.message_id = messageId;
        message.author_object_guid = guid;
        message.text = "hello";
        // The message goes in inside a mutable list, saved under chatGuid, with messageId passed
        // again as the last argument.
        DatabaseHelper.getInstance(0).saveMessages(chatGuid, new ArrayList<>(List.of(message)), 0, messageId);
        return guid;
    }
}
