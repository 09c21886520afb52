/*
 * Checks that the archived stickers screen lists a sticker set the user added, and that choosing
 * Remove from that set's options takes it off the account at the server. The set id is looked up
 * by title in the backend's getStickersAlt list and added with actionOnStickers before
 * MainActivity is built, so the first load already includes it. Views are found by a recursive
 * search on type and optional text.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ArchivedStickersTest {

    /**
     * Depth-first search; a null text matches on type alone, and a non-null text casts the view to
     * TextView, so the type must then be TextView or a subclass.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String auth() {
        return AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1);
    }

    /** The user's sticker set is listed, and Remove in its options takes it off the account. */
    @Test
    public void ownSetIsListedAndRemoved() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989150040010");
        // Stays null when no set is titled Animals; if several sets match, the last one wins.
        String setId = null;
        for (JsonElement set : TestBackend.call("getStickersAlt", new JsonObject(), auth()).getAsJsonArray("sticker_sets")) {
            if ("Animals".equals(set.getAsJsonObject().get("title").getAsString())) {
                setId = set.getAsJsonObject().get("sticker_set_id").getAsString();
            }
        }
        JsonObject add = new JsonObject();
        add.addProperty("sticker_set_id", setId);
        add.addProperty("action", "Add");
        TestBackend.call("actionOnStickers", add, auth());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), TextView.class, main.getString(R.string.screen_archived_stickers)).performClick();
        View page = MainActivity.fragmentStack.get(0).getFragmentView();
        TestBackend.await(() -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 480, 800);
            return find(page, TextView.class, "Animals") != null;
        });
        // The title's parent is expected to be the StickerSetView row; the first ImageView inside
        // it opens the set's options.
        StickerSetView row = (StickerSetView) find(page, TextView.class, "Animals").getParent();
        find(row, android.widget.ImageView.class, null).performClick();
        // Clicks position 1 of the options dialog's list, the Remove entry named in this test's
        // description.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, 1, 1);

        TestBackend.await(() -> find(page, TextView.class, "Animals") == null);
        // getStickers returning no sets shows that the one added set is gone from the account.
        assertEquals(0, TestBackend.call("getStickers", new JsonObject(), auth()).getAsJsonArray("sticker_sets").size());
    }
}
