/*
 * Checks the debounced search of the user search list. `scheduleSearch` waits a delay before
 * searching. A newer call inside that delay supersedes the older one, so only the last query is
 * looked up. Its results then become the adapter's items.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.velsavan.iptv.model.messenger.UserObject2;
import testsupport.ChatAuthors;
import testsupport.TestBackend;

/** The top-level debounced user search list (nothing builds one yet). */
@RunWith(RobolectricTestRunner.class)
public class SearchAdapterTest {

    // Of two queries typed within the 200 ms delay only the later is searched; nothing is
    // listed before the delay, then that chat's people are, and a position past them maps to null.
    @Test
    public void laterQueryWithinDelayIsListedAfterIt() throws Exception {
        TestBackend.signInApp("989431000011");
        ChatAuthors.wroteIn("989431000012", "Bahar", "g989431000012", 98943100012L);
        String dara = ChatAuthors.wroteIn("989431000013", "Dara", "g989431000013", 98943100013L);
        SearchAdapter adapter = new SearchAdapter(RuntimeEnvironment.getApplication(), null, false, false, false, false, 0, false);

        adapter.scheduleSearch("g989431000012");
        // 100 ms is under the 200 ms delay, so the second query arrives while the first is still
        // pending.
        Thread.sleep(100);
        adapter.scheduleSearch("g989431000013");
        // Runs what is due on the main looper; the zero count that follows shows nothing has been
        // listed before the delay passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getItemCount());
        TestBackend.await(() -> adapter.getItemCount() > 0);
        // One row: Dara, who wrote in the later chat. Bahar, from the superseded query, is absent.
        assertEquals(1, adapter.getItemCount());
        assertEquals(dara, ((UserObject2) adapter.getItem(0)).user_guid);
        // Asking past the last row yields null rather than throwing.
        assertNull(adapter.getItem(1));
    }
}
