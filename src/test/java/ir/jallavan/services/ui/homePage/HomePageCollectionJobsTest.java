/*
 * Checks the movie collection rows of the home page: paging more movies into a row, keeping a page
 * that arrives while the row is off screen, and the links opened by posters and by the section
 * footer. Rows are scrolled right step by step until a movie title shows, and the page's list is
 * scrolled vertically to move the row on and off screen. Each test ends by waiting until the view
 * model no longer holds a Loading result, because an answer that lands later would reach the next
 * test's window. The model's movie counts are read through the page's private pageAdapter.
 */
package ir.jallavan.services.ui.homePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.KtHome.find;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.home.section.MovieCategory;
import app.home.section.MovieCollectionSection;
import app.home.section.MovieItem;
import app.home.section.SectionItem;
import app.homepage.viewmodel.HomePageAdapter;
import app.homepage.viewmodel.HomePageViewModel;
import app.melvavio.main.R;
import app.result.Result;
import app.services.card.MovieCardView;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.services.ui.homePage.homePageCells.CollectionListView;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.Link;
import org.jallavan.messenger.voip.ui.UserConfig;
import testsupport.KtHome;
import testsupport.MelvViews;

@RunWith(RobolectricTestRunner.class)
public class HomePageCollectionJobsTest {

    private static String openedLink(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /** Scrolls the collection row that shows first to the right until text shows in card. */
    private static TextView scrollRowTo(CollectionListView card, TextView first, String text) throws InterruptedException {
        RecyclerView row = KtHome.parentOf(first, RecyclerView.class);
        // At most 30 steps of 100 px, each given 200 ms to settle; the loop stops as soon as the
        // text shows inside the card.
        for (int i = 0; i < 30 && find(card, text) == null; i++) {
            row.scrollBy(100, 0);
            KtHome.settle(200);
        }
        // The text itself is the failure message, so a miss names the movie that never showed.
        assertNotNull(text, find(card, text));
        return find(card, text);
    }

    /** Waits until no section page is loading, whose answer would reach the next test's window. */
    private static void awaitNoPageLoading() throws InterruptedException {
        HomePageViewModel model = ((HomePageActivity) MainActivity.fragmentStack.get(0)).getViewModel$main();
        // Settles first, so a request started by the last scroll is already Loading when the wait
        // begins.
        KtHome.settle(300);
        KtHome.await(() -> !(model.getSectionDetailsState().getResult().getValue() instanceof Result.Loading));
    }

    /** The movies of category id kept in the home page's model. */
    private static int moviesInModel(String id) {
        // Reads the page's private pageAdapter field from the fragment at the bottom of the static
        // stack.
        HomePageAdapter adapter = ReflectionHelpers.getField(MainActivity.fragmentStack.get(0), "pageAdapter");
        for (SectionItem section : adapter.getItems()) {
            if (section.getData() instanceof MovieCollectionSection) {
                for (MovieCategory category : ((MovieCollectionSection) section.getData()).getCollectionItems()) {
                    if (id.equals(category.getId())) {
                        return category.getSubCollectionItems().size();
                    }
                }
            }
        }
        // Returns -1 when no collection section holds the id, e.g. while that section is not
        // loaded yet; an await comparing with a count then keeps waiting.
        return -1;
    }

    // The collection row asks the home page for its category's
    // next movies (the section-request branch, getCollectionSectionDetails, getSectionItems) and
    // shows them; a poster opens the movie's link and the section footer's button the section's.
    @Test
    public void collectionRowPagesInMoreMoviesAndOpensOne() throws Exception {
        MainActivity main = KtHome.open("989391000001", false);
        TextView first = KtHome.scrollTo("Movie 1-1");
        CollectionListView card = KtHome.parentOf(first, CollectionListView.class);
        TextView sixth = scrollRowTo(card, first, "Movie 1-6");
        // The sixth card can only be tapped after the row has paged in movies beyond the first
        // page.
        KtHome.parentOf(sixth, MovieCardView.class).performClick();
        assertEquals("https://api.example/movies/cat1-5", openedLink(main));
        assertNotNull(find(card, "New this week"));
        find(card, "See all").performClick();
        assertEquals("https://api.example/movies", openedLink(main));
        awaitNoPageLoading();
    }

    /**
     * The answer to the row's request arrives while the row is off screen: the page is kept and
     * shows once the row is back, and the row goes on asking for the pages after it.
     */
    @Test
    public void pageArrivingOffScreenShowsWhenTheRowIsBack() throws Exception {
        KtHome.open("989391000002", false);
        RecyclerView list = KtHome.screen().findViewById(R.id.recyclerView);
        // A one-element array, because the anonymous observer cannot assign to a local variable.
        boolean[] asked = {false};
        NotificationCenter center = NotificationCenter.getInstance(UserConfig.selectedAccount);
        NotificationCenter.NotificationCenterDelegate onAsk = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, int account, Object... args) {
                // args[1] is compared with the category id; the flag makes only the first request
                // for cat1 scroll back.
                if (!asked[0] && "cat1".equals(args[1])) {
                    asked[0] = true;
                    // Right after the asking frame, before any answer can be handled: back to the
                    // top, where the collection card is out of the list.
                    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> list.scrollBy(0, -100000));
                }
            }
        };
        // Every request for more collection items is seen by the observer while the loop scrolls
        // down; at most 60 steps of 150 px run until the first request for cat1.
        center.addObserver(onAsk, NotificationCenter.loadMoreCollectionItems);
        try {
            for (int i = 0; i < 60 && !asked[0]; i++) {
                list.scrollBy(0, 150);
                KtHome.settle(200);
            }
        } finally {
            // The observer is removed even when scrolling throws, so no later test gets its
            // scroll.
            center.removeObserver(onAsk, NotificationCenter.loadMoreCollectionItems);
        }
        // The list is back at the top, where no collection row exists.
        assertNull(MelvViews.first(KtHome.screen(), CollectionListView.class));
        // Eight movies of cat1 in the model show that the answer was kept while the row was off
        // screen.
        KtHome.await(() -> moviesInModel("cat1") == 8);
        TextView first = KtHome.scrollTo("Movie 1-1");
        // Reaching "Movie 1-10" shows that the row asked for the pages after the kept one.
        scrollRowTo(KtHome.parentOf(first, CollectionListView.class), first, "Movie 1-10");
        awaitNoPageLoading();
    }

    /** A poster card shown again for a movie without a link opens nothing on a tap. */
    @Test
    public void reusedPosterWithoutLinkOpensNothing() throws Exception {
        MainActivity main = KtHome.open("989900000412", false);
        MovieCardView card = new MovieCardView(main);
        Link link = new Link();
        link.type = Link.LinkTypeEnum.url;
        link.link_url = "https://api.example/movies/cat1-1";
        card.setData(new MovieItem("m1", null, "Movie A", null, link));
        // The second item has a null link, so the tap must not open the link left from the first
        // item.
        card.setData(new MovieItem("m2", null, "Movie B", null, null));
        card.performClick();
        assertNull(openedLink(main));
        awaitNoPageLoading();
    }
}
