/*
 * Static helper that cannot be instantiated and matches chats by guid alone.
 */
package model;

import ir.velsavan.iptv.model.ChatObject;

/**
 * Comparisons between chats that only look at identity (the guid), not at the chat's changing
 * state, so list rows can find "the same chat" after an update.
 */
public final class ChatObjectUtils {

    private ChatObjectUtils() {
    }

    /** True when both chats exist and have the same object guid. */
    public static boolean isSameChat(ChatObject first, ChatObject second) {
        // A null guid on first gives false even if second's guid is null too, so two chats without
        // guids never match.
        if (first == null || second == null || first.object_guid == null) {
            return false;
        }
        return first.object_guid.equals(second.object_guid);
    }
}
