/*
 * Locates one message by chat guid, chat type and message id, which is enough to reach it from a
 * notification.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;

/**
 * The message a notification points at.
 */
public class MessageDataObject {
    public String object_guid;
    public ChatObject.ChatType object_type;
    public long message_id;
}
