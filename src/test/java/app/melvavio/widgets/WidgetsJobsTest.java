/*
 * Tests small widgets used by the story editor and shop, each through its own API instead of the
 * screen that holds it. open starts a signed-in main activity and show makes a widget the
 * activity's only content at a fixed size. The tests then click children, drain the main looper or
 * render to a bitmap and count pixels of an exact colour. Native graphics mode is needed so that
 * drawing into a Bitmap produces real pixels for those counts.
 */
package app.melvavio.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.melvavio.main.R;
import ir.velsavan.iptv.LoadingViews;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.MediaSelectionFragment;
import ir.velsavan.iptv.model.MelvavioCameraTypeItem;
import ir.velsavan.iptv.model.SendingMediaInfo;
import testsupport.MelvViews;
import testsupport.TestBackend;

/** The story editor's and shop's small widgets, at their own API (the screens that hold them are of other areas or none). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsJobsTest {

    /**
     * fragmentStack is static and shared across tests, so it is cleared before each activity; each
     * test signs in as its own page.
     */
    private MainActivity open(String phone) throws Exception {
        MainActivity.fragmentStack.clear();
        MelvViews.signInAsPage(phone, "page-" + phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Replaces the activity's content with a host frame that holds only the view at the given
     * size, then idles the looper so measure and layout run before assertions.
     */
    private static void show(MainActivity main, View view, int width, int height) {
        FrameLayout host = new FrameLayout(main);
        host.addView(view, new FrameLayout.LayoutParams(width, height));
        main.setContentView(host);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Renders the view as it is now and counts pixels exactly equal to the colour, alpha included.
     * Blended edge pixels do not match, so a result above zero needs at least one fully solid
     * pixel. The view must already be laid out, because a zero size makes createBitmap throw.
     */
    private static int pixels(View view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    // A tapped colour of the palette is handed on; the pinned swatch asks for a custom colour.
    @Test
    public void paletteHandsOnColours() throws Exception {
        MainActivity main = open("989340000031");
        List<String> heard = new ArrayList<>();
        ColorPaletteView palette = new ColorPaletteView();
        View view = palette.createView(main, new ArrayList<>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE)), 5, 500, new ColorPaletteView.ColorSelectionListener() {
            @Override
            public void onCustomClicked() {
                heard.add("custom");
            }

            @Override
            public void onColorSelected(int color) {
                heard.add("colour " + Integer.toHexString(color));
            }
        });
        show(main, view, 500, 120);

        // Each of the three colours gets one child; the pinned custom swatch is not one of the
        // recycler's children.
        assertEquals(3, palette.recyclerView.getChildCount());
        // Child 1 is the second colour, GREEN, so the listener should hear green before the custom
        // swatch's call.
        palette.recyclerView.getChildAt(1).performClick();
        palette.customPicker.swatchView.performClick();
        assertEquals(Arrays.asList("colour " + Integer.toHexString(Color.GREEN), "custom"), heard);
    }

    // The emoji strip shows its emojis and hands on the tapped one.
    @Test
    public void emojiStripHandsOnTappedEmoji() throws Exception {
        MainActivity main = open("989340000032");
        List<CharSequence> picked = new ArrayList<>();
        EmojiPicker picker = new EmojiPicker();
        show(main, picker.createView(main, new CharSequence[]{"\uD83D\uDE00", "\uD83D\uDE0D", "\uD83D\uDD25"}, 8, 800, picked::add), 800, 120);

        assertEquals(3, picker.recyclerView.getChildCount());
        picker.recyclerView.getChildAt(2).performClick();
        assertEquals("\uD83D\uDD25", picked.get(0).toString());
    }

    // The endless page picker starts on page 0 and reports swipes as page mod total, marked as the user's unless cleared.
    @Test
    public void pagePickerWrapsPages() throws Exception {
        MainActivity main = open("989340000033");
        List<String> chosen = new ArrayList<>();
        PagePicker picker = new PagePicker();
        show(main, picker.createView(main, 3, new PagePicker.PageChangeListener() {
            @Override
            public void onPageChosen(int position, boolean userInitiated) {
                chosen.add(position + (userInitiated ? " user" : " code"));
            }

            @Override
            public void onPageProgress(int position, float progress) {
            }
        }), 600, 40);

        // The pager begins at a large position rather than 0 so it can be swiped both ways, and
        // that position must map to page 0.
        int start = picker.pager.getCurrentItem();
        assertEquals(0, start % 3);
        // With start a multiple of 3, start + 4 reports page 4 mod 3 = 1, flagged as
        // user-initiated because the flag is still set.
        picker.pager.setCurrentItem(start + 4, false);
        // Clearing the flag first makes the next change count as the program's own.
        picker.userInitiated = false;
        // start - 1 is one below a multiple of 3, so it reports page 2, now marked as code-driven.
        picker.pager.setCurrentItem(start - 1, false);
        assertEquals(Arrays.asList("1 user", "2 code"), chosen.subList(chosen.size() - 2, chosen.size()));
    }

    // The location pin takes the colour it is given and draws itself in it.
    @Test
    public void pinPreviewDrawsInItsColour() throws Exception {
        MainActivity main = open("989340000034");
        PinPreview pin = new PinPreview();
        View view = pin.createView(main);
        // The colour is set before the view is laid out and drawn, so the first draw already uses
        // it.
        pin.setColor(0xff2196f3);
        show(main, view, 240, 240);

        assertEquals(0xff2196f3, pin.getColor());
        // At least one solid pixel in exactly that colour shows the pin is painted in it.
        assertTrue(pixels(view, 0xff2196f3) > 0);
    }

    // The capture button shows the stop icon while hands-free recording and no icon in normal mode; its ring animation ends both when progress rises and when it falls.
    @Test
    public void captureRingAnimationEnds() throws Exception {
        MainActivity main = open("989340000035");
        CaptureButton button = new CaptureButton();
        View ring = button.createView(main);
        // Hands-free mode with the second argument true shows the icon, and switching to normal
        // mode with false hides it with GONE rather than INVISIBLE.
        button.setCameraType(MelvavioCameraTypeItem.MelvavioCameraTypeEnum.handsFree, true);
        show(main, ring, 200, 200);
        assertEquals(View.VISIBLE, button.iconView.getVisibility());
        button.setCameraType(MelvavioCameraTypeItem.MelvavioCameraTypeEnum.normal, false);
        assertEquals(View.GONE, button.iconView.getVisibility());

        // Progress first rises to 80, then falls to 20, so both directions of the ring animation
        // are covered.
        for (int progress : new int[]{80, 20}) {
            button.setProgress(progress, 100);
            // The animation is given both wall-clock time and looper time to finish, since either
            // may drive it.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            ring.draw(new Canvas(bitmap));
            // Drawing clears the dirty flag. The second draw makes sure that a running animation,
            // which would invalidate again during a draw, leaves the view dirty.
            ring.draw(new Canvas(bitmap));
            assertFalse("ring still animating after progress " + progress, ring.isDirty());
        }
    }

    // The coloured progress ring draws in its start colour up to three quarters and in its end colour past that.
    @Test
    public void progressRingSwitchesColourPastThreeQuarters() throws Exception {
        MainActivity main = open("989340000036");
        FrameLayout parent = new FrameLayout(main);
        // The ring is built with a start colour of blue_500 and an end colour of green_200, which
        // the pixel checks below look for.
        CircularProgressView ring = LoadingViews.createColoredProgress(main, parent, 40, R.color.blue_500, R.color.green_200);
        show(main, parent, 200, 200);
        int start = main.getResources().getColor(R.color.blue_500);
        int end = main.getResources().getColor(R.color.green_200);

        // 50 is below three quarters, so only the start colour may appear.
        ring.setProgress(50);
        assertTrue(pixels(ring, start) > 0);
        assertEquals(0, pixels(ring, end));
        // 80 is past three quarters, so the end colour replaces the start colour entirely.
        ring.setProgress(80);
        assertTrue(pixels(ring, end) > 0);
        assertEquals(0, pixels(ring, start));
    }

    /** A screen that picks media, as the row expects of its host. */
    public static class PickScreen extends MediaSelectionFragment {
        /**
         * Counts the calls instead of flagging them, so the test can check that clearing is
         * reported exactly once.
         */
        public int cleared;

        @Override
        public void onMediaListCleared() {
            cleared++;
        }
    }

    // The picked-media row shows the media and an add tile (also when nothing is picked yet); removing down to one media clears the host's pick.
    @Test
    public void mediaRowShowsAddTileAndClears() throws Exception {
        MainActivity main = open("989340000037");
        PickScreen screen = new PickScreen();
        main.presentFragment(screen);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> added = new ArrayList<>();
        MediaPickerRow row = new MediaPickerRow();
        row.setup(main, v -> added.add("add"), screen);
        show(main, row.rootView, 1000, 1200);
        RecyclerView list = row.presenterHolder.recyclerView;

        // An empty list still gives one child, the add tile, and tapping it reaches the add
        // listener.
        row.setMedia(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals(1, added.size());

        row.setMedia(new ArrayList<>(Arrays.asList(new SendingMediaInfo("/nowhere/a.jpg", false), new SendingMediaInfo("/nowhere/b.jpg", false))));
        shadowOf(Looper.getMainLooper()).idle();
        // Two media plus the add tile make three items; the paths need not exist.
        assertEquals(3, list.getAdapter().getItemCount());
        ((app.melvavio.cells.SendingMediaPresenter.MediaHolder) list.findViewHolderForAdapterPosition(0)).removeView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.cleared);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // The discount row labels its button, starts with the progress shown and hides or shows it on request.
    @Test
    public void discountRowTogglesProgress() throws Exception {
        MainActivity main = open("989340000038");
        DiscountCodeView discount = new DiscountCodeView();
        show(main, discount.createView(main), 1000, 300);

        assertNotNull(MelvViews.containing(discount.rootView, "اعمال کد تخفیف"));
        // A new discount row starts with the progress visible.
        assertEquals(View.VISIBLE, discount.progressContainer.getVisibility());
        // Hiding uses INVISIBLE rather than GONE, so the row keeps its layout space.
        discount.hideProgress();
        assertEquals(View.INVISIBLE, discount.progressContainer.getVisibility());
        discount.showProgress();
        assertEquals(View.VISIBLE, discount.progressContainer.getVisibility());
        // The close button stays invisible while the progress is shown.
        assertEquals(View.INVISIBLE, discount.closeButton.getVisibility());
        discount.hideCloseAndProgress();
        assertEquals(View.INVISIBLE, discount.progressContainer.getVisibility());
    }

    // The inflate helpers give a horizontal scroller's row, the order totals' fields and a drag sheet around given content.
    @Test
    public void inflateHelpersHoldTheirParts() throws Exception {
        MainActivity main = open("989340000039");
        ScrollableLinearHolder scroller = new ScrollableLinearHolder();
        // Passing true gives a horizontal scroller, with its inner linear row kept in a field.
        assertTrue(scroller.inflateScrollable(main, true) instanceof HorizontalScrollView);
        assertNotNull(scroller.linearContainer);

        OrderAmountRowHolder totals = new OrderAmountRowHolder();
        totals.inflateRow(main);
        assertNotNull(totals.totalAmountText);
        assertNotNull(totals.discountContainer);

        TextView content = new TextView(main);
        BottomUpDragHolder sheet = new BottomUpDragHolder();
        sheet.inflateWithContent(main, content);
        // The given content becomes a direct child of the sheet's container frame.
        assertEquals(sheet.containerFrame, content.getParent());
    }
}
