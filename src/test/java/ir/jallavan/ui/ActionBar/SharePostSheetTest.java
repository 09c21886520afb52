/*
 * Robolectric tests of the share sheet that ActionHandler.sharePostInternal shows as a dialog,
 * checked both in the dialog's views and in what the backend stored. Each test signs in the app
 * user, builds MainActivity and signs in a second user who owns the target chat. It waits until
 * the app knows that chat, opens the sheet, finds rows by walking the dialog's decor view, taps
 * one, and polls getMessages until the expected count arrives. MainActivity.fragmentStack is
 * static and the managers are per-account singletons, so state carries between tests. Each test
 * therefore clears the stack first, the After hook closes dialogs and screens, and the contact
 * test deletes the contact it stored.
 */
package ir.jallavan.ui.ActionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import actions.ActionHandler;
import androidx.recyclerview.widget.RecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.Components.SearchEditText;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.fragment.messanger.GroupAdminTest;
import ir.velsavan.iptv.fragment.messanger.ChatFragment;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.messenger.AddAddressBookInput;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

/**
 * The sheet that sends a post to chats, opened as "send to chat" opens it
 * (ActionHandler.sharePostInternal): a tap on a chat sends the caption and the post there.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePostSheetTest {

    /** The sheet and the screens a test opened close with it, so their loads end before the next test. */
    @org.junit.After
    public void closeScreens() {
        // No dialog exists when a test fails before the sheet opens, so dismiss is only called
        // when one is there.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        testsupport.MsgViews.closeScreens();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work such as showing the dialog
        // or handling a click has taken effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first shown TextView whose text contains the given text; isShown
     * also requires every ancestor to be visible. EditTexts are skipped so that a caption or
     * search field holding typed text is never taken for a row. Returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().contains(text)) {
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

    /**
     * Pre-order search in which the root itself counts, so a nested call can first narrow to a
     * container and then take its first child of a type; null when none matches.
     */
    private static <T extends View> T first(View view, Class<T> type) {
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

    /**
     * Precondition: the text sits inside a row of a RecyclerView2. The loop climbs from the
     * matched TextView until its parent is the list, which makes the view the row itself, whose
     * click the list handles.
     */
    private static void tapRow(View root, String text) throws Exception {
        // The chat rows load after the dialog opens, so the tap waits until the text has appeared.
        TestBackend.await(() -> find(root, text) != null);
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView2)) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Only the post id and the profile id are filled and every other field keeps its default. The
     * last test overwrites the profile id with the one the backend returned for a real post.
     */
    private static MelvavioPostObject post(String id) {
        MelvavioPostObject post = new MelvavioPostObject();
        post.post = new Melvavio.PostObjectFromServer();
        post.post.id = id;
        post.profile = new MelvavioProfileObject();
        post.profile.id = "page-7";
        return post;
    }

    /**
     * Any failed read gives an empty array rather than an exception. An await that compares sizes
     * therefore treats a failing read as "not arrived yet" and keeps waiting.
     */
    private static JsonArray messages(String chatGuid, String auth) {
        JsonObject query = new JsonObject();
        query.addProperty("object_guid", chatGuid);
        try {
            return TestBackend.call("getMessages", query, auth).getAsJsonArray("messages");
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    /** A group of the owner's with the user as a member, once the app knows its chat; answers its guid. */
    private static String groupWith(String me, String owner, String title) throws Exception {
        // The owner creates the group with the app user as member and the call returns the group's
        // guid.
        String guid = GroupAdminTest.create("addGroup", owner, title, me);
        // Fetching the chat info stores the chat in chatsByGuid. Waiting for that entry makes sure
        // the chat is known before the sheet is opened and listed.
        MessengerManager2.getInstance(0).getChatInfo(guid, ChatObject.ChatType.Group, null, null, null, null, null, null).subscribe();
        TestBackend.await(() -> MessengerManager2.getInstance(0).chatsByGuid.containsKey(guid));
        return guid;
    }

    // "send to chat" lists the chats one may write in; a tap sends the caption and then the post to that chat.
    @Test
    public void tapOnAChat_sendsTheCaptionAndThePost() throws Exception {
        // fragmentStack is static, so fragments left by an earlier test are dropped before this
        // test's activity is built.
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989320000401");
        String me = AppPreferences.getInstance(0).getCurrentUser().user_guid;
        Robolectric.buildActivity(MainActivity.class).setup().get();
        String owner = TestBackend.signIn("989320000402");
        String guid = groupWith(me, owner, "Photo club");

        new ActionHandler().sharePostInternal(post("post-31"));
        idle();
        // The sheet is the most recent dialog, and its decor view is the root for every view
        // search below.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The caption field is the first EditText inside the thumbnail view, not the sheet's first
        // EditText overall, which would be the search field.
        EditText caption = first(first(sheet, ir.velsavan.iptv.fragment.melvavio.MelvavioThumbnailView.class), EditText.class);
        caption.setText("Look at this");
        tapRow(sheet, "Photo club");

        // Two messages are expected, the caption as text and then the post. The assert only checks
        // that both fragments occur somewhere in the array's JSON and prints that JSON on failure.
        TestBackend.await(() -> messages(guid, owner).size() == 2);
        String sent = messages(guid, owner).toString();
        assertTrue(sent, sent.contains("\"post_id\":\"post-31\"") && sent.contains("\"text\":\"Look at this\""));
    }

    // A post shared to two chats reaches both, and no answer is logged as a failed send.
    @Test
    public void postSharedToTwoChats_reachesBothWithoutAnError() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989700000001");
        String me = AppPreferences.getInstance(0).getCurrentUser().user_guid;
        Robolectric.buildActivity(MainActivity.class).setup().get();
        String owner = TestBackend.signIn("989700000002");
        String[] guids = {groupWith(me, owner, "Share club 0"), groupWith(me, owner, "Share club 1")};
        // The log is emptied here so that the check at the end only sees entries written while
        // sharing.
        ShadowLog.clear();

        new ActionHandler().sharePostInternal(post("post-33"));
        idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The second row is tapped on the same decor view, so the sheet has to stay open and
        // usable after the first send.
        tapRow(sheet, "Share club 0");
        tapRow(sheet, "Share club 1");
        // No caption is typed, so each chat gets exactly one message.
        TestBackend.await(() -> messages(guids[0], owner).size() == 1 && messages(guids[1], owner).size() == 1);
        // The answers are read a moment after the stand-in stored the posts.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(messages(guids[0], owner).get(0).getAsJsonObject().has("melvavio_post_data"));
        assertTrue(messages(guids[1], owner).get(0).getAsJsonObject().has("melvavio_post_data"));
        // A JsonSyntaxException on any log entry means an answer failed to parse; the assert
        // message shows that throwable.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(String.valueOf(item.throwable), item.throwable instanceof com.google.gson.JsonSyntaxException);
        }
    }

    // The search finds a contact who has no chat yet, and a tap sends the post to that contact.
    @Test
    public void searchFindsAContact_andSendsThePostToThem() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989320000403");
        Robolectric.buildActivity(MainActivity.class).setup().get();
        String friend = TestBackend.signIn("989320000404");
        TestBackend.name(friend, "Mahsa", null);
        String[] friendGuid = new String[1];
        // The single-element array carries the guid out of the lambda. Errors are ignored, so a
        // failed add leaves the await below waiting.
        ContactsManager.getInstance(0).addAddressBook(new AddAddressBookInput("989320000404", "Mahsa", "Karimi"))
                .subscribe(output -> friendGuid[0] = output.data.user.user_guid, e -> { });
        TestBackend.await(() -> friendGuid[0] != null);

        new ActionHandler().sharePostInternal(post("post-32"));
        idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Typing a prefix into the search field filters the sheet. The row then shows the full
        // name, and find skips the EditText, so only the result row matches.
        first(sheet, SearchEditText.class).setText("Mahs");
        tapRow(sheet, "Mahsa");
        TestBackend.await(() -> messages(friendGuid[0], friend).size() == 1);
        assertTrue(messages(friendGuid[0], friend).get(0).getAsJsonObject().has("melvavio_post_data"));
        // The stored contact outlives the test: it is removed again, so other tests' lists start without it.
        boolean[] removed = new boolean[1];
        // The completed flag is set on success and on error alike, so the await ends either way
        // and an already missing contact does not hang the test.
        ContactsManager.getInstance(0).deleteContact(new ir.velsavan.iptv.model.messenger.DeleteContactInput(friendGuid[0]))
                .subscribe(output -> removed[0] = true, e -> removed[0] = true);
        TestBackend.await(() -> removed[0]);
    }

    // A shared post's bubble in the chat draws the post's caption, or "پست ملواویو" when it has none.
    @Test
    public void sharedPostsBubble_drawsItsCaption() throws Exception {
        MainActivity.fragmentStack.clear();
        TestBackend.signInApp("989800000001");
        String me = AppPreferences.getInstance(0).getCurrentUser().user_guid;
        Robolectric.buildActivity(MainActivity.class).setup().get();
        String owner = TestBackend.signIn("989800000002");
        String guid = groupWith(me, owner, "Lake club");
        // The second caption is empty, to check the bubble's fallback title.
        String[] captions = {"Sunset at the lake", ""};
        for (int i = 0; i < captions.length; i++) {
            // MelvViews.post creates a real post for the owner; its returned id and profile_id are
            // copied into the shared object.
            JsonObject made = MelvViews.post(owner, captions[i]);
            MelvavioPostObject shared = post(made.get("id").getAsString());
            shared.profile.id = made.get("profile_id").getAsString();
            new ActionHandler().sharePostInternal(shared);
            idle();
            tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lake club");
            // The lambda needs an effectively final copy of the count. Round 0 waits for one
            // stored message and round 1 for two.
            int sent = i + 1;
            TestBackend.await(() -> messages(guid, owner).size() == sent);
            // This round's sheet is closed before the next round opens another one.
            ShadowDialog.getLatestDialog().dismiss();
        }

        MessengerManager2.getInstance(0).openChat(guid, ChatObject.ChatType.Group, null, null, null, null, null, null, false);
        // The chat opens asynchronously, so this waits until it is the top screen and its list
        // adapter holds both shared posts.
        TestBackend.await(() -> MsgViews.top() instanceof ChatFragment
                && MelvViews.first(MsgViews.top().getFragmentView(), RecyclerView2.class).getAdapter().getItemCount() == 2);
        RecyclerView2 list = MelvViews.first(MsgViews.top().getFragmentView(), RecyclerView2.class);
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // View holders are created with view type 0 and bound by hand for positions 0 and 1.
            // The text is read from a holder laid out at width 300 instead of from whatever the
            // list happens to lay out.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            MsgViews.layout(holder.itemView, 300);
            drawn.add(MsgViews.drawnText(holder.itemView).trim());
        }
        // Position 0 is the post with a caption and position 1 the empty one, which draws the
        // app's Persian fallback title.
        assertEquals(List.of("Sunset at the lake", "پست ملواویو"), drawn);
    }
}
