/*
 * Checks that ChatListItem rows derive their display fields from a user or from a chat object. A
 * user row is built with fromUser and compared against the signed-in account from AppPreferences.
 * A chat row is filled in by hand and then refreshed with refreshDisplay.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.TestBackend;

/** A chat-list row shows its chat's title, kind, last message and pin state. */
@RunWith(RobolectricTestRunner.class)
public class ChatListItemTest {

    // A row made for a user shows the user's name; the user's own row is marked as such,
    // and rows of the same chat are the same row.
    @Test
    public void userRowShowsTheNameAndKnowsTheOwnChat() throws Exception {
        // The signed-in account becomes the current user that fromUser compares against to set
        // isMyChat.
        TestBackend.signInApp("989370000045");
        UserObject2 me = AppPreferences.getInstance(0).getCurrentUser();
        UserObject2 other = new UserObject2();
        other.user_guid = "u-core-45";
        other.first_name = "Sara";
        other.last_name = "Karimi";
        ChatListItem row = ChatListItem.fromUser(0, other);
        // The title joins the first and last name with one space.
        assertEquals("Sara Karimi", row.title);
        assertTrue(row.isUser);
        assertFalse(row.isMyChat);
        assertTrue(ChatListItem.fromUser(0, me).isMyChat);
        // Two rows built from the same user count as the same chat.
        assertTrue(row.isSameChat(ChatListItem.fromUser(0, other)));
    }

    // A group row shows the last message with its author, and a pin not yet sent wins
    // over the server's pin state.
    @Test
    public void groupRowShowsTheAuthorAndTheUnsentPin() throws Exception {
        TestBackend.signInApp("989370000145");
        ChatListItem row = new ChatListItem(0);
        row.chat = new ChatObject();
        row.chat.object_guid = "g-core-45";
        row.chat.abs_object = new ChatAbsObject();
        row.chat.abs_object.type = ChatObject.ChatType.Group;
        row.chat.abs_object.title = "Core team";
        row.chat.last_message = new ChatObject.ChatMessage();
        row.chat.last_message.text = "hello";
        row.chat.last_message.author_title = "Ali";
        // The server says the chat is not pinned, but a local pin is waiting to be sent, and that
        // local state decides isPinned.
        row.chat.is_pinned = false;
        row.chat.local_is_pinned_not_sent = true;
        row.chat.local_is_pinned = true;
        // refreshDisplay copies the title, the last message and its author, the group kind and the
        // pin state onto the row fields read below.
        row.refreshDisplay();
        assertEquals("Core team", row.title);
        assertEquals("hello", row.text);
        assertEquals("Ali", row.authorTitle);
        assertTrue(row.isGroup);
        assertTrue(row.isPinned);
    }
}
