/*
 * Keeps one timestamp per chat parameter in a map keyed by Params, written through
 * setParamUpdateTimestamp and read through getLastUpdateTimestamp.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.HashMap;

/**
 * Remembers, per chat parameter, the server timestamp of its last change, so an older update
 * never overwrites a newer value; update_timestamp is the chat's own last update time.
 */
public class ChatParamUpdateTimeObject {
    public long update_timestamp;
    public HashMap<Params, Long> param_timestamps = new HashMap<>();

    public enum Params {
        access, count_unseen, is_mute, is_pinned, time_string, last_message, last_seen_my_mid,
        last_seen_peer_mid, status, abs_object, time, pinned_message_id, is_blocked, last_message_id,
        last_deleted_mid, chat_keypad, slow_mode_duration, group_my_last_send_time,
        group_voice_chat_id, show_ask_spam
    }

    public void setParamUpdateTimestamp(Params param, long timestamp) {
        // A null parameter is ignored rather than stored as a null key.
        if (param == null) {
            return;
        }
        // The map is rebuilt if it was set to null, so callers need not check it.
        if (param_timestamps == null) {
            param_timestamps = new HashMap<>();
        }
        // Overwrites any earlier value even if that value was larger; keeping the newest depends
        // on the caller comparing first.
        param_timestamps.put(param, timestamp);
    }

    /**
     * The time of the parameter's last change, or 0 when it was never recorded.
     */
    public long getLastUpdateTimestamp(Params param) {
        if (param == null || param_timestamps == null) {
            return 0;
        }
        Long value = param_timestamps.get(param);
        // For example, a change stamped 500 compares as newer than an unrecorded parameter, which
        // reads as 0.
        return value != null ? value : 0;
    }
}
