/*
 * Checks inline bot queries in MentionSuggestionsAdapter. Text of the form @bot query makes the
 * adapter fetch result pages from the backend as QueryResultObject items, and loadNextPage appends
 * the following page. The titles helper keeps only QueryResultObject items, so other rows do not
 * affect the counts. The main looper is advanced 400 ms before polling, so that work the adapter
 * posted with a delay can run.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import disposable.DisposableContainer;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.messenger.QueryResultObject;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** Inline bot results in the suggestions adapter a message field would own (none builds one yet). */
@RunWith(RobolectricTestRunner.class)
public class MentionSuggestionsInlineJobsTest {

    private static ArrayList<String> titles(MentionSuggestionsAdapter adapter) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItemAt(i);
            if (item instanceof QueryResultObject) {
                titles.add(((QueryResultObject) item).title);
            }
        }
        return titles;
    }

    // "@pagerbot cats" shows the bot's first page of results; the next page is appended.
    @Test
    public void inlineQueryShowsResultsAndAppendsNextPage() throws Exception {
        MainActivity main = MsgViews.open("989380000011", null);
        AtomicBoolean visible = new AtomicBoolean();
        MentionSuggestionsAdapter adapter = new MentionSuggestionsAdapter(main, new DisposableContainer(), false, 0,
                new MentionSuggestionsAdapter.SuggestionsListener() {
                    @Override
                    public void onInlineResultChosen(QueryResultObject result) {
                    }

                    @Override
                    public void setLoading(boolean loading) {
                    }

                    @Override
                    public void setListVisible(boolean shown) {
                        visible.set(shown);
                    }
                });
        // 14 is the text length, so the cursor sits after the query word.
        adapter.updateSuggestions("@pagerbot cats", 14, null, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The first page holds three results, titled "cats 1" onward.
        TestBackend.await(() -> titles(adapter).size() == 3);
        assertEquals("cats 1", titles(adapter).get(0));
        assertTrue(visible.get());
        // Each result records the bot's guid as the backend returned it, here the bot name with a
        // b0 prefix.
        assertEquals("b0pagerbot", ((QueryResultObject) adapter.getItemAt(0)).botGuid);

        // The next page adds two results, for five in all. The first three stay in front, so the
        // fifth title continues the numbering.
        adapter.loadNextPage();
        TestBackend.await(() -> titles(adapter).size() == 5);
        assertEquals("cats 5", titles(adapter).get(4));
    }
}
