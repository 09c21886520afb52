/*
 * Robolectric tests of the post composer, from opening it on the main screen through picking or
 * taking pictures to the editor and a share checked at the test backend. A content provider
 * registered under the media authority serves gallery image rows built from real JPEG files the
 * test writes. The static FILES list ties each row to a file the tests compare against later.
 * openComposer, tapPhoto and tapBarItem act as the user would, finding views by their visible text
 * and settling the main looper after each tap, while await polls for asynchronous loading and
 * upload.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.MsgViews;
import testsupport.QueryOnlyProvider;
import testsupport.TestBackend;

/** The post composer: pick pictures from the phone's gallery and go on to the editor. */
@RunWith(RobolectricTestRunner.class)
public class AddPostFragmentTest {

    /** The phone's media store as the gallery reads it: one image row per file of FILES, no videos. */
    public static class MediaStoreProvider extends QueryOnlyProvider {
        /**
         * Static because Robolectric builds the provider itself. photos() fills it before each
         * screen opens, and query reads it on every call.
         */
        static final List<File> FILES = new ArrayList<>();


        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor is built with the caller's own projection, so every column the gallery
            // asks for exists in it.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI without images in its path, the video table among them, gets the empty
            // cursor, so the gallery lists pictures only.
            if (!uri.getPath().contains("images")) {
                return cursor;
            }
            for (int i = 0; i < FILES.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    if (column.equals(MediaStore.Images.Media._ID)) {
                        row[c] = i + 1;
                    } else if (column.equals(MediaStore.Images.Media.DATA)) {
                        row[c] = FILES.get(i).getAbsolutePath();
                    } else if (column.equals(MediaStore.Images.Media.DATE_ADDED)) {
                        // Dates fall by one per row, 1000 for the first file and 999 for the
                        // second, so the first file is the newest. The tests expect picture 0
                        // first, matching that order.
                        row[c] = 1000L - i;
                    } else if (column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
                        row[c] = "Camera";
                    } else {
                        row[c] = 0;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private MainActivity main;

    @Before
    public void grantMedia() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage, camera and microphone are granted before each test, and the storage test below
        // withdraws storage again itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // Registered under the media authority, the provider answers the MediaStore queries the
        // gallery makes.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    @After
    public void close() {
        MsgViews.closeScreens();
    }

    private static void photos(int count) throws Exception {
        // The list is cleared first, so the gallery holds exactly count pictures even after an
        // earlier test.
        MediaStoreProvider.FILES.clear();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file is a real 40×40 JPEG at quality 90. The pictures therefore decode, and
                // the shared-post test can compare the served bytes with the first file.
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            MediaStoreProvider.FILES.add(file);
        }
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each moving the main looper 50 ms of simulated time and sleeping 20 ms
        // so background threads can progress. That is about 10 s simulated and at least 4 s real
        // before giving up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more, so success on the last round still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static View text(View view, String text) {
        // isShown() skips hidden views, so a label on an invisible page is not matched. The search
        // is depth first and returns the first match, or null.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the composer from the main list and waits until the gallery shows count pictures. */
    private AddPostFragment openComposer(String phone, int count) throws Exception {
        photos(count);
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click must make the composer the last fragment, since the cast below relies on it.
        text(main.findViewById(android.R.id.content), main.getString(R.string.screen_add_post)).performClick();
        AddPostFragment screen = (AddPostFragment) main.getLastFragment();
        // The gallery loads asynchronously, so the test waits until all count files from the
        // provider are listed.
        await(() -> screen.galleryView.getCurrentPhotos().size() == count);
        return screen;
    }

    /** The user scrolls the grid to the picture and taps it. */
    private static void tapPhoto(AddPostFragment screen, int position) throws Exception {
        RecyclerView grid = screen.galleryView.getCurrentListView();
        // The grid binds only positions near the visible area, so the holder stays null until
        // scrolling and layout reach the position.
        grid.scrollToPosition(position);
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work the click posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a text item of the screen's bar (the item is the label's parent). */
    private static void tapBarItem(ActionBarHost screen, String label) {
        View item = text(screen.actionBar, label);
        assertNotNull(label, item);
        ((View) item.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture tapped in the gallery goes to the preview; next opens the editor with it, and share publishes it. */
    @Test
    public void pickGalleryPictureAndShare() throws Exception {
        AddPostFragment screen = openComposer("989157930001", 3);

        tapPhoto(screen, 1);
        String picked = MediaStoreProvider.FILES.get(1).getAbsolutePath();
        // Position 1 of the gallery is the second file, matching the provider's newest-first
        // dates.
        assertEquals(picked, screen.galleryView.getCurrentPhotos().get(1).path);
        tapBarItem(screen, main.getString(R.string.melvavioActionNext));

        ActionBarHost editor = main.getLastFragment();
        assertTrue(editor instanceof SinglePostEditFragment);
        // The stack still holds one screen, so the editor took the composer's place instead of
        // stacking on it.
        assertEquals(1, MainActivity.fragmentStack.size());
        SinglePostEditFragment single = (SinglePostEditFragment) editor;
        assertEquals(picked, single.getSendingPost().photoEntries.get(0).path);
        assertTrue(single.getSendingPost().photoEntries.get(0).cropState.isSet);

        // The caption carries a token unique to this test, so the content search below matches
        // just this post.
        single.previewView.captionEditText.setText("sunset composer7731");
        tapBarItem(editor, main.getString(R.string.melvavioAddPostShare));

        String auth = TestBackend.signIn("989157930001");
        JsonObject search = new JsonObject();
        search.addProperty("content", "composer7731");
        // The upload finishes asynchronously, so the query repeats until exactly one post with the
        // full caption appears. A failed call counts as not yet.
        await(() -> {
            try {
                JsonArray posts = TestBackend.call("getMelvavioPostsAlt4", search, auth).getAsJsonArray("posts");
                return posts.size() == 1 && posts.get(0).getAsJsonObject().get("caption").getAsString().equals("sunset composer7731");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A post shared with two pictures gets both; its picture serves the first one's bytes. */
    @Test
    public void sharedPostCarriesItsPictures() throws Exception {
        AddPostFragment screen = openComposer("989720000011", 2);
        // Picture 0 counts as selected without a tap, as the ten-picture test also shows, so
        // tapping position 1 gives two pictures.
        text(screen.getFragmentView(), main.getString(R.string.melvavioAddPostMultiSelect)).performClick();
        tapPhoto(screen, 1);
        tapBarItem(screen, main.getString(R.string.melvavioActionNext));
        // This copy of the sending queue, taken before share, lets the test later see the new post
        // leave it.
        List<Object> before = new ArrayList<>(ir.velsavan.iptv.insta.InstaDraftManager.getInstance(0).sendingPosts);
        tapBarItem(main.getLastFragment(), main.getString(R.string.melvavioAddPostShare));

        String auth = TestBackend.signIn("989720000011");
        JsonObject[] post = new JsonObject[1];
        await(() -> {
            try {
                JsonArray posts = TestBackend.call("getMelvavioPosts", new JsonObject(), auth).getAsJsonArray("posts");
                post[0] = posts.size() == 1 ? posts.get(0).getAsJsonObject() : null;
                return post[0] != null && post[0].has("files") && post[0].getAsJsonArray("files").size() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        // Published, the post leaves the sending queue.
        await(() -> before.containsAll(ir.velsavan.iptv.insta.InstaDraftManager.getInstance(0).sendingPosts));
        // The post's full file matches the first picture byte for byte as photos() wrote it, and
        // its thumbnail only needs to be non-empty.
        assertArrayEquals(java.nio.file.Files.readAllBytes(MediaStoreProvider.FILES.get(0).toPath()), served(post[0].get("full_file_url").getAsString()));
        assertTrue(served(post[0].get("full_thumbnail_url").getAsString()).length > 0);
    }

    private static byte[] served(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** In multi-select an 11th picture is refused with the limit warning; next opens the album editor with ten. */
    @Test
    public void multiSelectStopsAtTenWithWarning() throws Exception {
        AddPostFragment screen = openComposer("989157930002", 11);
        String warning = main.getString(R.string.melvavioAddPostSelectionLimitWarning);

        text(screen.getFragmentView(), main.getString(R.string.melvavioAddPostMultiSelect)).performClick();
        // Nine taps on positions 1 to 9, plus picture 0 selected on entering multi-select, make
        // 10: the limit, reached without the warning.
        for (int i = 1; i < 10; i++) {
            tapPhoto(screen, i);
        }
        assertEquals(10, screen.galleryView.getSelectedPhotos().size());
        assertEquals(null, text(screen.getFragmentView(), warning));

        // The eleventh picture, at position 10, is refused: the count stays 10 and the warning
        // text appears.
        tapPhoto(screen, 10);
        assertEquals(10, screen.galleryView.getSelectedPhotos().size());
        assertNotNull(text(screen.getFragmentView(), warning));

        tapBarItem(screen, main.getString(R.string.melvavioActionNext));
        assertTrue(main.getLastFragment() instanceof MultiPostEditFragment);
        MultiPostEditFragment album = (MultiPostEditFragment) main.getLastFragment();
        assertEquals(10, album.getSendingPost().photoEntries.size());
        // The album's first entry is picture 0, the one selected before any tap.
        assertEquals(MediaStoreProvider.FILES.get(0).getAbsolutePath(), album.getSendingPost().photoEntries.get(0).path);
    }

    /** The photo tab shows the camera page; its shutter takes a picture that opens the editor. */
    @Test
    public void photoTabShutterOpensEditor() throws Exception {
        AddPostFragment screen = openComposer("989157930003", 1);

        text(screen.bottomTab, main.getString(R.string.melvavioAddPostBottomTabPhoto)).performClick();
        // The tab switch completes asynchronously, so the test waits for the first page to become
        // the photo tab.
        await(() -> screen.pages[0].tabId == AddPostFragment.TabPageView.TAB_PHOTO);
        assertEquals(View.VISIBLE, screen.pages[0].getVisibility());
        assertEquals(AddPostCaptureLayout.CaptureState.PHOTO, screen.captureLayout.getCaptureState());

        screen.captureLayout.shutterButton.performClick();
        // Idling the main looper lets the capture finish before the editor is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getLastFragment() instanceof SinglePostEditFragment);
        SinglePostEditFragment editor = (SinglePostEditFragment) main.getLastFragment();
        // The editor's picture must be a file that exists on disk.
        assertTrue(new File(editor.getSendingPost().photoEntries.get(0).path).isFile());
        assertTrue(ir.jallavan.rghapp.components.CropManager.getInstance().isCameraMode());
    }

    // Storage granted in the system settings: back on the screen, the gallery loads and NEXT shows.
    @Test
    public void storageGrantedInSettingsLoadsTheGalleryOnReturn() throws Exception {
        // The file exists before the screen opens, so only the permission keeps it out of the
        // gallery.
        photos(1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989920000004");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        text(main.findViewById(android.R.id.content), main.getString(R.string.screen_add_post)).performClick();
        AddPostFragment screen = (AddPostFragment) main.getLastFragment();
        // Pausing, granting and resuming plays out the trip to the system settings and back.
        // Nothing else starts a load, so the gallery must load on resume.
        screen.onPause();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onResume();
        await(() -> screen.galleryView.getCurrentPhotos().size() == 1);
        assertNotNull(text(screen.actionBar, main.getString(R.string.melvavioActionNext)));
    }
}
