/*
 * Covers the category-tab global search: a page search from the home bar, a search inside a
 * server-list category, and a looped category strip that must start on the selected category.
 * Pages to find are made by adding stories under other accounts. They are then found by the name
 * made of user and the phone. signIn resets the shared fragment stack and stores an own profile
 * before building a fresh activity. pickCategory and search act as the user would.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.KtHome.find;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.melvavio.MelvavioHomeFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.TestBackend;

/** The global search with category tabs, as the home bar's search button opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabsFragmentTest {

    private MainActivity main;


    /**
     * Adding a story under this phone's own sign-in creates the page that later searches find by
     * user followed by the phone.
     */
    private static void addStory(String phone, String page) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("profile_id", page);
        input.addProperty("file_id", "file-" + page);
        TestBackend.call("addStory", input, TestBackend.signIn(phone));
    }

    private void signIn(String phone) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        MelvavioProfileObject mine = new MelvavioProfileObject();
        // The profile id includes the phone, so each test's own page differs from the others.
        mine.id = "tc-search-me-" + phone;
        AppMelvavioPreferences.getInstance(0).setMyProfile(mine);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the category strip and taps the category titled title, as the user picks it. */
    private static void pickCategory(SearchTabsFragment tabs, String title) throws Exception {
        TestBackend.await(() -> tabs.tabHolder != null && find(tabs.tabHolder.recyclerView, title) != null);
        View cell = find(tabs.tabHolder.recyclerView, title);
        // The title text does not take the tap, so the loop climbs to the first ancestor that has
        // a click listener.
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // Picking is done only once at least one category page fragment has been created to show
        // the results.
        TestBackend.await(() -> tabs.tabData.fragmentSparseArray.size() > 0);
    }

    /** Types the text into the search bar and presses the keyboard's search key. */
    private static void search(SearchTabsFragment tabs, String text) {
        tabs.searchEditText.setText(text);
        tabs.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** From the home bar, a page search shows the stand-in's matching page. */
    @Test
    public void searchShowsResultsFromServer() throws Exception {
        addStory("989157720002", "tc-search-b");
        signIn("989157720001");
        find(main.getWindow().getDecorView(), main.getString(R.string.screen_melvavio_home)).performClick();
        MelvavioHomeFragment home = (MelvavioHomeFragment) main.getLastFragment();
        home.toolbar.leftLayout.getChildAt(home.toolbar.leftLayout.getChildCount() - 1).performClick();
        SearchTabsFragment tabs = (SearchTabsFragment) main.getLastFragment();
        pickCategory(tabs, "صفحه‌ها");

        search(tabs, "user989157720002");

        TestBackend.await(() -> find(tabs.getFragmentView(), "user989157720002") != null);
    }

    /** A server-list category searches its list; the page shows the matching titles. */
    @Test
    public void listCategorySearchesItsList() throws Exception {
        addStory("989157720012", "tc-search-l");
        signIn("989157720011");
        // The fragment is created directly with these arguments and pushed, instead of being
        // opened from the home bar.
        SearchTabsFragment tabs = new SearchTabsFragment("storyPages", true);
        main.presentFragment(tabs);
        pickCategory(tabs, "صفحه‌های دارای استوری");

        // Searching by the phone digits alone still finds the page named user followed by that
        // phone.
        search(tabs, "989157720012");

        TestBackend.await(() -> find(tabs.getFragmentView(), "user989157720012") != null);
    }

    /** In a looped category strip, the strip starts on the selected category. */
    @Test
    public void loopedStripStartsOnSelectedCategory() throws Exception {
        signIn("989157720021");
        SearchTabsFragment tabs = new SearchTabsFragment("storyPages", true);
        // A threshold of 1 makes even a short category list loop.
        tabs.loopThreshold = 1;
        main.presentFragment(tabs);
        TestBackend.await(() -> tabs.tabData != null);
        TestBackend.await(() -> tabs.tabHolder.recyclerView.getChildCount() > 0);

        LinearLayoutManager strip = (LinearLayoutManager) tabs.tabHolder.recyclerView.getLayoutManager();
        assertEquals(1, tabs.selectedTabIndex);
        // A looped strip starts far into its positions, beyond 1000, so it can scroll in both
        // directions.
        assertTrue(strip.findFirstVisibleItemPosition() > 1000);
        // With two categories, a position maps to a category by the remainder of 2; for example,
        // position 1001 maps to index 1.
        assertEquals(tabs.selectedTabIndex, strip.findFirstVisibleItemPosition() % 2);
    }
}
