/*
 * Checks the local stage of the chat search list. Two groups are created at the server for the
 * owner and stored on the device through `resolveChat`. A short query is then run against the
 * stored chats. The titles of the chat rows the adapter lists must hold the matching group and
 * nothing else.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.disposables.CompositeDisposable;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.ChatObject;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The chat search list a chat-list screen would own (none builds one yet). */
@RunWith(RobolectricTestRunner.class)
public class SearchAdapter2JobsTest {

    /**
     * Collects the titles of the chat rows only. A `SearchResult` without a `chatItem`, or any
     * other kind of row, is skipped, so the count at the end sees chats alone.
     */
    private static ArrayList<String> titles(SearchAdapter2 adapter) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SearchAdapter2.SearchResult && ((SearchAdapter2.SearchResult) item).chatItem != null) {
                titles.add(((SearchAdapter2.SearchResult) item).chatItem.chat.abs_object.getTitle());
            }
        }
        return titles;
    }

    // A short query lists the user's stored chats whose title matches, and only those.
    @Test
    public void shortQueryListsMatchingLocalChats() throws Exception {
        JsonObject owner = GroupAdminTest.signUp("989310001231", "Owner");
        String climbers = GroupAdminTest.create("addGroup", GroupAdminTest.auth(owner), "Climbers Club");
        String readers = GroupAdminTest.create("addGroup", GroupAdminTest.auth(owner), "Readers");
        MainActivity main = MsgViews.open("989310001231", null);
        AtomicInteger stored = new AtomicInteger();
        for (String group : new String[]{climbers, readers}) {
            // Each resolve stores the group for account 0; its emission bumps the counter, which
            // is how the test knows both groups are stored before it searches.
            MessengerManager2.getInstance(0).resolveChat(group, ChatObject.ChatType.Group, null, null, null, null, null, null)
                    .subscribe(info -> stored.incrementAndGet());
        }
        TestBackend.await(() -> stored.get() == 2);

        SearchAdapter2 adapter = new SearchAdapter2(0, main, new CompositeDisposable());
        // "CLI" is upper case while the title is "Climbers Club", so the test expects a
        // case-insensitive substring match; "Readers" has no such substring.
        adapter.search("CLI", false, holder -> { });
        // Results arrive asynchronously, so the test waits for the expected title before checking
        // the count.
        TestBackend.await(() -> titles(adapter).contains("Climbers Club"));
        // A count of exactly 1 proves "Readers" was left out.
        assertEquals(1, titles(adapter).size());
    }
}
