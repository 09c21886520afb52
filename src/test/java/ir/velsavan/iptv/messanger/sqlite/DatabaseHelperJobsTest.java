/*
 * Robolectric tests for the local database of account slot 0, reached through
 * DatabaseHelper.getInstance(0). Data is written either directly or through MessengerManager2's
 * update handlers, then read back from the database. Small helpers build minimal group chats and
 * text messages. Guids and ids differ from test to test, so one test's rows are not mistaken for
 * another's. Steps that finish in the background are checked by polling with TestBackend.await.
 */
package ir.velsavan.iptv.messanger.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ChatUpdateObject;
import ir.velsavan.iptv.model.MessageUpdateObject;
import ir.velsavan.iptv.fragment.messanger.SearchAdapter2;
import ir.velsavan.iptv.model.messenger.DialogFilter;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.UserObject2;
import model.ChatListItem;
import testsupport.TestBackend;

/** The account's local database as the managers that hold it store and read back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperJobsTest {

    /**
     * Every test here works on account slot 0.
     */
    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(0);
    }

    /**
     * A minimal group chat, with the guid set on both the chat and its abs_object.
     */
    private static ChatObject chat(String guid, String title) {
        ChatObject chat = new ChatObject();
        chat.object_guid = guid;
        chat.abs_object = new ChatAbsObject();
        chat.abs_object.object_guid = guid;
        chat.abs_object.type = ChatObject.ChatType.Group;
        chat.abs_object.title = title;
        return chat;
    }

    /**
     * Scans the whole stored chat list for the guid.
     */
    private static boolean listed(String guid) {
        for (ChatObject chat : db().getChatList().chats) {
            if (guid.equals(chat.object_guid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The time is 1000 + id, so a higher id is also later: id 2 gives time 1002.
     */
    private static RGHMessage message(long id, String text) {
        RGHMessage message = new RGHMessage();
        message.message_id = id;
        message.text = text;
        message.type = RGHMessage.MessageTypeEnum.Text;
        message.time = 1000 + id;
        return message;
    }

    // A chat the manager saves lands in the account's database file, is found by
    // its title, and a server delete takes it out again.
    @Test
    public void chatIsSavedSearchedAndDeleted() {
        String guid = "g989300000201";
        MessengerManager2.getInstance(0).updateChat(chat(guid, "Hiking Club 201"), 5, true);
        assertTrue(db().getDatabaseName().startsWith("Rubika1"));
        assertTrue(listed(guid));
        // The search is case-insensitive and matches part of the title: "club 201" finds "Hiking
        // Club 201".
        ArrayList<ChatListItem> found = db().searchChats("club 201");
        assertEquals(1, found.size());
        assertEquals("Hiking Club 201", found.get(0).chat.abs_object.title);
        // A search with no match returns an empty list, not null.
        assertTrue(db().searchChats("no such chat").isEmpty());

        ChatUpdateObject delete = new ChatUpdateObject();
        delete.object_guid = guid;
        delete.action = ChatUpdateObject.ChatUpdateAction.Delete;
        // The delete goes through the manager, which removes the stored row.
        MessengerManager2.getInstance(0).processChatUpdate(delete);
        assertFalse(listed(guid));
    }

    // Two bots that share a title are both kept, each under its own guid.
    @Test
    public void botsSharingATitleAreBothKept() {
        ArrayList<ChatAbsObject> bots = new ArrayList<>();
        for (String guid : new String[]{"b989300000210a", "b989300000210b"}) {
            ChatAbsObject bot = new ChatAbsObject();
            bot.object_guid = guid;
            bot.type = ChatObject.ChatType.Bot;
            bot.title = "Weather";
            bots.add(bot);
        }
        // The two bots share a title but have different guids. The count of 2 below shows that
        // rows are kept by guid, not by title.
        db().updateBotInfos(bots);
        ArrayList<String> guids = new ArrayList<>();
        guids.add("b989300000210a");
        guids.add("b989300000210b");
        assertEquals(2, db().getBotInfosByGuids(guids).size());
    }

    // Wiping the database empties its tables.
    @Test
    public void wipeEmptiesTables() {
        MessengerManager2.getInstance(0).updateChat(chat("g989300000202", "Wiped"), 5, true);
        db().clearAllTables(false);
        assertTrue(db().getChatList().chats.isEmpty());
    }

    // Cached messages take the server's edits and deletes.
    @Test
    public void cachedMessagesFollowEditsAndDeletes() {
        String guid = "u989300000203";
        // The page is ordered newest first (2, then 1). List.of gives an immutable list, so it is
        // copied into an ArrayList.
        ArrayList<RGHMessage> page = new ArrayList<>(List.of(message(2, "second"), message(1, "first")));
        db().saveMessages(guid, page, 0, 2);
        assertEquals("first", db().getMessage(guid, 1).text);

        MessageUpdateObject edit = new MessageUpdateObject();
        edit.action = MessageUpdateObject.Action.Edit;
        edit.object_guid = guid;
        edit.message_id = 1;
        edit.message = message(1, "first, edited");
        edit.message.is_edited = true;
        // Only the listed parameters are applied. The unknown name is included to show that the
        // edit still goes through when a parameter is unrecognised.
        edit.updated_parameters.add("text");
        edit.updated_parameters.add("is_edited");
        edit.updated_parameters.add("unknown_field");
        MessengerManager2.getInstance(0).processMessageUpdate(edit, false);
        assertEquals("first, edited", db().getMessage(guid, 1).text);
        assertTrue(db().getMessage(guid, 1).is_edited);

        MessageUpdateObject delete = new MessageUpdateObject();
        delete.action = MessageUpdateObject.Action.Delete;
        delete.object_guid = guid;
        delete.message_id = 2;
        // Deleting message 2 must leave message 1 in place.
        MessengerManager2.getInstance(0).processMessageUpdate(delete, false);
        assertNull(db().getMessage(guid, 2));
        assertNotNull(db().getMessage(guid, 1));
    }

    // An unsent message is kept by time until it is sent or dropped.
    @Test
    public void unsentMessagesAreKeptUntilDropped() throws Exception {
        String guid = "u989300000204";
        RGHMessage pending = message(0, "not yet sent");
        // The rnd value is the key used below to drop the unsent message.
        pending.rnd = 98930204;
        pending.time = 500;
        db().insertLocalMessage(pending, guid, true);
        // The window 400..600 contains time 500 and returns the message; the window 501..600 does
        // not.
        ArrayList<RGHMessage> kept = db().getLocalMessages(guid, 400, 600);
        assertEquals(1, kept.size());
        assertEquals("not yet sent", kept.get(0).text);
        assertTrue(db().getLocalMessages(guid, 501, 600).isEmpty());
        db().deleteLocalMessage(98930204);
        // The delete finishes in the background, so this polls instead of asserting at once.
        TestBackend.await(() -> db().getLocalMessages(guid, 400, 600).isEmpty());
    }

    // Opening a channel stores its info, which the channel search finds by username.
    @Test
    public void channelInfoIsCachedAndSearched() throws Exception {
        // Signing in stores the auth1 token in AppPreferences; the direct server calls below use
        // it.
        TestBackend.signInApp("989300000205");
        JsonObject add = new JsonObject();
        add.addProperty("title", "Birdwatch 205");
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        // The channel is created on the server, and its guid is read from the response.
        String guid = TestBackend.call("addChannel", add, auth).getAsJsonObject("channel").get("channel_guid").getAsString();
        JsonObject name = new JsonObject();
        name.addProperty("channel_guid", guid);
        name.addProperty("username", "birdwatch205");
        TestBackend.call("updateChannelUsername", name, auth);

        AtomicReference<MessengerManager2.ChatInfo> info = new AtomicReference<>();
        // Only the guid and type are given. The subscription stores the result once the manager
        // has resolved the chat.
        MessengerManager2.getInstance(0).resolveChat(guid, ChatObject.ChatType.Channel, null, null, null, null, null, null)
                .subscribe(info::set);
        TestBackend.await(() -> info.get() != null);
        assertEquals("Birdwatch 205", info.get().channelInfo.channel_title);
        assertEquals("Birdwatch 205", db().getChannelInfo(guid).channel_title);
        // The upper-case query finds the lower-case username, so the channel search ignores case.
        assertEquals(guid, db().searchChannels("BIRDWATCH").get(0).channel_guid);
        // An unknown guid gives null.
        assertNull(db().getChannelInfo("c-none-205"));
    }

    // Folders are kept in their order; reordering and deleting follow.
    @Test
    public void foldersKeepOrder() {
        DialogFilter work = new DialogFilter();
        work.folder_id = "f206a";
        work.name = "Work";
        work.order = 1;
        DialogFilter home = new DialogFilter();
        home.folder_id = "f206b";
        home.name = "Home";
        home.order = 2;
        db().saveFolder(work);
        db().saveFolder(home);
        HashMap<String, Integer> order = new HashMap<>();
        order.put("f206a", 3);
        // Maps a folder id to its new order. Only "f206a" changes, from 1 to 3.
        db().updateFolderOrders(order);
        db().deleteFolder("f206b");
        DialogFilter stored = null;
        for (DialogFilter folder : db().getFolders()) {
            assertFalse("f206b".equals(folder.folder_id));
            if ("f206a".equals(folder.folder_id)) {
                stored = folder;
            }
        }
        assertNotNull(stored);
        assertEquals("Work", stored.name);
        assertEquals(3, stored.order);
    }

    /**
     * Builds a search result holding just a user, then waits until that user shows up among the
     * recent chat guids, since the list is updated in the background.
     */
    private static void open(String userGuid) throws InterruptedException {
        SearchAdapter2.SearchResult result = new SearchAdapter2.SearchResult();
        result.user = new UserObject2();
        result.user.user_guid = userGuid;
        db().removeChatOrUser(result);
        TestBackend.await(() -> db().getRecentChatGuids().contains(userGuid));
    }

    // Chats opened from search form the recent list, newest first, until it is cleared.
    @Test
    public void recentChatsNewestFirstUntilCleared() throws Exception {
        open("u989300000207a");
        // The 5 ms gap gives the second open a later timestamp, so the newest-first order is
        // certain.
        Thread.sleep(5);
        open("u989300000207b");
        ArrayList<String> recent = db().getRecentChatGuids();
        // The newer guid must come before the older one.
        assertTrue(recent.indexOf("u989300000207b") < recent.indexOf("u989300000207a"));
        db().deleteRecentChats();
        assertTrue(db().getRecentChatGuids().isEmpty());
    }
}
