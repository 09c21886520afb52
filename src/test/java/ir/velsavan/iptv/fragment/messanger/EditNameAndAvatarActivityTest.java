/*
 * Exercises the avatar flow with native graphics, so a real JPEG can be encoded and decoded.
 * pickAndCropAvatar signs in, opens the form, taps the avatar and picks the gallery choice. It
 * then answers the ACTION_GET_CONTENT request with a content URI registered on the content
 * resolver's shadow and confirms the crop screen. The tests then poll the server, one for the
 * uploaded avatar and its display on the profile screen, the other for a name saved while the
 * upload runs. find, showsAvatar and clickAvatar are depth-first searches of the view tree.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.melvavio.main.R;
import ir.jallavan.rghapp.components.AvatarImageView;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ProfileActivity;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatObject;
import ir.ralbefen.messenger.manager.MessengerManager2;
import testsupport.MelvViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditNameAndAvatarActivityTest {

    /**
     * Returns the first TextView whose text equals the given one exactly, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A picture on the device, as the system gallery hands it over: a content address to read. */
    private static Uri pickedPicture() throws Exception {
        // A 600 by 400 bitmap of one colour is encoded at quality 90 into a cache file; it only
        // needs to decode as a picture.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Reading this URI through the resolver yields the file's bytes; the single
        // FileInputStream registered can be read through only once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new java.io.FileInputStream(file));
        return uri;
    }

    /** Signs in, opens the name-and-avatar form and picks a gallery picture for the avatar, cropped as shown. */
    private static MainActivity pickAndCropAvatar(String phone) throws Exception {
        // The static stack is cleared so that index 0 below is this form.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        // The storage read permission is granted beforehand, so the picker path runs with it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), main.getString(R.string.screen_edit_name_avatar)).performClick();
        TestBackend.await(() -> !MainActivity.fragmentStack.isEmpty());
        ActionBarHost screen = MainActivity.fragmentStack.get(0);

        // The avatar, then "from gallery" in its dialog, then the gallery row of the in-app picker.
        clickAvatar(screen.getFragmentView());
        ListView choices = MelvViews.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // performItemClick gets a null view, with position and id both 1.
        choices.performItemClick(null, 1, 1);
        // The picker pushed by that choice sits at index 1, right above the form.
        ActionBarHost picker = MainActivity.fragmentStack.get(1);
        find(picker.getFragmentView(), main.getString(R.string.profile_open_gallery)).performClick();
        // The gallery row starts an activity for result; the next recorded request must carry
        // ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

        // The recorded request is answered with RESULT_OK and the picture's URI as data. The
        // looper is then idled so the reply's work reaches the crop screen on top.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(pickedPicture()));
        shadowOf(Looper.getMainLooper()).idle();
        ActionBarHost crop = MainActivity.fragmentStack.get(MainActivity.fragmentStack.size() - 1);
        assertTrue(crop instanceof ImageCropFragment);
        // Menu item 1 of the crop screen is pressed, and the helper returns right after it,
        // leaving later work to the callers' waits.
        crop.getActionBar().createMenu().getItem(1).performClick();
        return main;
    }

    /** Avatar upload: a picture picked in the gallery and cropped becomes the user's avatar at the server. */
    @Test
    public void pickedPictureUploadsAsAvatar() throws Exception {
        MainActivity main = pickAndCropAvatar("989150320001");

        // The guid and auth token of account 0's current user are used to ask the server for the
        // avatar list directly.
        String guid = AppPreferences.getInstance(0).getCurrentUser().user_guid;
        JsonObject input = new JsonObject();
        input.addProperty("object_guid", guid);
        String auth = AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
        // Polls until the server lists exactly one avatar; a failed call counts as not yet.
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getAvatar", input, auth).getAsJsonArray("avatars").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Once the upload ends and the looper is idled, only the form is left on the stack.
        assertEquals(1, MainActivity.fragmentStack.size());

        // The user's profile then shows that picture, fetched from the file server.
        MessengerManager2.getInstance(0).openUserProfile(guid, ChatObject.ChatType.User, null, null, null, null, null, null, false);
        TestBackend.await(() -> main.getLastFragment() instanceof ProfileActivity);
        TestBackend.await(() -> showsAvatar(main.getWindow().getDecorView()));
    }

    /** Done pressed while the picked avatar still uploads saves the typed name once the upload ends. */
    @Test
    public void doneDuringUploadSavesNameAfterIt() throws Exception {
        pickAndCropAvatar("989940001021");
        // The helper leaves the crop confirmed, and the form at index 0 is then filled and
        // submitted at once.
        ActionBarHost screen = MainActivity.fragmentStack.get(0);
        ProfileEditTest.fields(screen.getFragmentView(), new java.util.ArrayList<>()).get(0).setText("Sara");
        screen.getActionBar().createMenu().getItem(1).performClick();
        // A failed call counts as not yet, so the wait keeps polling until the server reports the
        // typed first name.
        TestBackend.await(() -> {
            try {
                return "Sara".equals(ProfileEditTest.serverUser().get("first_name").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Whether an avatar under view shows a picture. */
    private static boolean showsAvatar(View view) {
        // The first AvatarImageView met decides the result for its branch; the loop condition ends
        // at once for a view that is not a ViewGroup.
        if (view instanceof AvatarImageView) {
            return ((AvatarImageView) view).hasImage();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsAvatar(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Taps the avatar view of the form. */
    private static boolean clickAvatar(View view) {
        // Clicks only the first AvatarImageView found depth-first and reports whether one was
        // found; pickAndCropAvatar ignores that result.
        if (view instanceof ir.jallavan.rghapp.components.AvatarImageView) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickAvatar(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
