/*
 * Robolectric tests of MelvavioHomeFragment. openHome signs the app and a token in as myPhone and
 * stores myPage as the user's own profile. It builds MainActivity, taps the home label and keeps
 * the opened fragment. Tests put stories and highlights at the server, call home.loadStories to
 * refresh the strip, and then act on story cells, the highlight dialog or the toolbar. Results are
 * polled with TestBackend.await, either on the views or on the server's highlight list. main, home
 * and myAuth are set only in openHome, which every test calls first.
 */
package ir.velsavan.iptv.fragment.melvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.KtHome.find;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.melvavio.main.R;
import ir.jallavan.ui.Cells.HighlightCell;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.SearchTabsFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.TestBackend;

/** The photo network's home, opened from the main list: its story strip, highlights and search. */
@RunWith(RobolectricTestRunner.class)
public class MelvavioHomeFragmentTest {

    private MainActivity main;
    private MelvavioHomeFragment home;
    private String myAuth;


    /**
     * Depth-first search for the first shown view of the given type. It returns null when none is
     * shown.
     */
    private static <V extends View> V findType(View view, Class<V> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds a story of the page at the stand-in as its owner; answers the story id. */
    private static String addStory(String auth, String page, String file) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("profile_id", page);
        input.addProperty("file_id", file);
        // Answers the id found at story.id in the server's reply.
        return TestBackend.call("addStory", input, auth).getAsJsonObject("story").get("id").getAsString();
    }

    /** Signs in as myPhone acting as myPage and opens the home from the main list's row. */
    private void openHome(String myPhone, String myPage) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(myPhone);
        myAuth = TestBackend.signIn(myPhone);
        MelvavioProfileObject mine = new MelvavioProfileObject();
        mine.id = myPage;
        AppMelvavioPreferences.getInstance(0).setMyProfile(mine);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home row is found by its label in the whole window, and the newest fragment is cast
        // to the home type. The cast throws if the tap opened anything else.
        find(main.getWindow().getDecorView(), main.getString(R.string.screen_melvavio_home)).performClick();
        home = (MelvavioHomeFragment) main.getLastFragment();
    }

    private JsonArray highlights(String page) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("profile_id", page);
        // Reads the page's highlights with this user's token. Each entry holds title and
        // story_ids.
        return TestBackend.call("getHighlightList", input, myAuth).getAsJsonArray("highlights");
    }

    /** Long-presses the own story cell and waits for the highlight sheet. */
    private Dialog openHighlightSheet() throws Exception {
        // Cell 0 is the own page, as storyListShowsStories asserts. So the long press opens the
        // own highlight sheet.
        TestBackend.await(() -> home.storyListView.getChildCount() > 0);
        home.storyListView.getChildAt(0).performLongClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The strip shows the own page first and then the page with the newest story. */
    @Test
    public void storyListShowsStories() throws Exception {
        openHome("989157710001", "tc-home-a");
        // The other page's story is added first, yet the strip must still show the own page at
        // index 0 and the other at index 1.
        addStory(TestBackend.signIn("989157710002"), "tc-home-b", "file-b1");
        addStory(myAuth, "tc-home-a", "file-a1");
        // The home was opened before these stories existed, so the strip is reloaded.
        home.loadStories();

        TestBackend.await(() -> home.storyListView.getChildCount() >= 2
                && "tc-home-b".equals(((StoryProfileCell) home.storyListView.getChildAt(1)).profile.profileObject.id));
        assertEquals("tc-home-a", ((StoryProfileCell) home.storyListView.getChildAt(0)).profile.profileObject.id);
        assertNotNull(find(home.storyListView.getChildAt(1), "user989157710002"));
    }

    /** The sheet's button names a new highlight that holds the own story at the server. */
    @Test
    public void newHighlightHoldsTheStory() throws Exception {
        openHome("989157710011", "tc-home-h1");
        String story = addStory(myAuth, "tc-home-h1", "file-h1");
        home.loadStories();
        Dialog sheet = openHighlightSheet();

        View button = find(sheet.getWindow().getDecorView(), main.getString(R.string.melvavioHighLightAdd));
        button.performClick();
        // The title field is searched after the first tap because findType only returns shown
        // views. The second tap on the same button then submits the title.
        findType(sheet.getWindow().getDecorView(), EditText.class).setText("سفر");
        button.performClick();

        TestBackend.await(() -> {
            try {
                JsonArray list = highlights("tc-home-h1");
                // Expects exactly one highlight with this title, whose story_ids JSON text
                // contains the new story's id.
                return list.size() == 1 && list.get(0).getAsJsonObject().get("title").getAsString().equals("سفر")
                        && list.get(0).getAsJsonObject().getAsJsonArray("story_ids").toString().contains(story);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Makes a highlight of the page holding story; answers nothing. */
    private void highlight(String page, String story, String title) throws Exception {
        JsonObject create = new JsonObject();
        create.addProperty("profile_id", page);
        create.addProperty("story_id", story);
        create.addProperty("title", title);
        TestBackend.call("addStoryToHighlight", create, myAuth);
    }

    /** Opens the own sheet and taps the highlight cell titled title. */
    private void tapHighlight(String title, boolean selectedBefore) throws Exception {
        Dialog sheet = openHighlightSheet();
        TestBackend.await(() -> find(sheet.getWindow().getDecorView(), title) != null);
        View cell = find(sheet.getWindow().getDecorView(), title);
        // Climbs from the title label to its HighlightCell. The selected state checked next marks
        // whether the cell already holds the sheet's story.
        while (!(cell instanceof HighlightCell)) {
            cell = (View) cell.getParent();
        }
        assertEquals(selectedBefore, cell.isSelected());
        cell.performClick();
    }

    /** Tapping a highlight that lacks the own current story adds the story to it. */
    @Test
    public void tapOnHighlightAddsTheStory() throws Exception {
        openHome("989157710021", "tc-home-h2");
        // The sheet's story is the page's first story, where the strip starts.
        String first = addStory(myAuth, "tc-home-h2", "file-h2a");
        String second = addStory(myAuth, "tc-home-h2", "file-h2b");
        highlight("tc-home-h2", second, "کوه");
        home.loadStories();

        tapHighlight("کوه", false);

        TestBackend.await(() -> {
            try {
                JsonArray ids = highlights("tc-home-h2").get(0).getAsJsonObject().getAsJsonArray("story_ids");
                // Two ids: the second story, placed in the highlight when it was made, plus the
                // first story that the tap added.
                return ids.size() == 2 && ids.toString().contains(first);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A highlight that already holds the story starts selected; a tap takes the story out. */
    @Test
    public void tapOnSelectedHighlightTakesTheStoryOut() throws Exception {
        openHome("989157710041", "tc-home-h4");
        String first = addStory(myAuth, "tc-home-h4", "file-h4a");
        highlight("tc-home-h4", first, "دریا");
        home.loadStories();

        tapHighlight("دریا", true);

        // The highlight held only this story, so the server drops it.
        TestBackend.await(() -> {
            try {
                return highlights("tc-home-h4").size() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The home bar's search button opens the search tabs. */
    @Test
    public void toolbarSearchOpensSearchTabs() throws Exception {
        openHome("989157710031", "tc-home-s");
        // The search button is taken to be the last child of the bar's left layout.
        View search = home.toolbar.leftLayout.getChildAt(home.toolbar.leftLayout.getChildCount() - 1);
        search.performClick();

        assertTrue(main.getLastFragment() instanceof SearchTabsFragment);
    }
}
