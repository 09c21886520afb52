package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.recyclerview.widget.RecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ProfileActivity;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.helper.AppPreferences;
import testsupport.MelvViews;
import testsupport.MsgViews;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private MainActivity main;

    /**
     * Starts the program signed in as me; other (named first) writes the texts to me at the
     * stand-in and I block them. Returns other's guid.
     */
    private String blockedWriter(String me, String other, String first, String... texts) throws Exception {
        main = MsgViews.open(me, null);
        String myGuid = AppPreferences.getInstance(0).getCurrentUser().user_guid;
        String auth = TestBackend.signIn(other);
        TestBackend.name(auth, first, null);
        for (String text : texts) {
            JsonObject send = new JsonObject();
            send.addProperty("object_guid", myGuid);
            send.addProperty("text", text);
            TestBackend.call("sendMessage", send, auth);
        }
        String guid = TestBackend.userGuid(auth);
        JsonObject block = new JsonObject();
        block.addProperty("user_guid", guid);
        block.addProperty("action", "Block");
        TestBackend.call("setBlockUser", block, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1));
        return guid;
    }

    /** Opens Blocked users and taps the user's row; returns the chat screen once its first page is shown. */
    private ChatFragment openFromBlockedList(String first) throws Exception {
        main.presentFragment(new BlockedUsersFragment());
        MsgViews.tapRow(first);
        TestBackend.await(() -> MsgViews.top() instanceof ChatFragment && !texts((ChatFragment) MsgViews.top()).isEmpty());
        return (ChatFragment) MsgViews.top();
    }

    /** The texts of the chat's messages in list order (top first). */
    @SuppressWarnings("unchecked")
    private static List<String> texts(ChatFragment chat) {
        RecyclerView2 list = MelvViews.first(chat.getFragmentView(), RecyclerView2.class);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((ChatFragment.MessageCell) holder.itemView).getMessageObject().message.text);
        }
        return texts;
    }

    /**
     * Issue 20: a blocked user's chat opens from Blocked users with their messages in order; its
     * title opens their profile, whose common groups open the group's chat, whose title opens the
     * group's profile with its management screen.
     */
    @Test
    public void blockedUserOpensTheirChat_andOnToTheCommonGroup() throws Exception {
        String other = blockedWriter("989500000010", "989500000011", "Sara", "hello", "how are you");
        JsonObject group = new JsonObject();
        group.addProperty("title", "Hikers");
        JsonArray members = new JsonArray();
        members.add(other);
        group.add("member_guids", members);
        TestBackend.call("addGroup", group, AppPreferences.getInstance(0).getString(AppPreferences.Key.auth1));

        ChatFragment chat = openFromBlockedList("Sara");
        assertEquals(List.of("hello", "how are you"), texts(chat));
        MelvViews.tap(MsgViews.text(chat.getActionBar(), "Sara"));
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity);

        MsgViews.tapRow(main.getString(app.melvavio.main.R.string.GroupsInCommon));
        CommonGroupsFragment common = (CommonGroupsFragment) MsgViews.top();
        TestBackend.await(() -> MsgViews.text(common.getFragmentView(), "Hikers") != null);
        MelvViews.tap(MsgViews.text(common.getFragmentView(), "Hikers"));
        assertTrue(MsgViews.top() instanceof ChatFragment);
        ChatFragment groupChat = (ChatFragment) MsgViews.top();
        TestBackend.await(() -> MsgViews.text(groupChat.getActionBar(), "Hikers") != null);
        MelvViews.tap(MsgViews.text(groupChat.getActionBar(), "Hikers"));
        TestBackend.await(() -> MsgViews.top() instanceof ProfileActivity && MsgViews.top().getActionBar().createMenu().getItem(12) != null);
        MsgViews.top().getActionBar().createMenu().getItem(12).performClick();
        assertTrue(MsgViews.top() instanceof ChatMemberManageFragment);
    }

    /** Issue 20: the first page holds the newest messages; reaching the top of the list loads the older ones above. */
    @Test
    public void olderPageLoadsAtTheTop() throws Exception {
        String[] sent = new String[55];
        for (int i = 0; i < sent.length; i++) {
            sent[i] = "m" + (i + 1);
        }
        blockedWriter("989500000012", "989500000013", "Nima", sent);
        ChatFragment chat = openFromBlockedList("Nima");
        assertEquals(List.of(sent).subList(5, 55), texts(chat));

        RecyclerView2 list = MelvViews.first(chat.getFragmentView(), RecyclerView2.class);
        list.scrollToPosition(0);
        TestBackend.await(() -> {
            MsgViews.layout(chat.getFragmentView(), 800);
            return texts(chat).size() == 55;
        });
        assertEquals(List.of(sent), texts(chat));
    }
}
