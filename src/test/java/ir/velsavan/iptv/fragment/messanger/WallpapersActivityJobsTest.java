/*
 * Checks the wallpaper screen against the server. `openScreen` opens it from the main list and
 * waits for the server's list in its strip. `uploadPicture` answers the gallery picker with a
 * small JPEG and taps done. The strip size, the server's `getWallpapers` answer and the stored
 * appearance setting then show whether an upload was added or removed, and which background is in
 * force.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.melvavio.main.R;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.messenger.ChatBackGroundObject;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/**
 * Both tests go through the main activity, so the strip is always the first `RecyclerView` of the
 * top screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpapersActivityJobsTest {

    /**
     * The account's stored token, used to query the server directly as the same user.
     */
    private static String auth() {
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    // A picture uploaded as the background, then "remove uploaded pictures" in the overflow menu, confirmed, drops the upload at the server and from the strip, and the background the server names is the one in force.
    @Test
    public void uploadedWallpapersAreRemoved() throws Exception {
        // The appearance settings outlive a test in this JVM: start with no background chosen.
        MessengerPreferences.getInstance(0).getAppearanceSetting().theme_backgrounds.clear();
        // With the background unset, the later wait can tell when removal has set a new one.
        MessengerPreferences.getInstance(0).getAppearanceSetting().chat_background = null;
        MainActivity main = MsgViews.open("989310001221", null);
        WallpapersActivity screen = openScreen(main);
        RecyclerView strip = MelvViews.first(screen.getFragmentView(), RecyclerView.class);
        // The strip size before any upload; after uploading it must be one more, and after removal
        // it must return to this.
        int empty = strip.getAdapter().getItemCount();
        uploadPicture(screen, strip);
        // Reopened so the strip is rebuilt from the server's list, which now includes the upload.
        screen = openScreen(main);
        RecyclerView after = MelvViews.first(screen.getFragmentView(), RecyclerView.class);
        TestBackend.await(() -> after.getAdapter().getItemCount() == empty + 1);

        // Item 10 opens the overflow popup; Robolectric records it as the latest popup menu.
        screen.getActionBar().createMenu().getItem(10).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 2 is "remove uploaded pictures"; its listener is called directly, and it raises a
        // confirmation dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for both effects: a background set again and the strip back to its earlier size.
        TestBackend.await(() -> MessengerPreferences.getInstance(0).getAppearanceSetting().chat_background != null && after.getAdapter().getItemCount() == empty);
        // The server must list no uploaded wallpapers after removal.
        assertEquals(0, TestBackend.call("getWallpapers", new JsonObject(), auth()).getAsJsonArray("chat_background_wallpapers").size());
        ChatBackGroundObject background = MessengerPreferences.getInstance(0).getAppearanceSetting().getChatBackground();
        assertEquals(ChatBackGroundObject.BackGroundTypeEnum.Color, background.chat_background_type);
        // The background in force is the colour the server names, not the removed picture.
        assertEquals("#E6EBEE", background.chat_background_color.color);
    }

    /** Opens the wallpaper screen from its main-list row, once its strip has the server's list. */
    private static WallpapersActivity openScreen(MainActivity main) throws Exception {
        // Taps the row whose text is the wallpapers screen title; the screen it opens is the top
        // fragment.
        MsgViews.text(main.getWindow().getDecorView(), main.getString(R.string.screen_wallpapers)).performClick();
        WallpapersActivity screen = (WallpapersActivity) MsgViews.top();
        RecyclerView strip = MelvViews.first(screen.getFragmentView(), RecyclerView.class);
        // The test treats more than six tiles as the server's list having arrived, and requires
        // tile 0 to be bound so it can be tapped.
        TestBackend.await(() -> strip.getAdapter().getItemCount() > 6 && strip.findViewHolderForAdapterPosition(0) != null);
        return screen;
    }

    /** Picks a gallery picture in the strip's first tile and taps done; waits for the screen to close. */
    private static void uploadPicture(WallpapersActivity screen, RecyclerView strip) throws Exception {
        // Tapping the first tile starts the gallery picker for a result.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity activity = shadowOf(screen.getParentActivity());
        // Takes the intent that the tap started, so the result can be answered to it.
        ShadowActivity.IntentForResult gallery = activity.getNextStartedActivityForResult();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 40x60 bitmap compressed to JPEG at quality 90 serves as the gallery picture.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picture = Uri.parse("content://gallery/wallpaper.jpg");
        // Registers the bytes under that content URI, so the screen's read through the content
        // resolver gets this JPEG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // Answers the picker with RESULT_OK and the URI, as a gallery would.
        activity.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Item 1 is done.
        screen.getActionBar().createMenu().getItem(1).performClick();
        // Callers check the server right after this returns, relying on the screen leaving the
        // stack only once its upload and save are done.
        TestBackend.await(() -> !MainActivity.fragmentStack.contains(screen));
    }

    // A gallery picture picked in the strip's first tile is uploaded (picture, then thumbnail) and, on done, becomes the user's wallpaper at the server and here.
    @Test
    public void galleryPictureBecomesWallpaper() throws Exception {
        MainActivity main = MsgViews.open("989310001211", null);
        WallpapersActivity screen = openScreen(main);
        uploadPicture(screen, MelvViews.first(screen.getFragmentView(), RecyclerView.class));
        // This account's first upload, so the server lists exactly one wallpaper, and the stored
        // background type is now a wallpaper.
        assertEquals(1, TestBackend.call("getWallpapers", new JsonObject(), auth()).getAsJsonArray("chat_background_wallpapers").size());
        assertEquals(ChatBackGroundObject.BackGroundTypeEnum.Wallpaper,
                MessengerPreferences.getInstance(0).getAppearanceSetting().getChatBackground().chat_background_type);
    }
}
