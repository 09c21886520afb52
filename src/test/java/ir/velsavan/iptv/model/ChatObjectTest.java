/*
 * Checks ChatObject's rights rules and its equality. Which admin pages open depends on both the
 * chat type and its set of access rights. A change of rights must make two otherwise equal chats
 * differ. Each case is built by the helper below with only the type and the rights changing.
 */
package ir.velsavan.iptv.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat's rights decide what its admin may open, and a change of rights is a change. */
@RunWith(RobolectricTestRunner.class)
public class ChatObjectTest {

    /**
     * Every chat gets guid "g-core", so two built chats can differ only in type and rights.
     */
    private static ChatObject chat(ChatObject.ChatType type, ChatObject.ChatAccessEnum... access) {
        ChatObject chat = new ChatObject();
        chat.object_guid = "g-core";
        chat.abs_object = new ChatAbsObject();
        chat.abs_object.type = type;
        chat.access = new HashSet<>(Arrays.asList(access));
        return chat;
    }

    // Seeing members opens a channel's settings page, not a group's; stats need a
    // channel and the right to change its info.
    @Test
    public void settingsPageAndStatsFollowTheChatsRights() {
        // ViewMembers opens the settings page for a channel but not for a group, while BanMember
        // opens it for a group; stats need both a channel and ChangeInfo.
        assertTrue(chat(ChatObject.ChatType.Channel, ChatObject.ChatAccessEnum.ViewMembers).hasAccessToViewSettingPage());
        assertFalse(chat(ChatObject.ChatType.Group, ChatObject.ChatAccessEnum.ViewMembers).hasAccessToViewSettingPage());
        assertTrue(chat(ChatObject.ChatType.Group, ChatObject.ChatAccessEnum.BanMember).hasAccessToViewSettingPage());
        assertTrue(chat(ChatObject.ChatType.Channel, ChatObject.ChatAccessEnum.ChangeInfo).hasAccessToViewStats());
        assertFalse(chat(ChatObject.ChatType.Group, ChatObject.ChatAccessEnum.ChangeInfo).hasAccessToViewStats());
    }

    // The same chat with other rights of the same number is not equal, so the change is
    // seen; the same rights are.
    @Test
    public void changedRightsMakeTheChatDifferent() {
        // Both sets hold one right, so equality must compare which rights are held, not how many.
        ChatObject before = chat(ChatObject.ChatType.Group, ChatObject.ChatAccessEnum.ChangeInfo);
        assertNotEquals(before, chat(ChatObject.ChatType.Group, ChatObject.ChatAccessEnum.BanMember));
        assertTrue(before.equals(chat(ChatObject.ChatType.Group, ChatObject.ChatAccessEnum.ChangeInfo)));
    }
}
