/*
 * Tests MentionSuggestionsAdapter on its own, feeding it raw text and cursor positions. The
 * adapter helper builds one with a fresh DisposableContainer and a listener whose only working
 * callback copies setListVisible into an AtomicBoolean, so visibility can be asserted. Member
 * mentions need a ChatInfo resolved through MessengerManager2 and arrive asynchronously. Bot
 * commands come from a map passed in through setBotInfos and are checked straight away. Hashtag
 * and emoji triggers yield nothing.
 */
package ir.velsavan.iptv.fragment.messanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import disposable.DisposableContainer;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.BotCommandObject;
import ir.velsavan.iptv.model.messenger.BotInfoObject;
import ir.velsavan.iptv.model.messenger.InChatMember;
import ir.velsavan.iptv.model.messenger.QueryResultObject;
import testsupport.MsgViews;
import testsupport.TestBackend;

/** The suggestions adapter a message field would own (the chat screen has no message field yet). */
@RunWith(RobolectricTestRunner.class)
public class MentionSuggestionsAdapterJobsTest {

    /** A suggestions adapter whose list visibility goes to visible. */
    private static MentionSuggestionsAdapter adapter(android.content.Context context, AtomicBoolean visible) {
        // Every test passes false and 0 unchanged; the other two listener callbacks do nothing.
        return new MentionSuggestionsAdapter(context, new DisposableContainer(), false, 0,
                new MentionSuggestionsAdapter.SuggestionsListener() {
                    @Override
                    public void onInlineResultChosen(QueryResultObject result) {
                    }

                    @Override
                    public void setLoading(boolean loading) {
                    }

                    @Override
                    public void setListVisible(boolean shown) {
                        visible.set(shown);
                    }
                });
    }

    // "@b" typed in a group suggests the members whose name starts with b, fetched from the group's mention list, never the user.
    @Test
    public void mentionSuggestsMatchingMembers() throws Exception {
        // The owner and three members are created. Two of the members' names start with B, and the
        // third is the control that must not match. The owner's own name also starts with B and
        // must still be left out.
        JsonObject owner = GroupAdminTest.signUp("989310001081", "Bob");
        JsonObject bahar = GroupAdminTest.signUp("989310001082", "Bahar");
        JsonObject bijan = GroupAdminTest.signUp("989310001083", "Bijan");
        JsonObject omid = GroupAdminTest.signUp("989310001084", "Omid");
        String group = GroupAdminTest.create("addGroup", GroupAdminTest.auth(owner), "Writers",
                GroupAdminTest.guid(bahar), GroupAdminTest.guid(bijan), GroupAdminTest.guid(omid));
        MainActivity main = MsgViews.open("989310001081", null);
        AtomicReference<MessengerManager2.ChatInfo> chat = new AtomicReference<>();
        // resolveChat emits asynchronously. The AtomicReference carries the ChatInfo out of the
        // callback, and the await polls it.
        MessengerManager2.getInstance(0).resolveChat(group, ChatObject.ChatType.Group, null, null, null, null, null, null)
                .subscribe(chat::set);
        TestBackend.await(() -> chat.get() != null);

        AtomicBoolean visible = new AtomicBoolean();
        MentionSuggestionsAdapter adapter = adapter(main, visible);
        adapter.setChatInfo(chat.get());
        // Cursor 5 is the end of "hi @b", so the word at the cursor is "@b".
        adapter.updateSuggestions("hi @b", 5, null, false);
        // The list is hidden straight after the call and becomes visible only once the two members
        // have arrived.
        assertFalse(visible.get());

        TestBackend.await(() -> adapter.getItemCount() == 2);
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Member rows are InChatMember objects; comparing as sets ignores their order.
            names.add(((InChatMember) adapter.getItemAt(i)).first_name);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Bahar", "Bijan")), names);
        assertTrue(visible.get());
    }

    // "/st" at the start suggests the known bots' commands that start with "st".
    @Test
    public void slashSuggestsBotCommands() throws Exception {
        MainActivity main = MsgViews.open("989310001101", null);
        BotInfoObject bot = new BotInfoObject();
        bot.bot_guid = "b-msgb10";
        bot.commands = new java.util.ArrayList<>();
        for (String name : new String[]{"start", "stop", "help"}) {
            BotCommandObject command = new BotCommandObject();
            command.command = name;
            command.description = "does " + name;
            bot.commands.add(command);
        }
        java.util.HashMap<String, BotInfoObject> bots = new java.util.HashMap<>();
        bots.put("helperbot", bot);
        AtomicBoolean visible = new AtomicBoolean();
        MentionSuggestionsAdapter adapter = adapter(main, visible);
        adapter.setBotInfos(bots);
        // Cursor 3 is the end of "/st", and the slash at the start of the text selects command
        // mode.
        adapter.updateSuggestions("/st", 3, null, false);

        HashSet<Object> items = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItemAt(i));
        }
        // Commands come back as plain strings with the slash prepended. help is dropped by the
        // prefix, and no await is needed.
        assertEquals(new HashSet<>(java.util.Arrays.asList("/start", "/stop")), items);
        assertTrue(visible.get());
    }

    // "#" and ":" suggestions are wired but have no source: the list stays hidden and empty.
    @Test
    public void hashtagAndEmojiSuggestionsStayHidden() throws Exception {
        MainActivity main = MsgViews.open("989310001111", null);
        // The flag starts true, so the assertions prove that setListVisible(false) was actually
        // called for each trigger.
        AtomicBoolean visible = new AtomicBoolean(true);
        MentionSuggestionsAdapter adapter = adapter(main, visible);
        // 9 and 7 are the text lengths, which put the cursor after "#trav" and after ":smi".
        adapter.updateSuggestions("see #trav", 9, null, false);
        assertFalse(visible.get());
        // The flag is reset between the two calls, so the second trigger must hide the list on its
        // own.
        visible.set(true);
        adapter.updateSuggestions("ok :smi", 7, null, false);
        assertFalse(visible.get());
        assertEquals(0, adapter.getItemCount());
    }
}
