/*
 * Only a namespace for nested types, with no state or methods of its own.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * Container of pushed update types that the voice chat code checks before applying them.
 */
public class TLRPC {

    /**
     * A pushed batch of participant changes of one voice chat; version orders batches.
     */
    public static class TL_updateGroupCallParticipants {
        public String chat_guid;
        public String voice_chat_id;
        public int version;
        /**
         * Starts as an empty list, so a batch with no changes has zero entries rather than null.
         */
        public ArrayList<GroupCallModels.GroupVoiceChatParticipantUpdate> participants = new ArrayList<>();
    }
}
