/*
 * Four independent ChatKindSetting objects, one per kind of chat. Each is created with Everybody
 * access and empty exception sets, so a new object blocks nothing until rules are added.
 */
package ir.velsavan.iptv.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The child lock's messenger rules: for each kind of chat (private chats, groups, channels,
 * bots) who may be reached, and the chats excepted from that rule.
 */
public class MessengerChildLockObject {

    /** Whether chats of a kind are allowed by default or blocked by default. */
    public enum AccessLevelEnum {
        Everybody,
        Nobody
    }

    /** The rule for one kind of chat. */
    public static class ChatKindSetting {
        public AccessLevelEnum accessLevel = AccessLevelEnum.Everybody;
        /** Chats blocked although the level allows everybody. */
        public Set<String> exceptionsMines = new HashSet<>();
        /** Chats allowed although the level allows nobody. */
        public Set<String> exceptionsPlus = new HashSet<>();
    }

    /**
     * Each kind gets its own instance, so changing one kind's rule leaves the others untouched;
     * the exception sets are HashSets, so a chat added twice is stored once.
     */
    public ChatKindSetting chatSetting = new ChatKindSetting();
    public ChatKindSetting groupSetting = new ChatKindSetting();
    public ChatKindSetting channelSetting = new ChatKindSetting();
    public ChatKindSetting botSetting = new ChatKindSetting();
}
