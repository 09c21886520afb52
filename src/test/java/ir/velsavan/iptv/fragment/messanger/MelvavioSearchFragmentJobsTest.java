/*
 * Checks the search screen's hashtag tab end to end. A second account creates a page and publishes
 * a post whose caption holds two hashtags. The app then signs in as a different account, opens
 * search from the main screen, types a prefix and switches to the hashtag tab. The result list is
 * polled until the matching tag appears, and then the tag that does not match must be absent.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.melvavio.main.R;
import ir.velsavan.iptv.activity.MainActivity;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MelvavioSearchFragmentJobsTest {

    // On the hashtag tab, typed text lists the matching hashtags of published posts only.
    @Test
    public void hashtagTabListsMatchingTags() throws Exception {
        String author = TestBackend.signIn("989310001051");
        JsonObject page = new JsonObject();
        page.addProperty("username", "tagger_1051");
        // The page id comes back nested under profile.id in the createMelvavioProfile reply; the
        // post below carries it as profile_id so that it belongs to that page.
        String pageId = TestBackend.call("createMelvavioProfile", page, author).getAsJsonObject("profile").get("id").getAsString();
        JsonObject post = new JsonObject();
        post.addProperty("profile_id", pageId);
        post.addProperty("caption", "Evening #duskglowmsgb and #harbourmsgb");
        TestBackend.call("addPost", post, author);

        MainActivity main = MsgViews.open("989310001050", null);
        MsgViews.text(main.getWindow().getDecorView(), main.getString(R.string.screen_melvavio_search)).performClick();
        MelvavioSearchFragment screen = (MelvavioSearchFragment) MsgViews.top();
        View bar = screen.getActionBar();
        // The text is set before the tab is switched, so the hashtag tab is chosen with the query
        // already in the field.
        MelvViews.first(bar, EditText.class).setText("duskglow");
        MsgViews.text(bar, main.getString(R.string.melvavioSearchHashtagTab)).performClick();

        // Each poll lays the fragment view out again at a height of 2400 before the lookup, so the
        // check runs against the latest layout.
        TestBackend.await(() -> {
            MsgViews.layout(screen.getFragmentView(), 2400);
            return MsgViews.text(screen.getFragmentView(), "duskglowmsgb") != null;
        });
        // This is checked only after the matching tag has shown, so an empty list cannot pass it.
        // The second tag is in the same post but does not start with the typed text.
        org.junit.Assert.assertNull(MsgViews.text(screen.getFragmentView(), "harbourmsgb"));
    }
}
