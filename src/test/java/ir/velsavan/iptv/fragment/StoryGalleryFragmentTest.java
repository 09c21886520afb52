/*
 * Opens the story gallery over a fake media store and checks two things: the media are listed
 * newest first and a pick opens the story editor, and refused storage access offers the app
 * settings and lists nothing. Media is registered under the media store's authority before the
 * activity is built, so the gallery's queries reach it. openGallery taps the gallery's main-list
 * row and idles the looper until the gallery is on screen.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.MelvavioGalleryObject;
import testsupport.QueryOnlyProvider;
import testsupport.MelvViews;
import testsupport.FragViews;
import testsupport.TestBackend;

/** The story gallery, as the main list's story-editor row opens it over the device's media. */
@RunWith(RobolectricTestRunner.class)
public class StoryGalleryFragmentTest {

    /** The device's media store: two pictures and a video, added at the given times. */
    public static class Media extends QueryOnlyProvider {
        /**
         * Answers any query with a cursor built for the columns asked for: one video row for the
         * video URI and two picture rows for any other URI. Each value is picked by column name,
         * every row gets a duration of 5000, and any other column is null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // The added times are 100, 300 and 200, so newest first gives new.jpg, then clip.mp4,
            // then old.jpg.
            for (Object[] item : video ? new Object[][]{{3, "/sdcard/DCIM/clip.mp4", 200L}} : new Object[][]{{1, "/sdcard/DCIM/old.jpg", 100L}, {2, "/sdcard/DCIM/new.jpg", 300L}}) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(MediaStore.MediaColumns._ID.equals(column) ? item[0] : MediaStore.MediaColumns.DATA.equals(column) ? item[1]
                            : MediaStore.MediaColumns.DATE_ADDED.equals(column) ? item[2] : MediaStore.Video.Media.DURATION.equals(column) ? 5000L : null);
                }
            }
            return cursor;
        }
    }

    private MainActivity main;

    @Before
    public void open() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989350000401");
        // The provider must be registered before the activity is built, so the gallery reads these
        // rows.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private StoryGalleryFragment openGallery() {
        FragViews.findText(main.getWindow().getDecorView(), main.getString(R.string.screen_story_editor)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (StoryGalleryFragment) main.getLastFragment();
    }

    // The device's media are listed newest first; the picked picture opens the story editor on it.
    @Test
    public void theGalleryListsTheMediaNewestFirstAndAPickOpensTheEditor() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StoryGalleryFragment gallery = openGallery();
        RecyclerView grid = MelvViews.first(gallery.getFragmentView(), RecyclerView.class);
        // Waiting for all three items shows that both the picture query and the video query were
        // merged.
        TestBackend.await(() -> grid.getAdapter().getItemCount() == 3);
        // The grid has no size under Robolectric, so it is measured and laid out by hand before
        // its holders are looked up.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertEquals("/sdcard/DCIM/new.jpg", ((MelvavioGalleryObject) ((presenter.PresenterItem.BaseViewHolder) first).item).path);
        // Position 1 is the video, added at 200, between the two pictures.
        assertTrue(((MelvavioGalleryObject) ((presenter.PresenterItem.BaseViewHolder) grid.findViewHolderForAdapterPosition(1)).item).isVideo);
        first.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getLastFragment() instanceof AddStoryFragment);
    }

    @Test
    public void refusedStorageAccessOffersTheAppSettings() throws Exception {
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StoryGalleryFragment gallery = openGallery();
        // The load is started so the gallery asks for storage access; the denied answer is then
        // delivered to the activity directly, as the system would give it.
        gallery.ensureGalleryLoaded();
        main.onRequestPermissionsResult(1033, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(main.getString(R.string.AppNameFarsi)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // A refusal loads nothing, so the grid is still empty.
        assertEquals(0, MelvViews.first(gallery.getFragmentView(), RecyclerView.class).getAdapter().getItemCount());
    }
}
