/*
 * Checks the member-search helper. `search` starts an asynchronous lookup that replaces any lookup
 * still pending, and reports each change of results through the listener. A null query clears the
 * results at once. `resetResults` separately empties the result items.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.ChatAuthors;
import testsupport.TestBackend;

/** The member-search helper the member screens keep (none of them calls search yet). */
@RunWith(RobolectricTestRunner.class)
public class SearchHelperTest {

    // A search started before the previous one answers replaces it: the listener hears
    // once, with the newer chat's people; a null query clears them; resetResults empties the items.
    @Test
    public void newerSearchReplacesOlderAndNullClears() throws Exception {
        TestBackend.signInApp("989431000001");
        ChatAuthors.wroteIn("989431000002", "Bahar", "g989431000002", 98943100002L);
        String dara = ChatAuthors.wroteIn("989431000003", "Dara", "g989431000003", 98943100003L);
        SearchHelper helper = new SearchHelper(true);
        AtomicInteger changes = new AtomicInteger();
        helper.setListener(changes::incrementAndGet);

        helper.search("g989431000002", true, false, false, false, 0, true);
        // Sent before the first search answers, so the first one's answer must never reach the
        // listener.
        helper.search("g989431000003", true, false, false, false, 0, true);
        TestBackend.await(() -> changes.get() > 0);
        // Gives the superseded search time to answer, had it not been dropped; with it, the change
        // count would pass 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());
        assertEquals(1, helper.getResultObjects().size());
        assertEquals(dara, ((UserObject2) helper.getResultObjects().get(0)).user_guid);

        // A null query clears without waiting: the count and the empty list are checked straight
        // after the call.
        helper.search(null, true, false, false, false, 0, true);
        assertEquals(2, changes.get());
        assertTrue(helper.getResultObjects().isEmpty());
        // `getResultItems` is a separate list from `getResultObjects`, and `resetResults` is what
        // empties it.
        helper.resetResults();
        assertTrue(helper.getResultItems().isEmpty());
    }
}
