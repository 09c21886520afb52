/*
 * Reply with the edited message's update and a long timestamp.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of editMessage: the message after the edit.
 */
public class EditMessageOutput {
    public MessageUpdateObject message_update;
    public long timestamp;
}
