/*
 * Checks the poll voters screen. Votes are posted to the server per phone with `addPollAnswer`,
 * and a poll story is built locally with the same id. A `VotersFragment` opened on a choice then
 * lists only that choice's voters, shown by phone number. The action bar carries a tab per choice.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import ir.velsavan.iptv.model.StoryObject;
import ir.velsavan.iptv.model.StoryPollObject;
import ir.velsavan.iptv.model.WidgetStoryObject;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class VotersFragmentJobsTest {

    /**
     * Closes the screens each test opened, so the next test starts with none.
     */
    @After
    public void closeScreens() {
        MsgViews.closeScreens();
    }

    /**
     * Signs the phone in and votes as that user. Here `selection_index` 1 shows up under tab 0 and
     * 2 under tab 1, so the index is one above the tab.
     */
    private static void vote(String phone, String storyId, int choice) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("story_id", storyId);
        answer.addProperty("selection_index", choice);
        TestBackend.call("addPollAnswer", answer, TestBackend.signIn(phone));
    }

    /**
     * Builds, on the device only, a story with a single poll widget whose choices are the given
     * strings in order.
     */
    private static StoryObject pollStory(String id, String... choices) {
        StoryObject story = new StoryObject();
        story.id = id;
        WidgetStoryObject widget = new WidgetStoryObject();
        widget.type = WidgetStoryObject.WidgetTypeEnum.Poll;
        widget.poll = new StoryPollObject();
        widget.poll.choices_list = new ArrayList<>(Arrays.asList(choices));
        story.widget_story_list.add(widget);
        return story;
    }

    /**
     * Lays the screen out first so that freshly bound rows are in the view tree, then finds the
     * view showing the text, or null.
     */
    private static View shown(VotersFragment screen, String text) {
        MsgViews.layout(screen.getFragmentView(), 2400);
        return MsgViews.text(screen.getFragmentView(), text);
    }

    // The poll's voters screen has a tab per choice; each tab lists the pages that chose it.
    @Test
    public void eachChoiceListsItsVoters() throws Exception {
        // Each voter chooses a different option, so each tab should list exactly one of them.
        vote("989310001191", "story-msgb19", 1);
        vote("989310001192", "story-msgb19", 2);
        StoryObject story = pollStory("story-msgb19", "Tea", "Coffee");

        // The second argument picks the tab the screen opens on; 0 is "Tea".
        VotersFragment first = new VotersFragment(story, 0);
        MsgViews.open("989310001190", first);
        TestBackend.await(() -> shown(first, "989310001191") != null);
        // The "Coffee" voter must not leak into the "Tea" tab.
        assertNull(shown(first, "989310001192"));
        assertNotNull(MsgViews.text(first.getActionBar(), "Tea"));
        assertNotNull(MsgViews.text(first.getActionBar(), "Coffee"));

        VotersFragment second = new VotersFragment(story, 1);
        MsgViews.open("989310001190", second);
        TestBackend.await(() -> shown(second, "989310001192") != null);
        assertNull(shown(second, "989310001191"));
    }

    // A last page that brings voters but no next start id ends the list: no footer row stays.
    @Test
    public void lastPageOfVotersEndsTheList() throws Exception {
        vote("989951110011", "story-voters-end", 1);
        VotersFragment screen = new VotersFragment(pollStory("story-voters-end", "Tea", "Coffee"), 0);
        MsgViews.open("989951110010", screen);
        TestBackend.await(() -> shown(screen, "989951110011") != null);
        View row = shown(screen, "989951110011");
        // Walks up from the text until reaching the direct child of the list, that is, the voter's
        // row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // One child alone means the voter row, with no footer or loading row left after the last
        // page.
        assertEquals(1, ((RecyclerView) row.getParent()).getChildCount());
    }
}
