/*
 * Opens the global search from the photo-network home's search button and searches as soon as the
 * category strip has appeared, without picking a category first. Another account first adds a
 * story for a page, which gives the search something to find. The test passes when the found name
 * shows anywhere in the search fragment's view.
 */
package ir.velsavan.iptv.fragment;


import android.view.inputmethod.EditorInfo;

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
import testsupport.FragViews;
import testsupport.TestBackend;

/** The global search as the photo-network home's search button opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabsFragmentJobsTest {

    // A search typed as soon as the categories arrive goes to the first category's page.
    @Test
    public void aSearchRightAfterOpeningReachesTheFirstCategorysPage() throws Exception {
        JsonObject story = new JsonObject();
        story.addProperty("profile_id", "tc-frag-first");
        story.addProperty("file_id", "file-frag-first");
        // The story is added under a second account, so the searched page belongs to someone other
        // than the user the app signs in as.
        TestBackend.call("addStory", story, TestBackend.signIn("989350000602"));
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989350000601");
        MelvavioProfileObject mine = new MelvavioProfileObject();
        mine.id = "tc-frag-me";
        // The own profile is stored before the activity is built, so the home screen opens with it
        // already in place.
        AppMelvavioPreferences.getInstance(0).setMyProfile(mine);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragViews.findText(main.getWindow().getDecorView(), main.getString(R.string.screen_melvavio_home)).performClick();
        MelvavioHomeFragment home = (MelvavioHomeFragment) main.getLastFragment();
        // The search button is the last child of the home toolbar's left layout.
        home.toolbar.leftLayout.getChildAt(home.toolbar.leftLayout.getChildCount() - 1).performClick();
        SearchTabsFragment tabs = (SearchTabsFragment) main.getLastFragment();
        // The strip is ready once the page category title shows in it; the search is typed
        // immediately after that.
        TestBackend.await(() -> tabs.tabHolder != null && FragViews.findText(tabs.tabHolder.recyclerView, "صفحه‌ها") != null);

        tabs.searchEditText.setText("user989350000602");
        // Calling onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key,
        // without a real keyboard.
        tabs.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        TestBackend.await(() -> FragViews.findText(tabs.getFragmentView(), "user989350000602") != null);
    }
}
