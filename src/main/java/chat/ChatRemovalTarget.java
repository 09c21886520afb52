/*
 * A plain holder of two public fields that callers fill and read directly.
 */
package chat;

/**
 * The chat (and message within it) that a notification removal applies to: RemoveOne drops the
 * notification of message_id, RemoveTo those up to it.
 */
public class ChatRemovalTarget {
    public String object_guid;
    public long message_id;
}
