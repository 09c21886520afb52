/*
 * Exercises the home feed's video card and the shared player. settleOnVideoCard brings the card to
 * the top of the list and then scrolls back in small steps so the list comes to rest with it in
 * view; shownPlayer reads the player view's private player field by reflection. The first test
 * follows the player through settling, scrolling off and coming back; the second waits for a load
 * error and then for the same player to buffer again.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.melvavio.main.R;
import app.services.card.ServiceSectionCard;
import ir.jallavan.services.util.exo.view.MyPlayerView;
import testsupport.KtHome;

/** The home page's feed video card and the one player the feed shares. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    /** Brings the feed video card on screen and lets the list settle on it. */
    private static ServiceSectionCard settleOnVideoCard() throws InterruptedException {
        ServiceSectionCard card = KtHome.parentOf(KtHome.scrollTo("Clip of the day"), ServiceSectionCard.class);
        RecyclerView list = KtHome.screen().findViewById(R.id.recyclerView);
        // Scrolling by the card's top moves the card to the top edge of the list.
        list.scrollBy(0, card.getTop());
        // Ten steps of 20 px back, 200 px in all, each followed by KtHome.settle(100), so the list
        // sees a scroll that comes to a stop rather than one jump.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, -20);
            KtHome.settle(100);
        }
        return card;
    }

    /** The player the card's view shows (the app's view hides it from callers), or null. */
    private static SimpleExoPlayer shownPlayer(MyPlayerView view) {
        // Reads the field named player; ReflectionHelpers throws if the view's class has no such
        // field.
        return ReflectionHelpers.getField(view, "player");
    }

    // Settled on, the feed card's zoomed player view gets the shared player, set
    // to play; scrolled off screen the player is paused and taken off the card, which shows its play
    // button again; settled on once more, the video plays again from the start.
    @Test
    public void feedVideoPausesWhenScrolledOffAndPlaysAgainWhenBack() throws Exception {
        KtHome.open("989410000001", false);
        MyPlayerView view = settleOnVideoCard().getVideoView().getPlayerViewInstance();
        KtHome.await(() -> shownPlayer(view) != null);
        SimpleExoPlayer player = shownPlayer(view);
        assertTrue(player.getPlayWhenReady());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, view.getResizeMode());
        // Pins that getPlayer throws IllegalAccessException rather than returning the player.
        assertThrows(IllegalAccessException.class, view::getPlayer);
        // The card is the player view's parent, and its attachment is what the scroll loop below
        // watches.
        View card = (View) view.getParent();

        RecyclerView list = KtHome.screen().findViewById(R.id.recyclerView);
        // At most 30 scrolls of 300 px, 9000 px in all; the loop stops as soon as the card is
        // detached from the window.
        for (int i = 0; i < 30 && card.isAttachedToWindow(); i++) {
            list.scrollBy(0, 300);
            KtHome.settle(100);
        }
        assertFalse(player.getPlayWhenReady());
        assertNull(shownPlayer(view));
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnPlay).getVisibility());

        MyPlayerView back = settleOnVideoCard().getVideoView().getPlayerViewInstance();
        // A fresh view is looked up, since the card may have been rebound; the wait needs both a
        // player and playWhenReady.
        KtHome.await(() -> shownPlayer(back) != null && shownPlayer(back).getPlayWhenReady());
        assertEquals("https://api.example/videos/clip.mp4", shownPlayer(back).getCurrentMediaItem().playbackProperties.uri.toString());
        // A position under 1000 ms means playback began near the start rather than resuming where
        // it paused.
        assertTrue(shownPlayer(back).getCurrentPosition() < 1000);
    }

    // A clip that fails to load (its host cannot be reached) is set up again 5 s later,
    // from the same address, on the same card.
    @Test
    public void aClipThatFailsIsTriedAgain() throws Exception {
        KtHome.open("989410000002", false);
        MyPlayerView view = settleOnVideoCard().getVideoView().getPlayerViewInstance();
        KtHome.await(() -> shownPlayer(view) != null);
        SimpleExoPlayer player = shownPlayer(view);
        // First the error must appear, then clear with the player buffering, which shows a new
        // attempt began.
        KtHome.await(() -> player.getPlayerError() != null);
        KtHome.await(() -> player.getPlayerError() == null && player.getPlaybackState() == Player.STATE_BUFFERING);
        // The retry keeps the player the card already showed rather than handing it a new one.
        assertSame(player, shownPlayer(view));
        assertEquals("https://api.example/videos/clip.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
