/*
 * Tests the edit-profile screen for the own page and for another active page, against TestBackend.
 * Each test clears the static stack, signs in, creates pages on the backend with createPage and
 * seeds AppMelvavioPreferences, which decides whether the screen edits the own profile;
 * openEditProfile then builds MainActivity and presents the screen at index 0. Form rows are
 * reached by their label text through find and field, taps go through click, and results are read
 * back from the backend with serverPage. A tapped row can push a second screen at index 1, which
 * pops again when it is done.
 */
package ir.velsavan.iptv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.melvavio.main.R;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import testsupport.MelvViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class InstaEditProfileFragmentTest {

    private static String auth() {
        // The auth1 token written at sign-in; every backend call here passes it.
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    /** A page of the signed-in user made at the stand-in, as the app gets it. */
    private static MelvavioProfileObject createPage(String username) throws Exception {
        // Username and name are both set to the given text, so the page's username row shows
        // exactly that text, which chosenUsernameAppearsInRow taps.
        JsonObject input = new JsonObject();
        input.addProperty("username", username);
        input.addProperty("name", username);
        JsonObject page = TestBackend.call("createMelvavioProfile", input, auth()).getAsJsonObject("profile");
        return new Gson().fromJson(page, MelvavioProfileObject.class);
    }

    /**
     * Reads the page as the backend holds it now, so assertions see what saving actually sent
     * rather than what the screen shows.
     */
    private static JsonObject serverPage(String id) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("target_profile_id", id);
        return TestBackend.call("getMelvavioProfileInfo", input, auth()).getAsJsonObject("profile");
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string, or null.
     * EditTexts are skipped so a typed value never matches a label; the action bar is searched
     * too, which is how the save label is found there.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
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

    /** Taps the view, or the nearest parent that takes taps (a button's label sits in it). */
    static void click(View view) {
        // Climbs until a view has a click listener or the parent is no longer a View; at the root
        // the topmost view is tapped even without a listener.
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** The field of the form row whose label is this text. */
    private static EditText field(ActionBarHost screen, String label) {
        // The label's parent is the form row, and its first EditText is the row's input; a missing
        // label throws NullPointerException here.
        return MelvViews.first((View) find(screen.getFragmentView(), label).getParent(), EditText.class);
    }

    /** Opens the edit-profile screen as the photo-network profile header does. */
    private static InstaEditProfileFragment openEditProfile() throws Exception {
        // The activity is built after the preferences are seeded, so the presented screen reads
        // the seeded profiles.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InstaEditProfileFragment screen = new InstaEditProfileFragment();
        main.presentFragment(screen);
        return screen;
    }

    /** Types into the username screen and lets its 900 ms check run until a status shows. */
    static void typeUsername(ActionBarHost screen, String name, String expectedStatus) throws Exception {
        // The first EditText of the username screen is its input.
        MelvViews.first(screen.getFragmentView(), EditText.class).setText(name);
        // Advancing the looper by 1000 ms passes the screen's 900 ms delay so its check runs;
        // await then polls until the backend's answer shows as the status text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestBackend.await(() -> find(screen.getFragmentView(), expectedStatus) != null);
    }

    /** The own profile's edited name and bio are saved on the page and the messenger profile. */
    @Test
    public void ownProfileSaves() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150300001");
        MelvavioProfileObject page = createPage("editor_own1");
        // The page is stored as own profile and as the only list entry with no active profile set,
        // and the screen then reports isMyProfile.
        AppMelvavioPreferences.getInstance(0).setMyProfile(page);
        Melvavio.GetProfileListOutput list = new Melvavio.GetProfileListOutput();
        list.profiles = new ArrayList<>();
        list.profiles.add(page);
        AppMelvavioPreferences.getInstance(0).setProfileList(list);
        InstaEditProfileFragment screen = openEditProfile();
        assertTrue(screen.isMyProfile);

        field(screen, "نام").setText("Ali");
        field(screen, "بیوگرافی").setText("Photographer in Shiraz");
        // A successful save closes the screen, so the wait ends once the stack is empty.
        click(find(screen.getActionBar(), "ذخیره"));
        TestBackend.await(MainActivity.fragmentStack::isEmpty);

        JsonObject saved = serverPage(page.id);
        assertEquals("Photographer in Shiraz", saved.get("bio").getAsString());
        assertEquals("Ali", saved.get("name").getAsString());
        // updateProfile with an empty updated_parameters list changes nothing and returns the
        // current messenger user, which shows the name and bio were written there as well.
        JsonObject none = new JsonObject();
        none.add("updated_parameters", new JsonArray());
        JsonObject user = TestBackend.call("updateProfile", none, auth()).getAsJsonObject("user");
        assertEquals("Ali", user.get("first_name").getAsString());
        assertEquals("Photographer in Shiraz", user.get("bio").getAsString());
    }

    /** An invalid e-mail is refused with the screen's message and nothing is sent. */
    @Test
    public void invalidEmailIsRefused() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150300002");
        MelvavioProfileObject page = createPage("editor_mail2");
        AppMelvavioPreferences.getInstance(0).setMyProfile(page);
        InstaEditProfileFragment screen = openEditProfile();

        field(screen, "نام").setText("Mina");
        // An address without an at sign, which the screen's check must refuse.
        field(screen, "آدرس ایمیل").setText("mina-at-example");
        click(find(screen.getActionBar(), "ذخیره"));
        // The stack still holds the screen and the backend page has no email, so the refusal came
        // before any request was sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("آدرس ایمیل صحیح نیست", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.fragmentStack.size());
        assertTrue(!serverPage(page.id).has("email"));
    }

    /** A username chosen for another page comes back into the edit-profile row and is saved. */
    @Test
    public void chosenUsernameAppearsInRow() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150300003");
        MelvavioProfileObject own = createPage("owner_page3");
        MelvavioProfileObject shop = createPage("shop_page3");
        AppMelvavioPreferences prefs = AppMelvavioPreferences.getInstance(0);
        prefs.setMyProfile(own);
        Melvavio.GetProfileListOutput list = new Melvavio.GetProfileListOutput();
        list.profiles = new ArrayList<>();
        list.profiles.add(own);
        list.profiles.add(shop);
        prefs.setProfileList(list);
        // The active profile is the second page while the own profile is the first, so the screen
        // edits the second page and isMyProfile is false.
        prefs.setActiveProfile(shop);
        InstaEditProfileFragment screen = openEditProfile();
        assertTrue(!screen.isMyProfile);

        // Tapping the row that shows the page's username pushes SetUserNameFragment at index 1.
        click(find(screen.getFragmentView(), "shop_page3"));
        ActionBarHost usernameScreen = MainActivity.fragmentStack.get(1);
        assertTrue(usernameScreen instanceof SetUserNameFragment);
        typeUsername(usernameScreen, "shop_renamed3", "این نام کاربری قابل استفاده است.");
        // Submitting pops the username screen and writes the name into the edit row only; nothing
        // is saved until the edit screen's own save below.
        click(find(usernameScreen.getFragmentView(), "ثبت"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, MainActivity.fragmentStack.size());
        assertNotNull(find(screen.getFragmentView(), "shop_renamed3"));
        click(find(screen.getActionBar(), "ذخیره"));
        TestBackend.await(MainActivity.fragmentStack::isEmpty);
        assertEquals("shop_renamed3", serverPage(shop.id).get("username").getAsString());
    }

    /** The tappable picture of the form (the avatar), outside the action bar. */
    private static android.widget.ImageView avatar(View view) {
        // Same search shape as find but for the first clickable ImageView; action bars are skipped
        // so toolbar icons are never returned.
        if (view instanceof ir.jallavan.ui.ActionBar.ActionBar) {
            return null;
        }
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
            return (android.widget.ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ImageView found = avatar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A picture picked from the gallery for a page is cropped, uploaded and becomes the page's photo. */
    @Test
    public void pagePhotoIsUploaded() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150300004");
        // The storage permission is granted first, so the gallery tap is expected to start an
        // activity for result.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MelvavioProfileObject own = createPage("owner_page4");
        MelvavioProfileObject shop = createPage("shop_page4");
        AppMelvavioPreferences prefs = AppMelvavioPreferences.getInstance(0);
        prefs.setMyProfile(own);
        Melvavio.GetProfileListOutput list = new Melvavio.GetProfileListOutput();
        list.profiles = new ArrayList<>();
        list.profiles.add(own);
        list.profiles.add(shop);
        prefs.setProfileList(list);
        prefs.setActiveProfile(shop);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InstaEditProfileFragment screen = new InstaEditProfileFragment();
        main.presentFragment(screen);

        // The tapped picture opens the source dialog; its list item 1 pushes the picker screen at
        // index 1.
        avatar(screen.getFragmentView()).performClick();
        MelvViews.first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class).performItemClick(null, 1, 1);
        click(find(MainActivity.fragmentStack.get(1).getFragmentView(), main.getString(R.string.profile_open_gallery)));
        // The intent of the started request is kept so receiveResult answers that same request.
        android.content.Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // A blank 500 by 500 bitmap encoded as JPEG at quality 90 gives real bytes, which the
        // content resolver returns for the picked URI.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(500, 500, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/41");
        shadowOf(main.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(request, android.app.Activity.RESULT_OK, new android.content.Intent().setData(picked));
        // Idling runs the result handling, so the crop screen is ready; its menu item 1 confirms
        // the crop and starts the upload.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.fragmentStack.get(1).getActionBar().createMenu().getItem(1).performClick();

        // The upload finishes asynchronously; a failing backend call counts as not yet done so
        // polling goes on until the page has full_photo_url.
        TestBackend.await(() -> {
            try {
                return serverPage(shop.id).has("full_photo_url");
            } catch (Exception e) {
                return false;
            }
        });
        // After the upload only the edit screen remains on the stack.
        assertEquals(1, MainActivity.fragmentStack.size());
    }
}
