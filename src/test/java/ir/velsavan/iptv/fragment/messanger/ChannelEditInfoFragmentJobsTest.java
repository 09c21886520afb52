/*
 * Checks that a picture chosen from the gallery in the group info editor is uploaded and becomes
 * the group's avatar at the backend. The test builds a group through `GroupAdminTest` helpers and
 * opens the editor from the management screen. It answers the editor's gallery request with a
 * content URI it has registered. It then polls `getAvatar` until one avatar exists.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.melvavio.main.R;
import ir.velsavan.iptv.model.ChatObject;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChannelEditInfoFragmentJobsTest {

    // A picture picked from the gallery in the group editor is uploaded and becomes the group's avatar at the server.
    @Test
    public void galleryPictureBecomesGroupAvatar() throws Exception {
        JsonObject owner = GroupAdminTest.signUp("989310000211", "Owner");
        String group = GroupAdminTest.create("addGroup", GroupAdminTest.auth(owner), "Climbers");
        GroupAdminTest.openManagement("989310000211", group, ChatObject.ChatType.Group);
        GroupAdminTest.tapRow(GroupAdminTest.text(R.string.info));
        ChannelEditInfoFragment editor = (ChannelEditInfoFragment) MsgViews.top();

        // Tapping the avatar opens a choice dialog; item 1 is the one that starts the gallery
        // request checked below.
        editor.avatarView.performClick();
        MsgViews.pickDialogItem(1);
        ShadowActivity activity = shadowOf(editor.getParentActivity());
        // Takes the request the editor started, so the result can be sent back to that exact
        // intent.
        ShadowActivity.IntentForResult gallery = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picture = Uri.parse("content://gallery/picture.jpg");
        // A few bytes are registered as the picture's content so the editor can read the URI when
        // it uploads; without this the content resolver would have no stream for the URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new java.io.ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4}));
        // Hands the picked URI back as a successful result, as the gallery would.
        activity.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));

        JsonObject ask = new JsonObject();
        ask.addProperty("object_guid", group);
        // The upload and the avatar call finish asynchronously, so `getAvatar` is polled until
        // exactly one avatar is listed.
        TestBackend.await(() -> {
            try {
                return TestBackend.call("getAvatar", ask, GroupAdminTest.auth(owner)).getAsJsonArray("avatars").size() == 1;
            } catch (java.io.IOException e) {
                // I/O failures are turned into an unchecked error so the wait condition needs no
                // throws clause.
                throw new AssertionError(e);
            }
        });
    }
}
