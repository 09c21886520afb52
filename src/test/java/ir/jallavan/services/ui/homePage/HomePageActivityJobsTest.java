/*
 * Drives the services home page in MainActivity under Robolectric and checks what a user sees and
 * taps. Each test opens the page for its own number through KtHome, finds cards by their text, and
 * walks up to the card view holding that text. Some tests scroll the list or a row to reach a
 * card. Links are checked through the activity's next started intent, and refreshes are started by
 * calling the refresh listener that SwipeRefreshLayout holds. Tests that need a failed first load
 * clear MainActivity's static fragment stack, sign in, end the app session and only then present
 * the page.
 */
package ir.jallavan.services.ui.homePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.KtHome.find;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.melvavio.main.R;
import app.services.card.CountdownView;
import app.services.card.SectionCardView2;
import app.services.card.SectionCardView3;
import app.services.card.ServiceSectionCard;
import app.services.card.ServiceSectionView;
import ir.jallavan.services.ui.homePage.homePageCells.CollectionListWithBGView;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.NumberFormatter;
import testsupport.MelvViews;
import testsupport.KtHome;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityJobsTest {

    /** A second session of phone, as another device of the user would have. */
    private static String otherDevice(String phone) throws Exception {
        // Returns what TestBackend.signIn gives for the number; the pull-to-refresh test passes it
        // as the third argument of TestBackend.call, so its change is made under a second sign-in
        // of the same number.
        return TestBackend.signIn(phone);
    }

    private static String openedLink(MainActivity main) {
        // Robolectric takes started intents off a queue, so each call returns the next one not yet
        // read, or null when nothing was started since the last call.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    // Scrolling down pages in the rest
    // of the home page, each section type in its own card, with the feed card's countdown running.
    @Test
    public void scrollingDownShowsEveryCard() throws Exception {
        KtHome.open("989360000001", false);
        TextView offer = KtHome.scrollTo("Half price today");
        // The offer card is found by walking up from its text, so this fails if "Daily offer" sits
        // in a different card from "Half price today".
        assertNotNull(find(KtHome.parentOf(offer, ServiceSectionCard.class), "Daily offer"));
        ServiceSectionCard feed = KtHome.parentOf(KtHome.scrollTo("Flash deal"), ServiceSectionCard.class);
        assertNotNull(find(feed, "One hour only"));
        // About an hour is left: 59 minutes (and 0 days) in the labelled fields.
        assertNotNull(find(feed, NumberFormatter.toPersian("59")));
        // Picks index 1 of the time_label array, the label checked next to the 59 shown in the
        // feed card.
        assertNotNull(find(feed, feed.getResources().getStringArray(R.array.time_label)[1]));
        for (String text : new String[]{"Summer sale", "Gallery", "Morning talk", "Book club", "Pay bills", "Charge", "New releases", "Release 1"}) {
            // Each scrollTo has to reach its text, so these names, in this order, are the cards
            // expected further down the page.
            KtHome.scrollTo(text);
        }
    }

    // The promotion banner has the server's background colour behind its image, its
    // footer texts and a countdown of the two hours left; a tap opens the banner's link.
    @Test
    public void bannerShowsItsColourAndCountdownAndOpensItsLink() throws Exception {
        MainActivity main = KtHome.open("989360000002", false);
        TextView title = KtHome.scrollTo("Summer sale");
        SectionCardView2 banner = KtHome.parentOf(title, SectionCardView2.class);
        assertNotNull(find(banner, "Up to half off"));
        // The first ImageView and the first TextView inside the banner are taken as the background
        // image and the timer, so this test depends on the order of the banner's views.
        ImageView background = MelvViews.first(banner, ImageView.class);
        assertEquals(0xFFFFEECC, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(0xFF112233, title.getCurrentTextColor());
        TextView timer = MelvViews.first(banner, TextView.class);
        // The first argument is the failure message, so a failed check prints the timer text as it
        // was shown.
        assertTrue(timer.getText().toString(), timer.getText().toString().endsWith(": " + NumberFormatter.toPersian("59") + " : " + NumberFormatter.toPersian("01") + " "));
        banner.performClick();
        assertEquals("https://api.example/offers/summer", openedLink(main));
    }

    /** A countdown told its end time is gone shows zero, and the countdown before it no longer ticks over it. */
    @Test
    public void countdownWithoutEndTimeStaysAtZero() throws Exception {
        // MainActivity.fragmentStack is static and shared between tests, so it is cleared before
        // this activity is built.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989900000413");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // The countdown is built on its own, outside the home page, so only its own timer can
        // change its text.
        CountdownView countdown = new CountdownView(main, 0);
        countdown.setRemainingTime(System.currentTimeMillis() + 3_600_000L);
        // Setting null after a real end time checks that the timer started by the first call stops
        // too.
        countdown.setRemainingTime(null);
        TextView timer = MelvViews.first(countdown, TextView.class);
        String zero = timer.getText().toString();
        // Waits for more than a second of wall-clock time, then runs pending work, so any tick
        // still scheduled would have changed the text before the check.
        Thread.sleep(1500);
        KtHome.settle(300);
        assertEquals(zero, timer.getText().toString());
    }

    // A voice-chat room and a row's button open their own links.
    @Test
    public void voiceChatRoomAndActionRowOpenTheirLinks() throws Exception {
        MainActivity main = KtHome.open("989360000003", false);
        KtHome.parentOf(KtHome.scrollTo("Book club"), SectionCardView3.GroupVoiceChatCellView.class).performClick();
        assertEquals("https://api.example/rooms/2", openedLink(main));
        KtHome.scrollTo("Pay bills");
        // The action row's button is looked up in the whole screen, after scrolling to "Pay bills"
        // brings the row into view.
        find(KtHome.screen(), "Charge").performClick();
        assertEquals("https://api.example/actions/2", openedLink(main));
    }

    // Pulling down reloads the home page: favourites changed on another device show.
    @Test
    public void pullToRefreshShowsChangesMadeElsewhere() throws Exception {
        KtHome.open("989360000004", false);
        KtHome.scrollTo("Release 1");
        // Builds the favourites input: section "favorites" with a list holding only svc5 at
        // priority 0, which replaces the earlier favourites.
        JsonObject input = new JsonObject();
        input.addProperty("section_id", "favorites");
        JsonArray list = new JsonArray();
        JsonObject taxi = new JsonObject();
        taxi.addProperty("section_item_id", "svc5");
        taxi.addProperty("priority", 0);
        list.add(taxi);
        input.add("services_list", list);
        TestBackend.call("setUserFavoriteServices", input, otherDevice("989360000004"));
        SwipeRefreshLayout swipe = KtHome.screen().findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        KtHome.await(() -> find(KtHome.screen(), "Taxi") != null);
        // Weather disappearing shows that the reloaded favourites replaced the old ones rather
        // than being added to them.
        assertNull(find(KtHome.screen(), "Weather"));
        // The refresh indicator has to be off once the reload is done.
        assertFalse(swipe.isRefreshing());
    }

    // A failed load shows the error card; Retry (once signed in again) loads the page.
    @Test
    public void loadErrorOffersRetry() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989360000005");
        // Ending the app session before the page is presented makes its first load fail.
        KtHome.endAppSession("989360000005");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presentFragment(new HomePageActivity());
        View screen = KtHome.screen();
        KtHome.await(() -> screen.findViewById(R.id.lyt_error).isShown());
        // The progress bar must be hidden while the error card shows.
        assertFalse(screen.findViewById(R.id.progressBar).isShown());
        // Signing in again before Retry lets the second load succeed.
        TestBackend.signInApp("989360000005");
        screen.findViewById(R.id.btn_retry).performClick();
        KtHome.await(() -> find(screen, "Weather") != null);
        assertFalse(screen.findViewById(R.id.lyt_error).isShown());
    }

    /** Close on the error card hides it and leaves the (empty) list. */
    @Test
    public void closeHidesTheErrorCard() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989360000006");
        KtHome.endAppSession("989360000006");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        main.presentFragment(new HomePageActivity());
        View screen = KtHome.screen();
        KtHome.await(() -> screen.findViewById(R.id.lyt_error).isShown());
        screen.findViewById(R.id.btn_close).performClick();
        assertFalse(screen.findViewById(R.id.lyt_error).isShown());
        // No page was ever loaded, so closing the card leaves an adapter with zero items.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    // Scrolling the slider to its end appends the next page of the section's movies.
    @Test
    public void sliderPagesInMoreMovies() throws Exception {
        KtHome.open("989360000008", false);
        TextView first = KtHome.scrollTo("Release 1");
        CollectionListWithBGView slider = KtHome.parentOf(first, CollectionListWithBGView.class);
        RecyclerView row = KtHome.parentOf(first, RecyclerView.class);
        // At most 20 scrolls of 400 px, each given 300 ms to settle; the loop stops as soon as
        // "Release 6" shows, and the assertion below fails if it never does.
        for (int i = 0; i < 20 && find(slider, "Release 6") == null; i++) {
            row.scrollBy(400, 0);
            KtHome.settle(300);
        }
        assertNotNull(find(slider, "Release 6"));
    }

    // The first-time guide on "My services" locks the list while shown; Understood
    // takes it away and unlocks the list.
    @Test
    public void firstTimeGuideLocksTheListUntilUnderstood() throws Exception {
        // Only this test passes true as the second argument of KtHome.open, and it is the one that
        // expects the first-time guide.
        MainActivity main = KtHome.open("989360000009", true);
        // The stack was filled by KtHome.open, so entry 0 is taken to be the home page.
        HomePageActivity home = (HomePageActivity) MainActivity.fragmentStack.get(0);
        // The guide is searched in the window's decor view, not in KtHome.screen().
        View decor = main.getWindow().getDecorView();
        KtHome.await(() -> find(decor, "Choose your services here") != null);
        assertTrue(home.isLocked());
        // While the page is locked, the list's layout manager must refuse vertical scrolling.
        assertFalse(((RecyclerView) KtHome.screen().findViewById(R.id.recyclerView)).getLayoutManager().canScrollVertically());
        find(decor, main.getString(R.string.services_intro_understood_text)).performClick();
        assertNull(find(decor, "Choose your services here"));
        assertFalse(home.isLocked());
    }

    // Once the list settles on the feed video card, the card's video is given to the
    // player (it plays muted); the card's mute button unmutes the feed videos and mutes them again.
    @Test
    public void feedVideoPlaysWhenTheListSettlesAndMutes() throws Exception {
        KtHome.open("989360000010", false);
        ServiceSectionCard card = KtHome.parentOf(KtHome.scrollTo("Clip of the day"), ServiceSectionCard.class);
        RecyclerView list = KtHome.screen().findViewById(R.id.recyclerView);
        // First scrolls by the card's top offset, which brings the card's top to the top of the
        // list.
        list.scrollBy(0, card.getTop());
        for (int i = 0; i < 10; i++) {
            // Ten small steps of 20 px back up, 200 px in total, each followed by a 100 ms settle,
            // so the list comes to rest with the card on screen.
            list.scrollBy(0, -20);
            KtHome.settle(100);
        }
        com.google.android.exoplayer2.ui.PlayerView playerView = card.getVideoView().getPlayerViewInstance();
        // The app's player view hides its player from callers; the test reads the one it shows.
        KtHome.await(() -> ReflectionHelpers.getField(playerView, "player") != null);
        com.google.android.exoplayer2.SimpleExoPlayer player = ReflectionHelpers.getField(playerView, "player");
        assertEquals("https://api.example/videos/clip.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Volume 0 is the muted start; the first tap on the mute button must give 1 and the second
        // 0 again.
        assertEquals(0f, player.getVolume(), 0f);
        View mute = card.findViewById(R.id.btnMute);
        mute.performClick();
        assertEquals(1f, player.getVolume(), 0f);
        mute.performClick();
        assertEquals(0f, player.getVolume(), 0f);
    }

    // The ad section shows its four ads two to a page, with dots; an ad opens its link.
    @Test
    public void adGridPagesTheAdsAndOpensOne() throws Exception {
        MainActivity main = KtHome.open("989360000011", false);
        // Scrolls until any ad card exists anywhere on the screen, then takes the first
        // ServiceSectionView as the ad section.
        KtHome.scrollUntil(() -> MelvViews.first(KtHome.screen(), ServiceSectionView.SectionRowView.AdCardView.class) != null);
        ServiceSectionView ads = MelvViews.first(KtHome.screen(), ServiceSectionView.class);
        // Four ads at two per page make an adapter of 2 pages.
        assertEquals(2, MelvViews.first(ads, androidx.viewpager2.widget.ViewPager2.class).getAdapter().getItemCount());
        KtHome.await(() -> MelvViews.first(ads, com.tbuonomo.viewpagerdotsindicator.DotsIndicator.class).isShown());
        ((android.view.ViewGroup) MelvViews.first(ads, ServiceSectionView.SectionRowView.AdCardView.class)).getChildAt(0).performClick();
        assertEquals("https://api.example/ads/1", openedLink(main));
    }
}
