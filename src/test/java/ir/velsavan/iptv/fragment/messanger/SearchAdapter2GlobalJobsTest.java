/*
 * Checks the global stage of the chat search list. A query of four or more characters first
 * finishes its local search, which replaces `localResults`. Each bind of the last row then fetches
 * one more page: first users found at the server into `globalResults`, then matching messages into
 * `messageResults`. `hasMoreGlobal` and `hasMoreMessages` tell whether another page of each is
 * left. A shorter query stops after the local stage.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import model.ChatListItem;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The global part of the chat search list: users found at the server, then matching messages. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdapter2GlobalJobsTest {

    /** Binds the last row, as the list does when it scrolls to the end (this loads the next page). */
    private static void bindLast(SearchAdapter2 adapter, FrameLayout parent) {
        // Builds the holder with the view type of that same position, so it matches the row the
        // adapter would show there.
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(last));
        adapter.bindViewHolder(holder, last);
    }

    // A longer query lists a user found globally, then a message that contains it.
    @Test
    public void longQueryListsGlobalUserThenMessage() throws Exception {
        MainActivity main = MsgViews.open("989380000001", null);
        String me = AppPreferences.getInstance(0).getCurrentUser().user_guid;
        JsonObject other = GroupAdminTest.signUp("989380000002", "Quarkwright");
        JsonObject message = new JsonObject();
        message.addProperty("object_guid", me);
        message.addProperty("text", "ask quarkwright about it");
        message.addProperty("rnd", 7);
        TestBackend.call("sendMessage", message, GroupAdminTest.auth(other));

        SearchAdapter2 adapter = new SearchAdapter2(0, main, new CompositeDisposable());
        // `localResults` is replaced, not filled in place, so keeping the old reference lets the
        // wait below notice the finished local search by reference inequality.
        Map<String, SearchAdapter2.SearchResult> before = adapter.localResults;
        adapter.search("Quarkwright", false, holder -> { });
        TestBackend.await(() -> adapter.localResults != before);
        FrameLayout parent = new FrameLayout(main);

        // The first bind of the last row fetches the global user page; only after it answers does
        // `globalResults` become non-empty.
        bindLast(adapter, parent);
        TestBackend.await(() -> !adapter.globalResults.isEmpty());
        // The found user is read at position 1, so the test expects one row ahead of it in the
        // list.
        SearchAdapter2.SearchResult found = (SearchAdapter2.SearchResult) adapter.getItem(1);
        assertEquals(GroupAdminTest.guid(other), found.getObjectGuid());
        assertEquals("Quarkwright", found.inSearchObject.title);
        // Only one user matched, so no further global page is expected, and the next bind of the
        // last row moves on to messages.
        assertFalse(adapter.hasMoreGlobal);

        // This second bind asks for the first page of messages that contain the query.
        bindLast(adapter, parent);
        TestBackend.await(() -> !adapter.messageResults.isEmpty());
        // The hit is expected at position 3, after the user row and the row between them, and is
        // shown as a chat item whose last message is the matching text.
        ChatListItem hit = (ChatListItem) adapter.getItem(3);
        assertEquals("ask quarkwright about it", hit.chat.last_message.text);
        assertEquals(GroupAdminTest.guid(other), hit.chat.object_guid);
        assertFalse(adapter.hasMoreMessages);
    }

    // A query under four characters stays local: no loading row, no global or message page.
    @Test
    public void shortQueryAsksNothingGlobal() throws Exception {
        MainActivity main = MsgViews.open("989380000003", null);
        SearchAdapter2 adapter = new SearchAdapter2(0, main, new CompositeDisposable());
        Map<String, SearchAdapter2.SearchResult> before = adapter.localResults;
        adapter.search("Qzx", false, holder -> { });
        TestBackend.await(() -> adapter.localResults != before);
        // Zero rows means no loading row was added, and nothing local matched on this newly opened
        // account.
        assertEquals(0, adapter.getItemCount());
        assertFalse(adapter.hasMoreGlobal || adapter.hasMoreMessages);
    }
}
