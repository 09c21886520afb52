/*
 * Robolectric tests for the floating basket and music bubbles on the main activity, run against a
 * test backend. Each basket test first puts items into the server basket with a signed-in call. It
 * then signs the app in, builds the activity, and runs the main looper until the bubble appears
 * before tapping or dragging it. The music tests give ShadowMediaPlayer a fake track length before
 * playing, so the ring's maximum can be checked. The static fragmentStack is cleared before each
 * test, so index 0 is the screen that this test's tap opened.
 */
package ir.velsavan.iptv.UIView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.melvavio.main.R;
import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.BasketFragment;
import ir.velsavan.iptv.fragment.BasketListFragment;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.musicplayer.MusicPlayer;
import ir.velsavan.iptv.musicplayer.PlayableAudioObject;
import testsupport.TestBackend;

/** The floating basket and music bubbles that sit over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewsLayoutTest {

    @Before
    public void clear() {
        // fragmentStack is static and outlives a single activity, so without this a screen pushed
        // by an earlier test could sit at index 0 and break the get(0) casts below.
        MainActivity.fragmentStack.clear();
    }

    /** Signs the number in and puts count of an item into a store's basket at the server. */
    private static void addToBasket(String phone, String store, int count) throws Exception {
        // The item id comes from the store id, so each store gets its own item: for example
        // "shop1" gives "item-shop1".
        JsonObject input = new JsonObject();
        input.addProperty("store_id", store);
        input.addProperty("item_id", "item-" + store);
        input.addProperty("count", count);
        // The basket is filled on the server before the activity is built, so the main screen
        // finds it on its first fetch.
        TestBackend.call("addToBasket", input, TestBackend.signIn(phone));
    }

    private static MainActivity start(String phone) throws Exception {
        // Signing in first makes the activity start as this user; setup() drives it through
        // create, start and resume.
        TestBackend.signInApp(phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for up to 40 s. */
    private static void awaitLong(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 1600 rounds of 25 ms each, which is about 40 s. Each round idles the main looper
        // so posted UI work runs, then sleeps so background work can progress. The loop stops as
        // soon as the condition holds.
        for (int i = 0; i < 1600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so a timeout fails with this message
        // instead of passing silently.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Searches the view tree depth-first for any TextView whose text contains the given text. It
     * is a substring match, so the text can sit inside a longer label.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The basket bubble shows the item count and opens the basket.
    @Test
    public void theBasketBubbleShowsTheItemCountAndATapOpensTheBasket() throws Exception {
        // Each test uses its own number, so the server-side baskets of different tests stay apart.
        String phone = "989150400001";
        addToBasket(phone, "shop1", 3);
        MainActivity main = start(phone);
        View basket = main.findViewById(R.id.basketLayout);
        TextView count = main.findViewById(R.id.shopTextView);
        // The bubble shows only after the app has fetched the basket from the server, so this
        // waits with the long timeout.
        awaitLong(() -> basket.getVisibility() == View.VISIBLE);
        // The expected count is formatted with the same helper the app uses, so the comparison
        // holds whatever digits the formatter produces.
        assertEquals(NumberFormatter.formatNumber("3"), count.getText().toString());

        // With a single store's basket, the tap opens the basket screen itself rather than a list.
        basket.performClick();
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
        BasketFragment screen = (BasketFragment) MainActivity.fragmentStack.get(0);
        assertEquals(BasketFragment.class, screen.getClass());
        TestBackend.await(() -> shows(screen.getFragmentView(), NumberFormatter.formatNumber(3)));
    }

    @Test
    public void severalBasketsOpenTheBasketList() throws Exception {
        String phone = "989150400002";
        addToBasket(phone, "shop1", 1);
        // Two stores with 1 and 2 items. The bubble shows their sum, 3, and a tap opens the list
        // of baskets.
        addToBasket(phone, "shop2", 2);
        MainActivity main = start(phone);
        View basket = main.findViewById(R.id.basketLayout);
        awaitLong(() -> basket.getVisibility() == View.VISIBLE);
        assertEquals(NumberFormatter.formatNumber("3"), ((TextView) main.findViewById(R.id.shopTextView)).getText().toString());

        basket.performClick();
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
        assertTrue(MainActivity.fragmentStack.get(0) instanceof BasketListFragment);
        // The list shows the second store's count of 2.
        TestBackend.await(() -> shows(MainActivity.fragmentStack.get(0).getFragmentView(), NumberFormatter.formatNumber(2)));
    }

    // The playing track shows the music bubble with its length.
    @Test
    public void thePlayingTrackShowsTheMusicBubbleWithItsLengthOnTheRing() throws Exception {
        MainActivity main = start("989150400004");
        View music = main.findViewById(R.id.musicLayout);
        RingProgressBar ring = main.findViewById(R.id.circleProgress);
        // The bubble is hidden until a track plays.
        assertNotEquals(View.VISIBLE, music.getVisibility());

        PlayableAudioObject track = new PlayableAudioObject();
        track.id = "t1";
        track.audio_url = "http://127.0.0.1/track1.mp3";
        // Registers a 90000 ms length with no preparation delay for this URL, so the shadow player
        // prepares without any network access. The ring's maximum is expected to equal this
        // length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.audio_url), new ShadowMediaPlayer.MediaInfo(90000, 0));
        MusicPlayer.getInstance().play(track);
        // Waits for both conditions together: the bubble is shown and the ring's maximum has been
        // set from the track length.
        TestBackend.await(() -> music.getVisibility() == View.VISIBLE && ring.getMax() == 90000);

        MusicPlayer.getInstance().stop();
        // Checked without waiting, so stop() is expected to hide the bubble before it returns.
        assertNotEquals(View.VISIBLE, music.getVisibility());
    }

    // A closed main screen's music bubble no longer follows the player; the open one's does.
    @Test
    public void aClosedMainScreenLetsGoOfThePlayer() throws Exception {
        TestBackend.signInApp("989150400006");
        // Two activities are built for the same signed-in number. The first is torn down fully
        // before the second is built.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        View closedMusic = closed.get().findViewById(R.id.musicLayout);
        closed.pause().stop().destroy();
        // Only this second activity stays alive, and only its bubble is expected to react to the
        // player.
        View music = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.musicLayout);

        PlayableAudioObject track = new PlayableAudioObject();
        track.id = "t2";
        track.audio_url = "http://127.0.0.1/track2.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.audio_url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicPlayer.getInstance().play(track);
        TestBackend.await(() -> music.getVisibility() == View.VISIBLE);
        // The destroyed activity's bubble stays hidden while the live one shows.
        assertNotEquals(View.VISIBLE, closedMusic.getVisibility());
        // The player is a singleton, so stopping it keeps this track from carrying into other
        // tests.
        MusicPlayer.getInstance().stop();
    }

    /**
     * Sends a single-pointer event at the given coordinates to the view, then recycles the event
     * after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void droppingTheBasketBubbleOnTheCloseTargetEmptiesTheBasket() throws Exception {
        String phone = "989150400005";
        addToBasket(phone, "shop1", 2);
        MainActivity main = start(phone);
        View floating = main.findViewById(R.id.floatingViewsLayout);
        View basket = main.findViewById(R.id.basketLayout);
        View close = main.findViewById(R.id.closeImageView);
        awaitLong(() -> basket.getVisibility() == View.VISIBLE);

        // The bubble's centre in its parent's coordinates, from its position plus half its size.
        float x = basket.getX() + basket.getWidth() / 2f;
        float y = basket.getY() + basket.getHeight() / 2f;
        // A down followed by moves of 12 and then 20 px starts a drag. The 300 ms idle then lets
        // the close target appear before its visibility is checked.
        touch(floating, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(floating, android.view.MotionEvent.ACTION_MOVE, x + 12, y + 12);
        touch(floating, android.view.MotionEvent.ACTION_MOVE, x + 20, y + 20);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(View.VISIBLE, close.getVisibility());
        float tx = close.getX() + close.getWidth() / 2f;
        float ty = close.getY() + close.getHeight() / 2f;
        // The drag moves the bubble by the finger's travel; aim the bubble's centre at the target's.
        float fx = x + 20 + (tx - (basket.getX() + basket.getWidth() / 2f));
        // Worked example: the finger is at x+20, the bubble's centre is now at 120 and the
        // target's centre is at 300. The finger then moves to x+20+180.
        float fy = y + 20 + (ty - (basket.getY() + basket.getHeight() / 2f));
        touch(floating, android.view.MotionEvent.ACTION_MOVE, fx, fy);
        touch(floating, android.view.MotionEvent.ACTION_UP, fx, fy);

        // A fresh token for checking the basket directly on the server.
        String auth = TestBackend.signIn(phone);
        TestBackend.await(() -> {
            try {
                // The IOException is wrapped because a BooleanSupplier cannot throw checked
                // exceptions.
                return TestBackend.call("getBasketStatus", new JsonObject(), auth).get("basket_count").getAsInt() == 0;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // The bubble hides once the basket is empty.
        TestBackend.await(() -> basket.getVisibility() != View.VISIBLE);
    }
}
