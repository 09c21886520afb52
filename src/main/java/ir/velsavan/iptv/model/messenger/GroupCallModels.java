/*
 * Gathers every voice-chat payload as static nested classes and enums. Participants are read page
 * by page through GetGroupVoiceChatParticipantsInput and Output, and the first page also hands out
 * a state token. Updates are then polled with GetGroupVoiceChatUpdatesInput carrying that token,
 * and each reply gives new_state for the following poll. Participant updates carry timestamps, and
 * each GroupVoiceChatParticipant keeps a per-parameter timestamp map, so a change can be compared
 * against what is already applied. The parameter enums use the same spelling as the fields they
 * name, which lets the updated_parameters strings be matched to them.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Payloads of group voice chats: the chat itself, its participants, the paged participant list,
 * the polled update stream and the setting change. Dates named *_date are in seconds.
 */
public class GroupCallModels {

    /**
     * Type of GroupVoiceChat.state.
     */
    public enum StateGroupVoiceChat {
        Running, Discarded
    }

    /**
     * Value of GroupVoiceChatUpdate.action: whether the chat itself was created, changed or
     * removed.
     */
    public enum GroupVoiceChatUpdateAction {
        New, Edit, Delete
    }

    /** Names listed in GroupVoiceChatUpdate.updated_parameters. */
    public enum GroupVoiceChatUpdateParameter {
        /**
         * Spelled exactly like the GroupVoiceChat fields join_muted, participant_count, state and
         * title, so Enum.valueOf maps a listed string to its constant; a string outside this set
         * makes valueOf throw IllegalArgumentException.
         */
        join_muted, participant_count, state, title
    }

    /**
     * Value of GroupVoiceChatParticipantUpdate.action.
     */
    public enum GroupVoiceChatParticipantUpdateAction {
        New, Edit, Delete
    }

    /** Names listed in GroupVoiceChatParticipantUpdate.updated_parameters. */
    public enum GroupVoiceChatParticipantUpdateParameter {
        /**
         * Spelled like the GroupVoiceChatParticipant fields; they are also the keys of that
         * class's per-parameter timestamp map, so each field can carry its own last-change time.
         */
        is_mute, can_self_unmute, join_date, request_speak, can_manage_voice_chat, active_date
    }

    /**
     * Status of a participant page; VoiceChatNotExist is a separate outcome from a normal page.
     */
    public enum GetGroupVoiceChatParticipantsStatus {
        OK, VoiceChatNotExist
    }

    /**
     * Status of an update poll; OldState is an outcome of its own, apart from the chat not
     * existing, and is tied to the state token that was sent.
     */
    public enum GetGroupVoiceChatUpdatesStatus {
        OK, OldState, VoiceChatNotExist
    }

    /**
     * A voice chat of a group or channel.
     */
    public static class GroupVoiceChat {
        public String voice_chat_id;
        public boolean join_muted;
        public int participant_count;
        /**
         * No initializer, so it is null until the server sends a state.
         */
        public StateGroupVoiceChat state;
        public String title;

        /**
         * Takes over every server field of the other chat; a null argument changes nothing.
         */
        public void copyValueFrom(GroupVoiceChat other) {
            // Returns before touching any field, so a null reply keeps the current values instead
            // of clearing them.
            if (other == null) {
                return;
            }
            // Every field is overwritten, including those that are null or zero in other, with no
            // merging per field; for example an other whose title is null clears the stored title.
            voice_chat_id = other.voice_chat_id;
            join_muted = other.join_muted;
            participant_count = other.participant_count;
            state = other.state;
            title = other.title;
        }
    }

    /**
     * One participant of a voice chat. The server fields are followed by local bookkeeping that
     * the call screen keeps (typing and speaking times, voice level).
     */
    public static class GroupVoiceChatParticipant {
        /**
         * Who the participant is (guid and type); a null value here leaves the participant
         * unidentified.
         */
        public ObjectGuidType participant_object_guid_type;
        public boolean is_mute;
        public boolean can_self_unmute;
        public boolean can_manage_voice_chat;
        /** Time the hand was raised, 0 when not raised; larger is more recent. */
        public long request_speak;
        public int active_date;
        public int join_date;

        /**
         * From here down the fields are local only: the transient keyword keeps them out of Java
         * serialization and out of Gson's default field handling, so a participant built from a
         * server reply starts with them at 0, false or null.
         */
        public transient int lastTypingDate;
        public transient int lastActiveDate;
        public transient long lastVisibleDate;
        /**
         * Fallback that getUpdateParamTimeStamp returns for any parameter not yet in the map; 0
         * until it is set.
         */
        public transient long allTimeStamp;
        public transient long lastRaiseHandDate;
        public transient long lastSpeakTime;
        public transient boolean hasVoice;
        public transient float amplitude;
        /**
         * Created lazily by setUpdateParamTimeStamp, so a participant with no applied change
         * carries no map.
         */
        private transient HashMap<GroupVoiceChatParticipantUpdateParameter, Long> updateParamTimeStamps;

        /**
         * Timestamp of the last applied change of the parameter; before any change it is the
         * time the participant list was read (allTimeStamp).
         */
        public long getUpdateParamTimeStamp(GroupVoiceChatParticipantUpdateParameter parameter) {
            // Looks in the map first and falls back to allTimeStamp. Example: with allTimeStamp
            // 100 and only is_mute stored at 150, is_mute gives 150 and join_date gives 100.
            if (updateParamTimeStamps != null) {
                Long value = updateParamTimeStamps.get(parameter);
                if (value != null) {
                    return value;
                }
            }
            return allTimeStamp;
        }

        /**
         * Overwrites any earlier value for the parameter without comparing the two, so if an older
         * change must not win, the caller compares with getUpdateParamTimeStamp before calling
         * this.
         */
        public void setUpdateParamTimeStamp(GroupVoiceChatParticipantUpdateParameter parameter, long timeStamp) {
            // The map is built on the first write; reads before that go to allTimeStamp.
            if (updateParamTimeStamps == null) {
                updateParamTimeStamps = new HashMap<>();
            }
            updateParamTimeStamps.put(parameter, timeStamp);
        }
    }

    /**
     * The identity (user or channel) the user speaks as in a voice chat.
     */
    public static class DisplayAsGroupVoiceChat {
        public String object_guid;
    }

    /**
     * Asks for one page of participants of a voice chat; start_id gives the position of the page
     * wanted.
     */
    public static class GetGroupVoiceChatParticipantsInput {
        public String chat_guid;
        public String voice_chat_id;
        public String start_id;
    }

    public static class GetGroupVoiceChatParticipantsOutput {
        public GetGroupVoiceChatParticipantsStatus status;
        public ArrayList<GroupVoiceChatParticipant> participants = new ArrayList<>();
        /**
         * Paging pair: next_start_id marks where the following page begins while has_continue is
         * true.
         */
        public String next_start_id;
        public boolean has_continue;
        /**
         * Moment the page was read; this is the time that a participant's allTimeStamp stands for
         * before any change is applied.
         */
        public long timestamp;
        /** Token to poll updates from, given with the first page. */
        public String state;
    }

    /**
     * A change of a voice chat itself.
     */
    public static class GroupVoiceChatUpdate {
        /**
         * Action, chat and changed-parameter list describing one change to the voice chat itself.
         */
        public GroupVoiceChatUpdateAction action;
        public ObjectGuidType chat_guid_type;
        public String voice_chat_id;
        /**
         * The chat after the change, in a form that GroupVoiceChat.copyValueFrom can take;
         * copyValueFrom ignores it when it is null.
         */
        public GroupVoiceChat group_voice_chat;
        /**
         * GroupVoiceChatUpdateParameter names as plain strings; this list has no initializer and
         * may be null, unlike the participant update's list.
         */
        public ArrayList<String> updated_parameters;
    }

    /**
     * A change of one participant; timestamp orders it against other changes.
     */
    public static class GroupVoiceChatParticipantUpdate {
        public ObjectGuidType participant_object_guid_type;
        public GroupVoiceChatParticipantUpdateAction action;
        /**
         * The participant's server fields after the change, with updated_parameters naming the
         * ones involved.
         */
        public GroupVoiceChatParticipant group_voice_chat_participant;
        /**
         * Can be compared with the stored participant's getUpdateParamTimeStamp: an update at 140
         * against a stored is_mute stamp of 150 is the older one.
         */
        public long timestamp;
        /**
         * Starts empty rather than null.
         */
        public ArrayList<String> updated_parameters = new ArrayList<>();
    }

    public static class GetGroupVoiceChatUpdatesInput {
        /**
         * Token that says where to poll updates from, first taken from the participant page's
         * state.
         */
        public String state;
        public String chat_guid;
        public String voice_chat_id;
    }

    public static class GetGroupVoiceChatUpdatesOutput {
        /**
         * Has no initializer and may be null; copyValueFrom skips a null argument.
         */
        public GroupVoiceChat group_voice_chat;
        public GetGroupVoiceChatUpdatesStatus status;
        public ArrayList<GroupVoiceChatParticipantUpdate> group_voice_chat_participant_updates = new ArrayList<>();
        public boolean is_joined;
        /**
         * Token to send as state in the next GetGroupVoiceChatUpdatesInput.
         */
        public String new_state;
    }

    /**
     * New settings for a voice chat; updated_parameters names the settings being changed, such as
     * title, and starts empty.
     */
    public static class SetGroupVoiceChatSettingInput {
        public String chat_guid;
        public String voice_chat_id;
        public String title;
        public ArrayList<String> updated_parameters = new ArrayList<>();
    }

    public static class SetGroupVoiceChatSettingOutput {
        /**
         * The change that results from the setting request, in the same form as a polled chat
         * update.
         */
        public GroupVoiceChatUpdate group_voice_chat_update;
    }

    public static class GetGroupVoiceChatParticipantsByObjectGuidsInput {
        public String chat_guid;
        public String voice_chat_id;
        /**
         * A Set, so a guid added twice is sent only once; it starts empty.
         */
        public Set<String> object_guids = new HashSet<>();
    }

    public static class GetGroupVoiceChatParticipantsByObjectGuidsOutput {
        public ArrayList<GroupVoiceChatParticipant> group_voice_chat_participants = new ArrayList<>();
        /**
         * Read time of these participants, with the same role as the page timestamp of
         * GetGroupVoiceChatParticipantsOutput.
         */
        public long timestamp;
    }

    /**
     * Request payload of createGroupVoiceChat, sent inside a MessengerInput.
     */
    public static class CreateGroupVoiceChatInput {
        /** The group or channel the voice chat is started in. */
        public String chat_guid;
    }

    /**
     * Reply payload of createGroupVoiceChat, read from MessangerOutput.data.
     */
    public static class CreateGroupVoiceChatOutput {
        /**
         * The created chat together with the chat it belongs to.
         */
        public GroupVoiceChat group_voice_chat;
        public String chat_guid;
    }

    /**
     * Request payload of discardGroupVoiceChat, sent inside a MessengerInput.
     */
    public static class DiscardGroupVoiceChatInput {
    }

    /**
     * Reply payload of discardGroupVoiceChat, read from MessangerOutput.data.
     */
    public static class DiscardGroupVoiceChatOutput {
    }

    /**
     * Request payload of getDisplayAsInGroupVoiceChat, sent inside a MessengerInput.
     */
    public static class GetDisplayAsInGroupVoiceChatInput {
    }

    /**
     * Reply payload of getDisplayAsInGroupVoiceChat, read from MessangerOutput.data.
     */
    public static class GetDisplayAsInGroupVoiceChatOuput {
    }

    /**
     * Request payload of getGroupVoiceChat, sent inside a MessengerInput.
     */
    public static class GetGroupVoiceChatInput {
    }

    /**
     * Reply payload of getGroupVoiceChat, read from MessangerOutput.data.
     */
    public static class GetGroupVoiceChatOutput {
    }

    /**
     * Request payload of joinGroupVoiceChat, sent inside a MessengerInput.
     */
    public static class JoinGroupVoiceChatInput {
    }

    /**
     * Reply payload of joinGroupVoiceChat, read from MessangerOutput.data.
     */
    public static class JoinGroupVoiceChatOutput {
    }

    /**
     * Request payload of leaveGroupVoiceChat, sent inside a MessengerInput.
     */
    public static class LeaveGroupVoiceChatInput {
    }

    /**
     * Reply payload of leaveGroupVoiceChat, read from MessangerOutput.data.
     */
    public static class LeaveGroupVoiceChatOutput {
    }

    /**
     * Request payload of sendGroupVoiceChatActivity, sent inside a MessengerInput.
     */
    public static class SendGroupVoiceChatActivityInput {
    }

    /**
     * Reply payload of sendGroupVoiceChatActivity, read from MessangerOutput.data.
     */
    public static class SendGroupVoiceChatActivityOutput {
    }

    /**
     * Request payload of setGroupVoiceChatState, sent inside a MessengerInput.
     */
    public static class SetGroupVoiceChatStateInput {
    }

    /**
     * Reply payload of setGroupVoiceChatState, read from MessangerOutput.data.
     */
    public static class SetGroupVoiceChatStateOutput {
    }
}
