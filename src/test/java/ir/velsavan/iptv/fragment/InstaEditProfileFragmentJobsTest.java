/*
 * Covers the profile photo flow on the edit screen of the account's own page, against TestBackend.
 * openOwnPage signs in, creates a page on the backend, stores it in AppMelvavioPreferences as the
 * own profile, the only list entry and the active profile, then builds MainActivity, presents
 * InstaEditProfileFragment and taps its clickable image to open the photo-source dialog. choose
 * then taps an item of that dialog's list, where item 1 leads to the gallery path and item 0 to
 * the camera path. The gallery test feeds a generated JPEG back as the activity result, confirms
 * the crop screen's menu item and polls the backend until both the page photo and the messenger
 * avatar exist.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.TestBackend;

/** The profile photo of the account's own page, picked and uploaded by ProfilePhotoUploader. */
@RunWith(RobolectricTestRunner.class)
public class InstaEditProfileFragmentJobsTest {

    private static String auth() {
        // The auth1 token written at sign-in; every backend call in this class passes it.
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    /**
     * Depth-first search in child order returning the first view the predicate accepts, or null.
     * Action bars and everything under them are skipped, so a clickable image in the toolbar is
     * never taken for the form's picture.
     */
    private static View find(View view, Predicate<View> match) {
        if (view instanceof ir.jallavan.ui.ActionBar.ActionBar) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in with one default page and opens its edit screen, as the profile header does. */
    private static MainActivity openOwnPage(String phone, String username, String[] pageId) throws Exception {
        // The stack is cleared so the edit screen lands at index 0 and the screen pushed from it
        // at index 1.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp(phone);
        JsonObject input = new JsonObject();
        input.addProperty("username", username);
        input.addProperty("name", username);
        MelvavioProfileObject own = new Gson().fromJson(
                TestBackend.call("createMelvavioProfile", input, auth()).getAsJsonObject("profile"), MelvavioProfileObject.class);
        // The one-element array carries the created page id back to the caller, which queries the
        // backend with it.
        pageId[0] = own.id;
        AppMelvavioPreferences prefs = AppMelvavioPreferences.getInstance(0);
        prefs.setMyProfile(own);
        Melvavio.GetProfileListOutput list = new Melvavio.GetProfileListOutput();
        list.profiles = new ArrayList<>();
        list.profiles.add(own);
        prefs.setProfileList(list);
        // The same page is stored as own profile, sole list entry and active profile before the
        // activity is built, so the edit screen opens on it.
        prefs.setActiveProfile(own);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InstaEditProfileFragment screen = new InstaEditProfileFragment();
        main.presentFragment(screen);
        // The first clickable ImageView outside the action bar is the form's picture; tapping it
        // opens the photo-source dialog that choose() reads.
        find(screen.getFragmentView(), v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
        return main;
    }

    /**
     * Taps the item at this position in the latest dialog's list; the position is also passed as
     * the row id, and no item view is given.
     */
    private static void choose(int item) {
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView))
                .performItemClick(null, item, item);
    }

    // A picture from the gallery, cropped, becomes the own page's photo
    // and also the account's messenger avatar.
    @Test
    public void ownPagePhotoAlsoBecomesAvatar() throws Exception {
        // With the storage permission already granted, the gallery tap is expected to start an
        // activity for result rather than ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] page = new String[1];
        MainActivity main = openOwnPage("989300000801", "data_own801", page);
        // Item 1 of the source dialog pushes the picker screen at stack index 1.
        choose(1);
        String gallery = main.getString(R.string.profile_open_gallery);
        View open = find(MainActivity.fragmentStack.get(1).getFragmentView(),
                v -> v instanceof TextView && gallery.equals(((TextView) v).getText().toString()));
        // Climbs from the label to the first ancestor that holds a click listener, which is the
        // tappable row.
        while (!open.hasOnClickListeners()) {
            open = (View) open.getParent();
        }
        open.performClick();
        // The gallery tap started an activity for result; its intent is kept so receiveResult
        // answers that same request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 400 by 400 bitmap encoded as JPEG at quality 90 gives real image bytes for the
        // crop step to decode.
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/801");
        // Registering the stream makes the content resolver hand these bytes to the app when it
        // opens the picked URI.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling runs the result handling the app posted, so the crop screen is ready before its
        // menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        // Menu item 1 of the screen at index 1 confirms the crop and starts the upload.
        MainActivity.fragmentStack.get(1).getActionBar().createMenu().getItem(1).performClick();

        JsonObject pageQuery = new JsonObject();
        pageQuery.addProperty("target_profile_id", page[0]);
        JsonObject avatarQuery = new JsonObject();
        // The avatar query uses the signed-in user's guid, the messenger side of the same account.
        avatarQuery.addProperty("object_guid", AppPreferences.getInstance(0).getCurrentUser().user_guid);
        // The upload finishes asynchronously; the wait needs full_photo_url on the page and
        // exactly one avatar, and a failing backend call counts as not yet done so polling goes
        // on.
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getMelvavioProfileInfo", pageQuery, auth()).getAsJsonObject("profile").has("full_photo_url")
                        && TestBackend.call("getAvatar", avatarQuery, auth()).getAsJsonArray("avatars").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });

        // The page's header then draws the uploaded picture (Glide needs ExifInterface for it).
        MelvavioProfileObject uploaded = new Gson().fromJson(
                TestBackend.call("getMelvavioProfileInfo", pageQuery, auth()).getAsJsonObject("profile"), MelvavioProfileObject.class);
        // A page screen built from the uploaded profile loads its photo into imageView; a
        // BitmapDrawable there shows the picture was fetched and decoded.
        ir.velsavan.iptv.fragment.melvavio.MelvavioProfileFragment pageScreen = new ir.velsavan.iptv.fragment.melvavio.MelvavioProfileFragment(uploaded);
        main.presentFragment(pageScreen);
        ImageView avatar = pageScreen.getFragmentView().findViewById(R.id.imageView);
        TestBackend.await(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    // The camera needs its permission first; without it the permission is asked for.
    @Test
    public void cameraAsksForPermission() throws Exception {
        MainActivity main = openOwnPage("989300000802", "data_own802", new String[1]);
        // Item 0 of the source dialog is the camera option.
        choose(0);
        shadowOf(Looper.getMainLooper()).idle();
        // No camera permission was granted, so the tap ends in a permission request with code 19
        // that lists CAMERA.
        assertEquals(19, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }
}
