/*
 * Drives the photo network's row presenters and adapters under Robolectric, with each test signing
 * in as its own page through open and then building a MainActivity that gives the rows a live
 * context and resources. Rows are either created and bound directly through a presenter's
 * onCreateViewHolder and bind, or reached through the screen that lists them. TestBackend.await
 * polls until loaded data or laid-out children appear. host attaches a bare view to the activity
 * so it gets measured and laid out, and the main looper is idled after actions whose effects are
 * posted. MediaStoreProvider answers the story gallery's media queries with one row each.
 */
package app.melvavio.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.melvavio.main.R;
import ir.velsavan.iptv.UIView.UI_melvavioCameraTypeRow;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.PostFragment;
import ir.velsavan.iptv.fragment.ProductTypesFragment;
import ir.velsavan.iptv.fragment.ProductTypesFragmentTest;
import ir.velsavan.iptv.fragment.SearchTabsFragment;
import ir.velsavan.iptv.fragment.StoryGalleryFragment;
import ir.velsavan.iptv.model.EditTextItem;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.InstaPurchaseNotificationObject;
import ir.velsavan.iptv.model.InstaSaleNotificationObject;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.MelvavioCameraTypeItem;
import ir.velsavan.iptv.model.ScrollViewListObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryEntityItemArray;
import presenter.PresenterRegistry;
import testsupport.QueryOnlyProvider;
import testsupport.MelvViews;
import testsupport.TestBackend;

/** The photo network's row presenters, through the lists that show them. */
@RunWith(RobolectricTestRunner.class)
public class CellsJobsTest {

    /**
     * Clears the static fragment stack first, so fragments left by an earlier test do not stay on
     * top of the new activity. It then signs in as a page whose id is built from the phone, and
     * only after that builds the activity through setup, so the activity is created with that
     * session in place.
     */
    private MainActivity open(String phone) throws Exception {
        MainActivity.fragmentStack.clear();
        MelvViews.signInAsPage(phone, "page-" + phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Wraps the view in a FrameLayout of the given size and makes that the activity's content, so
     * the view is attached, measured and laid out. Idling the main looper runs the layout and any
     * posted work before the caller inspects children.
     */
    private static FrameLayout host(MainActivity main, View view, int width, int height) {
        FrameLayout host = new FrameLayout(main);
        host.addView(view, new FrameLayout.LayoutParams(width, height));
        main.setContentView(host);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    // The carousel draws its banners 16:9 and, when its last banner is shown, loads the next page from the content server.
    @Test
    public void carouselLoadsNextPageAtItsEnd() throws Exception {
        MainActivity main = open("989340000021");
        ScrollViewPresenter presenter = new ScrollViewPresenter(main);
        // A page size of 2 keeps the first page short, so its last banner can be on screen as soon
        // as the row is hosted.
        presenter.pageSize = 2;
        FrameLayout parent = new FrameLayout(main);
        ScrollViewPresenter.ScrollViewHolder holder = presenter.onCreateViewHolder(parent);
        ScrollViewListObject row = new ScrollViewListObject(new ListInput("home_banners", null, false));
        // The row builds its banner presenters through this factory, which passes each type on to
        // the app's presenter registry.
        row.presenterSelector = new presenter.PresenterItemFactory() {
            @Override
            public presenter.PresenterItem create(ir.velsavan.iptv.presenter.abstracts.PresenterItemType type) {
                return PresenterRegistry.getInstance(main).create(type);
            }
        };
        row.itemHeight = 300;
        // Binding starts the first page load, and the row's list fills asynchronously, so the test
        // waits for at least two entries before hosting the row.
        presenter.onBindViewHolder(holder, row);
        TestBackend.await(() -> row.list.size() >= 2);
        // Hosting lays out the carousel at 1000 by 300, which shows the first page's last banner
        // and so starts the next load; the following wait then expects exactly three entries.
        host(main, holder.itemView, 1000, 300);

        TestBackend.await(() -> row.list.size() == 3);
        RecyclerView carousel = (RecyclerView) holder.itemView.findViewById(R.id.scrollview);
        View banner = carousel.getChildAt(0);
        // The ratio is read from the banner's layout params, not its measured size, and may differ
        // from 16/9 (about 1.778) by at most 0.02.
        assertEquals(16f / 9f, banner.getLayoutParams().width / (float) banner.getLayoutParams().height, 0.02f);
    }

    // In the search screen's category strip the chosen category is drawn dark and the others grey.
    @Test
    public void searchStripMarksChosenTab() throws Exception {
        MainActivity main = open("989340000022");
        // The assertions expect the tab named by the first argument to be the chosen one; the wait
        // covers both titles because the strip fills after the fragment is shown.
        SearchTabsFragment tabs = new SearchTabsFragment("storyPages", true);
        main.presentFragment(tabs);
        TestBackend.await(() -> MelvViews.containing(tabs.getFragmentView(), "صفحه‌های دارای استوری") != null
                && MelvViews.containing(tabs.getFragmentView(), "صفحه‌ها") != null);
        TextView chosen = (TextView) MelvViews.containing(tabs.getFragmentView(), "صفحه‌های دارای استوری");
        assertEquals(main.getResources().getColor(R.color.grey_900), chosen.getCurrentTextColor());
        RecyclerView strip = tabs.tabHolder.recyclerView;
        // The strip is scrolled back to the start and polled until position 0 has a holder,
        // because only bound rows have a holder to read the title from.
        strip.scrollToPosition(0);
        TestBackend.await(() -> strip.findViewHolderForAdapterPosition(0) != null);
        TextView other = ((TabPresenter.TabHolder) strip.findViewHolderForAdapterPosition(0)).titleView;
        assertEquals("صفحه‌ها", other.getText().toString());
        assertEquals(main.getResources().getColor(R.color.grey_600), other.getCurrentTextColor());
    }

    // In the product-type list an emptied row that loses focus is taken out; the trailing empty row stays.
    @Test
    public void emptiedTypeRowLeavesOnBlur() throws Exception {
        MainActivity main = open("989340000023");
        ProductTypesFragment screen = new ProductTypesFragment(ProductTypesFragmentTest.newPost());
        main.presentFragment(screen);
        RecyclerView list = screen.getFragmentView().findViewById(R.id.recyclerView);
        // Typing into the trailing empty row adds a new empty row after it, so after two entries
        // the list holds size, colour and one empty row, hence the count of 3.
        rowText(list, 0).setText("size");
        shadowOf(Looper.getMainLooper()).idle();
        rowText(list, 1).setText("colour");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());

        // Row 0 must hold focus while it is emptied so that moving focus to row 1 blurs it; the
        // removal happens on that blur, leaving colour first and the trailing empty row second.
        rowText(list, 0).requestFocus();
        rowText(list, 0).setText("");
        rowText(list, 1).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("colour", rowText(list, 0).getText().toString());
        assertEquals("", rowText(list, 1).getText().toString());
    }

    /**
     * Each poll forces a measure and layout at 1080 by 1920, so rows added since the last pass get
     * holders without waiting for a layout. The wait ends once the position has a holder, and the
     * field is then looked up by id inside that row.
     */
    private static EditText rowText(RecyclerView list, int position) throws Exception {
        TestBackend.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.editText);
    }

    /**
     * Searches depth-first for the first TextView whose hint equals the given text, checking a
     * view before its children, and returns null when none matches. String.valueOf turns a missing
     * hint into the four letters null before the comparison.
     */
    private static TextView hinted(View view, String hint) {
        if (view instanceof TextView && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = hinted(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The package screen's period field opens its picker on tap, shows the chosen period; a new number clears it.
    @Test
    public void periodFieldKeepsChosenPeriod() throws Exception {
        MainActivity main = open("989340000030");
        // The device's ANDROID_ID is set to a known value before the package screen is opened.
        android.provider.Settings.Secure.putString(main.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-m2-42");
        MelvViews.tap(MelvViews.containing(main.getWindow().getDecorView(), main.getString(R.string.screen_content_buy_package)));
        View screen = main.getLastFragment().getFragmentView();
        // The fields are filled only after the screen has stored a non-empty token780 in the app
        // preferences.
        TestBackend.await(() -> !main.getLastFragment().getAppPreferences().getString(ir.velsavan.iptv.helper.AppPreferences.Key.token780, "").isEmpty());
        // Fields are found by their hint text, because the test holds no ids for them.
        hinted(screen, "(۰۹xxxxxxxxx) شماره موبایل").setText("09121234567");
        TextView period = hinted(screen, "انتخاب دوره");
        // The tap on the period field opens a dialog, and the period is picked in it by its label.
        period.performClick();
        MelvViews.tapInLatestDialog("روزانه");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("روزانه", period.getText().toString());
        // Entering a different number after a period was picked must empty the period field again.
        hinted(screen, "(۰۹xxxxxxxxx) شماره موبایل").setText("09351234567");
        assertEquals("", period.getText().toString());
    }

    // The camera-mode strip shows each mode's name in white, and reports the mode it settles on after a swipe.
    @Test
    public void cameraModeStripReportsSettledMode() throws Exception {
        MainActivity main = open("989340000024");
        ArrayList<MelvavioCameraTypeItem> modes = new ArrayList<>();
        modes.add(new MelvavioCameraTypeItem(MelvavioCameraTypeItem.MelvavioCameraTypeEnum.normal, "Normal"));
        modes.add(new MelvavioCameraTypeItem(MelvavioCameraTypeItem.MelvavioCameraTypeEnum.handsFree, "Hands free"));
        modes.add(new MelvavioCameraTypeItem(MelvavioCameraTypeItem.MelvavioCameraTypeEnum.live, "Live"));
        List<MelvavioCameraTypeItem> reported = new ArrayList<>();
        UI_melvavioCameraTypeRow strip = new UI_melvavioCameraTypeRow();
        // reported::add collects every mode the strip reports, so the last entry in the list is
        // the mode it settled on.
        host(main, strip.createView(main, 48, modes, reported::add), 1000, 200);

        TextView live = (TextView) MelvViews.containing(strip.rootView, "Live");
        assertEquals(Color.WHITE, live.getCurrentTextColor());
        assertEquals(3, strip.recyclerView.getChildCount());
        assertNotNull(MelvViews.containing(strip.rootView, "Hands free"));
        // The test expects this swipe to end on the third mode. The loop steps the main looper 16
        // ms at a time, at most 200 times or about 3.2 seconds, and stops as soon as any mode is
        // reported.
        strip.recyclerView.smoothScrollBy(2000, 0);
        for (int i = 0; i < 200 && reported.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        assertSame(modes.get(2), reported.get(reported.size() - 1));
    }

    // An own-page row hands taps to its owner; the registry's profile cell shows the username with the sale badge, gone again on rebind.
    @Test
    public void profileCellsShowAndReport() throws Exception {
        MainActivity main = open("989340000025");
        ProfileSettingsAdapter settings = new ProfileSettingsAdapter(main);
        ProfileSettingsAdapter.ProfileSettingsViewHolder row = settings.onCreateViewHolder(new FrameLayout(main));
        InstaProfileObject page = new InstaProfileObject("page-m2-own");
        page.username = "own_m2";
        settings.bind(row, page);
        assertEquals("own_m2", row.nameText.getText().toString());
        List<Object> tapped = new ArrayList<>();
        // The listener reads the row back from the tapped view's tag, so this passes only if the
        // adapter tags the clicked container with its holder.
        settings.itemClickListener = v -> tapped.add(((ProfileSettingsAdapter.ProfileSettingsViewHolder) v.getTag()).item);
        row.container.performClick();
        assertSame(page, tapped.get(0));

        // The registry makes the cell for the instaProfile type; the cast holds only if the
        // registry maps that type to InstaProfileAdapter.
        InstaProfileAdapter cells = (InstaProfileAdapter) PresenterRegistry.getInstance(main).create(ir.velsavan.iptv.presenter.abstracts.PresenterItemType.instaProfile);
        InstaProfileAdapter.InstaProfileViewHolder cell = cells.onCreateViewHolder(new FrameLayout(main));
        page.sale_permission = true;
        cells.bind(cell, page);
        assertEquals("own_m2", cell.usernameText.getText().toString());
        // Index 2 of getCompoundDrawables is the right-side drawable, where the sale badge sits.
        // Rebinding the same cell with sale_permission false must clear it, so bind has to reset
        // that drawable and not only set it.
        assertNotNull(cell.usernameText.getCompoundDrawables()[2]);
        page.sale_permission = false;
        cells.bind(cell, page);
        assertEquals(null, cell.usernameText.getCompoundDrawables()[2]);
    }

    /** The device's media store as the story gallery reads it: one picture and one 75-second video. */
    public static class MediaStoreProvider extends QueryOnlyProvider {
        /**
         * Builds one row for whatever columns were asked for and tells the video table from the
         * image table by video in the URI path; unknown columns get 0. The video row has id 2,
         * DATE_ADDED 2000 against the picture's 1000, and a duration of 75000 ms, which the
         * gallery shows as 1:15 (75 s is 1 min 15 s). The duration is filled for the picture row
         * too, so the picture's missing label does not come from a zero length.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.getPath().contains("video");
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.MediaColumns._ID:
                        row[c] = video ? 2 : 1;
                        break;
                    case MediaStore.MediaColumns.DATA:
                        row[c] = video ? "/nowhere/clip.mp4" : "/nowhere/photo.jpg";
                        break;
                    case MediaStore.MediaColumns.DATE_ADDED:
                        row[c] = video ? 2000L : 1000L;
                        break;
                    case MediaStore.Video.VideoColumns.DURATION:
                        row[c] = 75000L;
                        break;
                    default:
                        row[c] = 0;
                }
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    // The story gallery's video cell shows the clip's length, its picture cell no label.
    @Test
    public void galleryCellsShowVideoLength() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MainActivity main = open("989340000026");
        MelvViews.tap(MelvViews.containing(main.getWindow().getDecorView(), main.getString(R.string.screen_story_gallery)));
        StoryGalleryFragment gallery = (StoryGalleryFragment) main.getLastFragment();
        TestBackend.await(() -> MelvViews.containing(gallery.getFragmentView(), "1:15") != null);
        TextView length = (TextView) MelvViews.containing(gallery.getFragmentView(), "1:15");
        assertNotNull(length);
        // Taking the label's grandparent as the grid only works because the label sits directly
        // inside the cell's root view.
        RecyclerView grid = (RecyclerView) ((View) length.getParent()).getParent();
        // The test expects the picture at position 1, after the video.
        MelvavioGalleryAdapter.GalleryViewHolder photo = (MelvavioGalleryAdapter.GalleryViewHolder) grid.findViewHolderForAdapterPosition(1);
        assertEquals(View.INVISIBLE, photo.durationText.getVisibility());
    }

    // A sticker row shows as many previews as it holds, and a tapped preview is handed on.
    @Test
    public void stickerRowShowsAndHandsOnEntities() throws Exception {
        MainActivity main = open("989340000027");
        List<StoryEntityItem> picked = new ArrayList<>();
        StoryEntityAdapter adapter = new StoryEntityAdapter(main, 4, 3, picked::add);
        StoryEntityAdapter.StoryHolder row = adapter.onCreateViewHolder(new FrameLayout(main));
        ArrayList<StoryEntityItem> items = new ArrayList<>();
        for (String emoji : new String[]{"\uD83D\uDE00", "\uD83D\uDE0D"}) {
            StoryEntityItem item = new StoryEntityItem(StoryEntityItem.StoryEntityTypeEnum.emoji);
            item.emoji = emoji;
            items.add(item);
        }
        adapter.onBindViewHolder(row, new StoryEntityItemArray(items));
        ViewGroup cells = (ViewGroup) row.itemView;
        // With two emoji bound, child 1 shows and child 2 is INVISIBLE rather than GONE, so the
        // empty slot keeps its space in the row.
        assertEquals(View.VISIBLE, cells.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, cells.getChildAt(2).getVisibility());
        // Tapping child 1 hands on items.get(1), so each cell's index matches the item at the same
        // index.
        cells.getChildAt(1).performClick();
        assertSame(items.get(1), picked.get(0));
    }

    // A purchase row shows its text above its date and no second avatar or post picture without one.
    @Test
    public void purchaseRowShowsTextAndDate() throws Exception {
        MainActivity main = open("989340000028");
        InstaEventAdapter adapter = new InstaEventAdapter(main);
        InstaEventAdapter.EventHolder row = adapter.onCreateViewHolder(new FrameLayout(main));
        InstaPurchaseNotificationObject notice = new InstaPurchaseNotificationObject();
        notice.text = "You bought a lamp";
        notice.time = 1700000000L;
        adapter.onBindViewHolder(row, notice);
        String shown = row.textView.getText().toString();
        // The text is followed by a newline and a space and then the formatted time. The date's
        // wording is not checked, only that something follows it.
        assertTrue(shown.startsWith("You bought a lamp\n "));
        assertTrue(shown.length() > "You bought a lamp\n ".length());
        // Both images are GONE because the notice sets no picture for either.
        assertEquals(View.GONE, row.postImage.getVisibility());
        assertEquals(View.GONE, row.userImage2.getVisibility());
    }

    // A long press flips a sale notice between read (white) and unread (grey); its picture opens the post, the avatar the buyer's page.
    @Test
    public void saleNoticeTogglesReadAndOpens() throws Exception {
        MainActivity main = open("989340000029");
        InstaSaleNotificationAdapter adapter = new InstaSaleNotificationAdapter(main);
        InstaSaleNotificationAdapter.InstaSaleViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main));
        InstaSaleNotificationObject notice = new InstaSaleNotificationObject();
        notice.id = "sale-m2-1";
        notice.text = "Lamp sold";
        notice.customer_username = "buyer_m2";
        notice.post_id = "post-m2-sale";
        notice.post_profile_id = "page-989340000029";
        notice.post_thumbnail_url = "https://cdn.example/p.jpg";
        adapter.bind(row, notice);
        // An unread notice is drawn on grey_300; the casts rely on the background being a
        // ColorDrawable.
        assertEquals(main.getResources().getColor(R.color.grey_300), ((android.graphics.drawable.ColorDrawable) row.itemView.getBackground()).getColor());

        // The long press sets is_read on the notice object itself and turns the background white
        // at once, without a rebind.
        row.itemView.performLongClick();
        assertTrue(notice.is_read);
        assertEquals(main.getResources().getColor(R.color.white), ((android.graphics.drawable.ColorDrawable) row.itemView.getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the post picture opens a PostFragment for post_id once the looper has run.
        row.postImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getLastFragment() instanceof PostFragment);
        assertEquals("post-m2-sale", ((PostFragment) main.getLastFragment()).getPost().post.id);
        row.userImage.performClick();
        // the name is looked up at the server first; one it does not know opens the page
        Intent opened = TestBackend.awaitStarted(main);
        // awaitStarted returns the Intent the activity started, whose data ends with the
        // customer's username.
        assertTrue(opened.getDataString().endsWith("/buyer_m2"));
    }

    // A text row of either presenter bound to another item leaves the first item's text as it was, and typing goes to the new item.
    @Test
    public void reboundTextRowKeepsEarlierItemText() throws Exception {
        MainActivity main = open("989900000411");
        EditTextAdapter presenter = new EditTextAdapter(main);
        EditTextAdapter.EditTextViewHolder row = presenter.createViewHolder(new FrameLayout(main));
        EditTextItem period = new EditTextItem("daily", "period");
        EditTextItem bundle = new EditTextItem("", "package");
        // Binding period and then bundle to the same row must drop the watcher that writes into
        // period; otherwise showing bundle's empty text would also overwrite period.
        presenter.onBindViewHolder(row, period);
        presenter.onBindViewHolder(row, bundle);
        // Typing after the rebind must reach only bundle, leaving period at daily.
        row.inputView.setText("weekly");
        assertEquals("daily", period.text);
        assertEquals("weekly", bundle.text);

        EditTextItem name = new EditTextItem("Sara", "name");
        EditTextItem number = new EditTextItem("", "number");
        EditTextItemBuilder builder = new EditTextItemBuilder(main);
        // createHolder already binds name, so the following bind is the rebind;
        // EditTextItemBuilder.bind removes the earlier watcher before calling setText, which keeps
        // name unchanged.
        EditTextItemBuilder.ViewHolder field = builder.createHolder(name);
        builder.bind(field, number);
        field.inputView.setText("09121234567");
        assertEquals("Sara", name.text);
        assertEquals("09121234567", number.text);
    }
}
