/*
 * Test helpers for the app's views and its page accounts. Depth-first searches find shown
 * TextViews or SimpleTextViews by part or whole text, or the first view of a class. tap and touch
 * click views the way the UI does, and tapInLatestDialog waits for and taps a dialog's view.
 * signInAsPage sets the app's stored profile to a page id, and post and callAs call the server
 * with a token, adding the page's profile_id where asked.
 */
package testsupport;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.MelvavioProfileObject;

/** Finding shown texts in views and sheets, and a signed-in user acting as a page of its own. */
public final class MelvViews {

    private MelvViews() {
    }

    /** The first shown view whose text contains the text, or null. */
    public static View containing(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // SimpleTextView is checked on its own since it is not a TextView; String.valueOf turns a
        // null text into "null".
        if (view instanceof SimpleTextView && view.isShown() && String.valueOf(((SimpleTextView) view).getText()).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = containing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view whose whole text is the text, or null. */
    public static View exact(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof SimpleTextView && view.isShown() && String.valueOf(((SimpleTextView) view).getText()).equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = exact(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of that class in the tree, or null. */
    public static <T> T first(View view, Class<T> type) {
        // The root itself is checked first, so a root of the class is returned without searching
        // its children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks. */
    public static void tap(View view) {
        // Climbs parents until one has a click listener; an ancestor with one must exist, as the
        // loop has no other stop.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits for a shown dialog with a view of exactly that text, then taps it. */
    public static void tapInLatestDialog(String text) throws InterruptedException {
        // Waits until the latest dialog exists, is showing and holds a view with exactly that
        // text, since the dialog may appear after the tap that opens it.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && exact(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(exact(dialog.getWindow().getDecorView(), text));
    }

    /** Taps a row of a list the way a finger does (down and up at its middle). */
    public static void touch(View list, View row) {
        int[] at = new int[2];
        int[] origin = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Coordinates are taken relative to the list. A row at window y 400 with height 80, in a
        // list at window y 100, gives y = 400 − 100 + 40 = 340.
        float x = at[0] - origin[0] + row.getWidth() / 2f;
        float y = at[1] - origin[1] + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(down);
        // The up event comes 50 ms after the down at the same point, so the list reads a short tap
        // and not a drag.
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(up);
        // Both events go back to the MotionEvent pool once the list has handled them.
        down.recycle();
        up.recycle();
    }

    /** Signs the phone in for the app, acting as the page (no stored page list), and returns a token of the same user. */
    public static String signInAsPage(String phone, String pageId) throws Exception {
        TestBackend.signInApp(phone);
        // The stored profile gets only the page id; the profile list and active profile are set to
        // null.
        MelvavioProfileObject page = new MelvavioProfileObject();
        page.id = pageId;
        AppMelvavioPreferences.getInstance(0).setMyProfile(page);
        AppMelvavioPreferences.getInstance(0).setProfileList(null);
        AppMelvavioPreferences.getInstance(0).setActiveProfile(null);
        // A separate token of the same user, for the test's own server calls.
        return TestBackend.signIn(phone);
    }

    /** A post of the token's default page with that caption; answers the stand-in's post. */
    public static JsonObject post(String auth, String caption) throws Exception {
        JsonObject post = new JsonObject();
        post.addProperty("caption", caption);
        // Returns the post object from the server's answer to addPost.
        return TestBackend.call("addPost", post, auth).getAsJsonObject("post");
    }

    /** Posts one envelope as the page. */
    public static JsonObject callAs(String method, JsonObject input, String pageId, String auth) throws Exception {
        // profile_id is added to the caller's own input object, so the passed object is changed as
        // well.
        input.addProperty("profile_id", pageId);
        return TestBackend.call(method, input, auth);
    }
}
