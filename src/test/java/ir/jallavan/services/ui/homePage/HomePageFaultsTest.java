/*
 * Exercises the service home page through KtHome, which opens the screen and finds views by their
 * text, while TestBackend handles sign-in. The tests feed sections into the list in three ways:
 * straight into the HomePageAdapter, through SectionLoadedCallback as if a page had arrived, and
 * through the screen's own retry and pull-to-refresh. Each test then waits with KtHome.await or
 * settle before checking what is shown.
 */
package ir.jallavan.services.ui.homePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static testsupport.KtHome.find;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.home.section.SectionItem;
import app.home.section.SectionItemDeserializer;
import app.home.section.ServiceHomePageRes;
import app.homepage.viewmodel.HomePageAdapter;
import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.KtHome;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomePageFaultsTest {

    /**
     * Looks up the adapter on the screen shown at the time of each call, so it follows the screen
     * when the screen is replaced.
     */
    private static HomePageAdapter adapter() {
        return (HomePageAdapter) ((RecyclerView) KtHome.screen().findViewById(R.id.recyclerView)).getAdapter();
    }

    /** A feed section with a description and an end time is shown as a countdown card. */
    @Test
    public void feedCardWithDescriptionAndEndTimeIsShown() throws Exception {
        KtHome.open("989360000201", false);
        // The end time is in seconds and one hour (3600 s) ahead, so the countdown has not run out
        // when the card is drawn.
        long end = System.currentTimeMillis() / 1000 + 3600;
        // The item is read with SectionItemDeserializer registered for SectionItem, and its JSON
        // carries both a description and an expiration_time.
        SectionItem feed = new GsonBuilder().registerTypeAdapter(SectionItem.class, new SectionItemDeserializer()).create()
                .fromJson("{\"id\":\"late\",\"type\":\"Feed\",\"section_info\":{\"title\":\"Last call\"},\"feed_section\":"
                        + "{\"description\":\"Two left\",\"image_url\":\"https://api.example/feed/late.jpg\",\"expiration_time\":" + end + "}}", SectionItem.class);
        List<SectionItem> items = new ArrayList<>();
        items.add(feed);
        adapter().submitItems(items);
        KtHome.settle(300);
        assertNotNull(find(KtHome.screen(), "Last call"));
    }

    /** A section of a type this app does not know is left out, and the page's other sections show. */
    @Test
    public void sectionOfUnknownTypeIsLeftOut() throws Exception {
        KtHome.open("989360000203", false);
        // Plain Gson reads this page: one section of type Quiz, then a Feed section with no
        // expiration time, and no further page to load.
        ServiceHomePageRes page = new Gson().fromJson("{\"sections_list\":[{\"id\":\"new\",\"type\":\"Quiz\",\"section_info\":{\"title\":\"Daily quiz\"}},"
                + "{\"id\":\"late\",\"type\":\"Feed\",\"section_info\":{\"title\":\"Last call\"},\"feed_section\":{\"description\":\"Two left\",\"image_url\":\"https://api.example/feed/late.jpg\"}}],"
                + "\"next_start_id\":\"\",\"has_continue\":false}", ServiceHomePageRes.class);
        // Calls the loaded callback directly on the HomePageActivity at the top of the fragment
        // stack, as a loaded page would, with no request made.
        new SectionLoadedCallback((HomePageActivity) MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1)).invoke(page);
        // The page's sections are added after those already shown, so the list is scrolled to them.
        assertNotNull(KtHome.scrollTo("Last call"));
        assertNull(find(KtHome.screen(), "Daily quiz"));
    }

    /** After a retry, pulling down loads the page once: no section is shown twice. */
    @Test
    public void refreshAfterRetryLoadsThePageOnce() throws Exception {
        // Ending the app session makes the first load fail and show the error layout; signing in
        // again before retry is pressed lets the retry succeed.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989360000202");
        KtHome.endAppSession("989360000202");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presentFragment(new HomePageActivity());
        View screen = KtHome.screen();
        KtHome.await(() -> screen.findViewById(R.id.lyt_error).isShown());
        TestBackend.signInApp("989360000202");
        screen.findViewById(R.id.btn_retry).performClick();
        KtHome.await(() -> find(screen, "Weather") != null);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        KtHome.await(() -> find(screen, "Weather") != null);
        // The extra 1.5 s settle gives any second, duplicate load time to arrive before the ids
        // are counted.
        KtHome.settle(1500);
        List<String> ids = new ArrayList<>();
        for (SectionItem item : adapter().getItems()) {
            ids.add(item.getId());
        }
        // The list and its set have equal sizes only if no id repeats; the id list itself is the
        // failure message.
        assertEquals(ids.toString(), ids.size(), new HashSet<>(ids).size());
    }
}
