/*
 * Runs the chat screen's page loaders OlderLoader, NewerLoader, IntervalLoader and FilteredLoader.
 * Each is a function from an integer to an ObservableSource of LoadMessagesResult. The chat helper
 * sends messages on TestBackend and sets the manager and info fields, so it must run before any
 * loader is built. load then runs a loader once and waits for its result. Most tests load the same
 * page twice: isFromDb is false on the first answer from the server and true on the repeat read
 * from the cache.
 */
package ir.ralbefen.messenger.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import testsupport.TestBackend;

/**
 * The chat screen's page loaders as MessengerManager2 runs them: the local cache first, else the
 * server's page, which is then kept in the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageLoadersJobsTest {

    /**
     * Set by chat and used by each test's loaders afterwards; null until chat has run.
     */
    private MessengerManager2 manager;
    private MessengerManager2.ChatInfo info;

    /** Signs in, sends the texts (or images where a text starts with "img") to chat guid; returns their ids. */
    private List<Long> chat(String phone, String guid, boolean canView, String... texts) throws Exception {
        TestBackend.signInApp(phone);
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        List<Long> ids = new ArrayList<>();
        for (String text : texts) {
            JsonObject send = new JsonObject();
            send.addProperty("object_guid", guid);
            if (text.startsWith("img")) {
                JsonObject file = new JsonObject();
                file.addProperty("file_id", ids.size() + 1);
                file.addProperty("type", "Image");
                send.add("file_inline", file);
            } else {
                send.addProperty("text", text);
            }
            // Ids come from each send's message_update, in send order, so index 0 is the oldest
            // message.
            ids.add(TestBackend.call("sendMessage", send, auth).getAsJsonObject("message_update").get("message_id").getAsLong());
        }
        manager = MessengerManager2.getInstance(0);
        ChatObject chat = new ChatObject();
        chat.object_guid = guid;
        // The access set starts empty, and ViewMessages is only added when canView is true; the
        // loaders look at it to decide if the chat may be read.
        chat.access = new HashSet<>();
        if (canView) {
            chat.access.add(ChatObject.ChatAccessEnum.ViewMessages);
        }
        info = new MessengerManager2.ChatInfo(0);
        info.guid = guid;
        // updateChat's returned record is kept as info.cachedChat, and the loaders read the chat's
        // access from there.
        info.cachedChat = manager.updateChat(chat, 0, false);
        return ids;
    }

    /**
     * Observable.just(0) feeds 0 into the loader through flatMap. Any error becomes an
     * AssertionError that carries it as the cause, so the test fails with the server's reason.
     */
    private static LoadMessagesResult load(Function<Integer, ObservableSource<LoadMessagesResult>> loader) throws Exception {
        AtomicReference<LoadMessagesResult> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        Observable.just(0).flatMap(loader).subscribe(result::set, error::set);
        TestBackend.await(() -> result.get() != null || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    private static List<Long> ids(LoadMessagesResult result) {
        List<Long> ids = new ArrayList<>();
        for (RGHMessage message : result.messages) {
            ids.add(message.message_id);
        }
        return ids;
    }

    // An older page comes from the server the first time (its state is
    // kept for the chat) and from the cache after.
    @Test
    public void olderPageIsFetchedThenReadFromCache() throws Exception {
        List<Long> sent = chat("989300000001", "c989300000001", true, "one", "two", "three");
        // maxId is one past the newest id so the newest message is on the page, which lists
        // messages newest first.
        long maxId = sent.get(2) + 1;
        LoadMessagesResult first = load(new OlderLoader(manager, info.guid, maxId, 0, info));
        assertEquals(List.of(sent.get(2), sent.get(1), sent.get(0)), ids(first));
        assertEquals("three", first.messages.get(0).text);
        assertFalse(first.isFromDb);
        assertFalse(first.has_continue_older);
        // After the server fetch, the chat's dialog message state is stored as "3".
        assertEquals("3", manager.getMessengerPreferences().getDialogMessageState(info.guid));

        LoadMessagesResult again = load(new OlderLoader(manager, info.guid, maxId, 0, info));
        assertTrue(again.isFromDb);
        assertEquals(ids(first), ids(again));
        assertEquals("three", again.messages.get(0).text);
    }

    // An empty history is recorded as empty from 1 up, so it is not asked for again.
    @Test
    public void emptyHistoryIsNotFetchedAgain() throws Exception {
        chat("989300000002", "c989300000002", true);
        // A maxId of 500 leaves the upper bound open for a chat with no messages.
        LoadMessagesResult first = load(new OlderLoader(manager, info.guid, 500, 0, info));
        assertTrue(first.messages.isEmpty());
        assertFalse(first.isFromDb);
        LoadMessagesResult again = load(new OlderLoader(manager, info.guid, 500, 0, info));
        assertTrue(again.isFromDb);
        assertFalse(again.has_continue_older);
    }

    // A chat the user may not read gives an empty, final page without asking the server.
    @Test
    public void chatWithoutViewRightGivesNothing() throws Exception {
        List<Long> sent = chat("989300000003", "c989300000003", false, "hidden");
        // Without ViewMessages the page is empty and final even though a message exists on the
        // server.
        LoadMessagesResult result = load(new OlderLoader(manager, info.guid, sent.get(0) + 1, 0, info));
        assertTrue(result.messages.isEmpty());
        assertFalse(result.has_continue_older);
    }

    // The page stops at upToId, and paging ends there.
    @Test
    public void olderPageStopsAtUpToId() throws Exception {
        List<Long> sent = chat("989300000004", "c989300000004", true, "a", "b", "c");
        // upToId is the middle message's id, so the page holds the newest two and stops with no
        // older continuation.
        LoadMessagesResult result = load(new OlderLoader(manager, info.guid, sent.get(2) + 1, sent.get(1), info));
        assertEquals(List.of(sent.get(2), sent.get(1)), ids(result));
        assertFalse(result.has_continue_older);
    }

    // The newer page after a message comes newest first, then from the cache.
    @Test
    public void newerPageAfterMessage() throws Exception {
        List<Long> sent = chat("989300000005", "c989300000005", true, "a", "b", "c");
        // Anchored at the oldest message, the newer page leaves the anchor out and returns the
        // other two, newest first.
        LoadMessagesResult first = load(new NewerLoader(manager, info.guid, sent.get(0), info));
        assertEquals(List.of(sent.get(2), sent.get(1)), ids(first));
        assertFalse(first.has_continue_newer);
        LoadMessagesResult again = load(new NewerLoader(manager, info.guid, sent.get(0), info));
        assertTrue(again.isFromDb);
        assertEquals(ids(first), ids(again));
    }

    // Jumping to a message loads the window around it, then from the cache.
    @Test
    public void windowAroundMessage() throws Exception {
        List<Long> sent = chat("989300000006", "c989300000006", true, "a", "b", "c", "d", "e");
        // Anchored at the middle of five messages, the window takes in all five, so neither
        // direction continues.
        LoadMessagesResult first = load(new IntervalLoader(manager, info, info.guid, sent.get(2), 0));
        assertEquals(List.of(sent.get(4), sent.get(3), sent.get(2), sent.get(1), sent.get(0)), ids(first));
        assertFalse(first.has_continue_older);
        assertFalse(first.has_continue_newer);
        LoadMessagesResult again = load(new IntervalLoader(manager, info, info.guid, sent.get(2), 0));
        assertTrue(again.isFromDb);
        // The cached window only has to contain the first window's ids, not equal them.
        assertTrue(ids(again).containsAll(ids(first)));
    }

    // With no anchor message the newest page is loaded in its place.
    @Test
    public void windowWithoutAnchorIsTheNewestPage() throws Exception {
        List<Long> sent = chat("989300000007", "c989300000007", true, "a", "b");
        // An anchor id of 0 means no anchor, so the newest page is loaded.
        LoadMessagesResult result = load(new IntervalLoader(manager, info, info.guid, 0, 0));
        assertEquals(List.of(sent.get(1), sent.get(0)), ids(result));
        assertFalse(result.has_continue_older);
    }

    // The media tab lists only the images, first from the server, then from the cache.
    @Test
    public void mediaTabListsImagesOnly() throws Exception {
        List<Long> sent = chat("989300000008", "c989300000008", true, "img1", "text", "img2");
        long maxId = sent.get(2) + 1;
        // The Media filter keeps the two images and skips the text between them; the File filter
        // at 553 matches nothing and ends paging.
        LoadMessagesResult first = load(new FilteredLoader(manager, info.guid, maxId, GetMessagesInput.FilterTypeEnum.Media, 0, info));
        assertEquals(List.of(sent.get(2), sent.get(0)), ids(first));
        assertFalse(first.isFromDb);
        LoadMessagesResult again = load(new FilteredLoader(manager, info.guid, maxId, GetMessagesInput.FilterTypeEnum.Media, 0, info));
        assertTrue(again.isFromDb);
        assertEquals(ids(first), ids(again));
        LoadMessagesResult files = load(new FilteredLoader(manager, info.guid, maxId, GetMessagesInput.FilterTypeEnum.File, 0, info));
        assertTrue(files.messages.isEmpty());
        assertFalse(files.has_continue_older);
    }

    // A chat whose access list is not known yet loads its pages from the server.
    @Test
    public void chatWithUnknownAccessLoadsFromServer() throws Exception {
        List<Long> sent = chat("989920000001", "c989920000001", true, "img1", "text");
        // Setting access to null makes it unknown. Unlike an empty set, it does not stop loading,
        // and both loaders still return the server's messages.
        info.cachedChat.chat.access = null;
        long maxId = sent.get(1) + 1;
        assertEquals(List.of(sent.get(0)), ids(load(new FilteredLoader(manager, info.guid, maxId, GetMessagesInput.FilterTypeEnum.Media, 0, info))));
        assertEquals(List.of(sent.get(1), sent.get(0)), ids(load(new OlderLoader(manager, info.guid, maxId, 0, info))));
    }
}
