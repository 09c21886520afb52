/*
 * Exercises the media picker row hosted inside a media selection fragment on a signed-in main
 * activity. Each test opens a fresh activity and screen, feeds media to the row, drains the main
 * looper so the RecyclerView lays out, then inspects adapter items and view holders. The row and
 * the screen's selectedMedia are separate lists, which select keeps in step. The row reports its
 * own emptying to the screen's onMediaListCleared callback.
 */
package app.melvavio.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.cells.SendingMediaPresenter;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.MediaSelectionFragment;
import ir.velsavan.iptv.model.MelvavioAddMediaItem;
import ir.velsavan.iptv.model.SendingMediaInfo;
import testsupport.TestBackend;

/**
 * The media picker row (nothing in the program creates one yet): picked media are shown with an
 * add tile after them, and a removed one leaves the row and the screen's selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerRowTest {

    /** A selection screen that only notes that the row emptied itself. */
    public static class PickScreen extends MediaSelectionFragment {
        /**
         * Stays false unless the row calls onMediaListCleared on this screen.
         */
        boolean cleared;

        @Override
        public void onMediaListCleared() {
            cleared = true;
        }
    }

    private MainActivity main;
    private PickScreen screen;
    private MediaPickerRow row;
    /**
     * Counts clicks reaching the add listener passed to setup; it is never reset, because each
     * test gets a new instance.
     */
    private int addClicks;

    /**
     * fragmentStack is static and outlives a test, so it is cleared before a new activity is
     * built. Each test signs in with a different phone number.
     */
    private void open(String phone) throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new PickScreen();
        main.presentFragment(screen);
        row = new MediaPickerRow();
        row.setup(main, v -> addClicks++, screen);
        ((ViewGroup) screen.getContentView()).addView(row.rootView);
        // Drain queued main-thread work so the row is attached and laid out before the test
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SendingMediaInfo photo(String name) {
        // The path is only a string for the model; no file there is needed, and the fixed
        // 1080x1350 size drives the row's height.
        SendingMediaInfo info = new SendingMediaInfo("/sdcard/DCIM/" + name + ".jpg", false);
        info.width = 1080;
        info.height = 1350;
        return info;
    }

    private RecyclerView list() {
        return row.presenterHolder.recyclerView;
    }

    /**
     * The row and the screen's selection are fed separately. The removal checks compare against
     * screen.selectedMedia, so both must start with the same media.
     */
    private void select(SendingMediaInfo... media) {
        row.setMedia(new ArrayList<>(Arrays.asList(media)));
        screen.selectedMedia.addAll(Arrays.asList(media));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Off-screen positions have no view holder, so a position must be scrolled into view and laid
     * out before findViewHolderForAdapterPosition can return it.
     */
    private void scrollTo(int position) {
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedMediaAreShownAndARemovedOneIsGone() throws Exception {
        open("989150771001");
        SendingMediaInfo a = photo("a");
        SendingMediaInfo b = photo("b");
        SendingMediaInfo c = photo("c");
        select(a, b, c);

        // Three photos plus the trailing add tile make four adapter items.
        assertEquals(4, list().getAdapter().getItemCount());
        assertTrue(row.listObject.list.get(3) instanceof MelvavioAddMediaItem);
        // The row scrolls to its end, where the add tile is.
        assertTrue(list().findViewHolderForAdapterPosition(3) != null);
        scrollTo(0);
        SendingMediaPresenter.MediaHolder first = (SendingMediaPresenter.MediaHolder) list().findViewHolderForAdapterPosition(0);
        assertSame(a, first.item);
        // The row takes the first picture's shape: 1080x1350 at 90% of the screen width.
        int width = (int) (main.getResources().getDisplayMetrics().widthPixels * 0.9);
        // The height follows the first photo's aspect ratio: with a screen 480 pixels wide, width
        // is 432 and the height is 432 * 1350 / 1080 = 540.
        assertEquals(width * 1350 / 1080, first.itemView.getLayoutParams().height);

        // The remove button runs its work through the main looper, so the idle below is needed
        // before checking the result.
        first.removeView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Removing one of three media leaves two media and the add tile, with b moved to the
        // front.
        assertEquals(3, list().getAdapter().getItemCount());
        assertFalse(row.listObject.list.contains(a));
        assertSame(b, ((SendingMediaPresenter.MediaHolder) list().findViewHolderForAdapterPosition(0)).item);
        assertEquals(Arrays.asList(b, c), screen.selectedMedia);
        // Two media remain, so the screen is not told that the row emptied.
        assertFalse(screen.cleared);
    }

    @Test
    public void removingDownToOneEmptiesTheRowAndTellsTheScreen() throws Exception {
        open("989150771002");
        SendingMediaInfo a = photo("a");
        SendingMediaInfo b = photo("b");
        select(a, b);
        scrollTo(0);

        ((SendingMediaPresenter.MediaHolder) list().findViewHolderForAdapterPosition(0)).removeView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With two media, removing one empties the whole row, add tile included, and signals the
        // screen. The screen's selection keeps only b, the media that was not removed.
        assertTrue(screen.cleared);
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(Arrays.asList(b), screen.selectedMedia);
    }

    @Test
    public void theRowHoldsAtMostTenAndThenHasNoAddTile() throws Exception {
        open("989150771003");
        ArrayList<SendingMediaInfo> many = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            many.add(photo("p" + i));
        }
        // The screen's selection is not touched here, since only the row's cap is tested.
        row.setMedia(many);
        shadowOf(Looper.getMainLooper()).idle();

        // Twelve media are cut to the first ten. The tenth item is a media and not an add tile, so
        // a full row offers no add.
        assertEquals(10, list().getAdapter().getItemCount());
        assertFalse(row.listObject.list.contains(many.get(10)));
        assertTrue(row.listObject.list.get(9) instanceof SendingMediaInfo);
    }

    @Test
    public void theAddTileAsksForMoreMedia() throws Exception {
        open("989150771004");
        select(photo("a"));
        scrollTo(1);

        RecyclerView.ViewHolder tile = list().findViewHolderForAdapterPosition(1);
        // Tapping the add tile calls the listener given to setup and leaves the tile on screen.
        tile.itemView.performClick();

        assertEquals(1, addClicks);
        assertEquals(View.VISIBLE, tile.itemView.getVisibility());
    }
}
