/*
 * Robolectric tests for account 0's StickerManager: favourite and recent stickers, syncing and
 * removing sticker sets, recent GIFs, and the markdown parser it exposes. Most of this work
 * finishes asynchronously, so each step waits with TestBackend.await for one of four things: a
 * toast, a database row, a fresh in-memory list or the server's own answer. Before calling
 * refreshLocalStickers(true), the tests zero the matching lastSync preferences so the refresh
 * starts with no recorded sync. The tests also call the backend directly with the stored token, to
 * check that a change reached the server and not just local state.
 */
package ir.ralbefen.messenger.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.melvavio.main.R;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.StickerObject;
import ir.velsavan.iptv.model.StickerSetObject;
import ir.velsavan.iptv.model.messenger.ActionOnStickersInput;
import ir.velsavan.iptv.model.messenger.MetaDataPartObject;
import model.FileMessageInfo;
import testsupport.TestBackend;

/** Stickers and GIFs as StickerManager syncs, stores and toggles them. */
@RunWith(RobolectricTestRunner.class)
public class StickerManagerJobsTest {

    private static String auth() {
        // Reads the token stored under auth1 by the app's sign-in, so backend calls act as the
        // same account.
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    private static boolean has(ArrayList<StickerObject> list, String id) {
        for (StickerObject sticker : list) {
            // Stickers are matched by sticker_id only.
            if (id.equals(sticker.sticker_id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasGif(ArrayList<FileInlineObject> list, long fileId) {
        for (FileInlineObject gif : list) {
            // GIFs are matched by their numeric file_id.
            if (gif.file_id == fileId) {
                return true;
            }
        }
        return false;
    }

    private static String string(int id) {
        // Resolves a string resource so toast text is compared as the app produces it, not
        // hard-coded.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // A sticker made favourite is stored and listed with a toast, and
    // taken out again; a recent sticker goes to the recent list.
    @Test
    public void favouriteStickerIsStoredThenRemoved() throws Exception {
        StickerManager stickers = StickerManager.getInstance(0);
        StickerObject sticker = new StickerObject();
        sticker.sticker_id = "st989300000701";
        sticker.sticker_set_id = "set1";
        sticker.emoji_character = "😀";
        sticker.file = new FileInlineObject();
        sticker.file.file_id = 98930701;

        // Type 2 is the favourites list here and type 0 the recent list below; the last flag false
        // adds and true removes.
        stickers.toggleStickerFavorite(2, sticker, 0, false);
        TestBackend.await(() -> string(R.string.AddedToFavorites).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has(DatabaseHelper.getInstance(0).getFavoriteStickers(), sticker.sticker_id));
        // The current list object is kept so the await can detect a reload by a new reference, not
        // only by contents.
        ArrayList<StickerObject> inMemory = stickers.getStickersByType(2);
        stickers.loadStickerTypeList(2, false, false, true);
        // Both a new list instance and the sticker inside it are required, so the old list cannot
        // satisfy the check.
        TestBackend.await(() -> stickers.getStickersByType(2) != inMemory && has(stickers.getStickersByType(2), sticker.sticker_id));
        assertTrue(stickers.isStickerFavorite(sticker));

        stickers.toggleStickerFavorite(2, sticker, 0, true);
        TestBackend.await(() -> string(R.string.RemovedFromFavorites).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(has(DatabaseHelper.getInstance(0).getFavoriteStickers(), sticker.sticker_id));
        assertFalse(stickers.isStickerFavorite(sticker));

        // Type 0 sends the sticker to the recent list; the database row is awaited because it is
        // written asynchronously.
        stickers.toggleStickerFavorite(0, sticker, 0, false);
        TestBackend.await(() -> has(DatabaseHelper.getInstance(0).getRecentStickers(), sticker.sticker_id));
    }

    // A refresh brings the account's sets, their stickers
    // (indexed by emoji) and the trending sets from the server; removing a set takes it off both.
    @Test
    public void setsAreSyncedIndexedAndRemoved() throws Exception {
        TestBackend.signInApp("989300000702");
        String animals = null;
        // The set id is looked up by title in the server's catalogue rather than fixed; if no
        // title matches, animals stays null.
        for (JsonElement set : TestBackend.call("getStickersAlt", new JsonObject(), auth()).getAsJsonArray("sticker_sets")) {
            if ("Animals".equals(set.getAsJsonObject().get("title").getAsString())) {
                animals = set.getAsJsonObject().get("sticker_set_id").getAsString();
            }
        }
        JsonObject add = new JsonObject();
        add.addProperty("sticker_set_id", animals);
        add.addProperty("action", "Add");
        // Adding the set on the server first makes it one of the account's sets that the refresh
        // will fetch.
        TestBackend.call("actionOnStickers", add, auth());
        StickerManager stickers = StickerManager.getInstance(0);
        MessengerPreferences preferences = stickers.getMessengerPreferences();
        preferences.setLongPref(MessengerPreferences.Key.lastSyncStickers, 0);
        preferences.setLongPref(MessengerPreferences.Key.lastSyncTrendingStickers, 0);

        stickers.refreshLocalStickers(true);
        // animals is reassigned in the loop, so it is copied into an effectively final local the
        // lambdas can capture.
        String id = animals;
        // All three results come from the one refresh: the set is known, its stickers are indexed
        // by emoji, and trending items are loaded.
        TestBackend.await(() -> stickers.hasStickerSet(id) && stickers.getStickersByEmoji().containsKey("🐱")
                && !stickers.getStickerSetItems().isEmpty());
        // The account holds only the added set, so it must be first in the stored list.
        assertEquals(id, preferences.getMyStickerSets().sticker_sets.get(0).sticker_set_id);
        for (model.StickerListPayload trending : stickers.getStickerSetItems()) {
            // The account's own set must not appear among the trending items.
            assertFalse(id.equals(trending.stickerSet.sticker_set_id));
        }

        StickerSetObject set = preferences.getMyStickerSets().sticker_sets.get(0);
        AtomicReference<String> removed = new AtomicReference<>();
        // The action runs on MessengerManager2's compositeDisposable and reports through the
        // listener, so the removed id is kept in an AtomicReference that the await polls.
        stickers.performStickerSetAction(MessengerManager2.getInstance(0).compositeDisposable, set,
                ActionOnStickersInput.ActionOnStickersEnum.Remove, new StickerManager.StickerSetListener() {
                    @Override
                    public void onStickerSetRemoved(String setId) {
                        removed.set(setId);
                    }

                    @Override
                    public void onStickerSetActivated(StickerSetObject setObject) {
                    }

                    @Override
                    public void onStickerSetArchived(StickerSetObject setObject) {
                    }
                });
        TestBackend.await(() -> removed.get() != null);
        assertEquals(id, removed.get());
        assertFalse(stickers.hasStickerSet(id));
        // getStickers is called directly to confirm the removal reached the server, leaving the
        // account with no sets.
        assertEquals(0, TestBackend.call("getStickers", new JsonObject(), auth()).getAsJsonArray("sticker_sets").size());
    }

    // A GIF from a message goes to the front of the recent GIFs, locally and on
    // the server; the next GIF sync brings the server's set; removing it takes it off both.
    @Test
    public void recentGifIsKeptAndRemoved() throws Exception {
        TestBackend.signInApp("989300000703");
        JsonObject send = new JsonObject();
        send.addProperty("object_guid", "c989300000703");
        JsonObject file = new JsonObject();
        file.addProperty("file_id", 98930703);
        file.addProperty("type", "Gif");
        file.addProperty("mime", "mp4");
        send.add("file_inline", file);
        // The GIF is first sent in a real message so the message id given to addRecentGif exists
        // on the server.
        String messageId = TestBackend.call("sendMessage", send, auth()).getAsJsonObject("message_update").get("message_id").getAsString();
        StickerManager stickers = StickerManager.getInstance(0);
        FileInlineObject gif = new FileInlineObject();
        gif.file_id = 98930703;
        gif.type = FileInlineObject.FileInlineType.Gif;

        stickers.addRecentGif(gif, "c989300000703", messageId);
        // Checked without waiting: the in-memory list already has the GIF at index 0 when
        // addRecentGif returns.
        assertEquals(98930703, stickers.getRecentGifs().get(0).inlineObject.file_id);
        TestBackend.await(() -> hasGif(DatabaseHelper.getInstance(0).getRecentGifs(), 98930703));
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getMyGifSet", new JsonObject(), auth()).getAsJsonArray("gifs").size() == 1;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // Zeroing lastSyncGifs lets the await detect the sync by its new timestamp.
        stickers.getMessengerPreferences().setLongPref(MessengerPreferences.Key.lastSyncGifs, 0);
        // The list is cleared in place and its reference kept, so the await can tell when the sync
        // replaces it with a new list.
        stickers.getRecentGifs().clear();
        Object cleared = stickers.getRecentGifs();
        stickers.refreshLocalStickers(true);
        // The server's set is saved before it replaces the list on screen.
        TestBackend.await(() -> stickers.getMessengerPreferences().getLongPref(MessengerPreferences.Key.lastSyncGifs, 0L) != 0
                && stickers.getRecentGifs() != cleared && !stickers.getRecentGifs().isEmpty());

        // The first entry now comes from the server's set, so the GIF is removed as the sync
        // returned it.
        FileMessageInfo first = stickers.getRecentGifs().get(0);
        stickers.removeRecentGif(first);
        TestBackend.await(() -> !hasGif(DatabaseHelper.getInstance(0).getRecentGifs(), 98930703));
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getMyGifSet", new JsonObject(), auth()).getAsJsonArray("gifs").size() == 0;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // Composer markdown becomes bold and mono parts, with the markers taken out.
    @Test
    public void markdownBecomesMetadataParts() {
        // The text goes in a one-element array because the parser writes the text without markers
        // back into it.
        CharSequence[] text = {"say **hi** and `x`"};
        ArrayList<MetaDataPartObject> parts = StickerManager.getInstance(0).parseMarkdownParts(text);
        String plain = text[0].toString();
        assertEquals("say hi and x", plain);
        assertEquals(2, parts.size());
        for (MetaDataPartObject part : parts) {
            // Each part's from_index and length must cover its word in the stripped text, e.g.
            // Bold from 4 with length 2 is "hi", mono from 11 with length 1 is "x".
            String covered = plain.substring(part.from_index, part.from_index + part.length);
            assertEquals(part.type == MetaDataPartObject.MetaType.Bold ? "hi" : "x", covered);
        }
        // Text without markers yields null, not an empty list.
        assertNull(StickerManager.getInstance(0).parseMarkdownParts(new CharSequence[]{"plain"}));
    }
}
