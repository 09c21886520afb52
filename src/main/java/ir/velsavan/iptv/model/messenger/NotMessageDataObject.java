/*
 * Plain holder naming a chat by guid and kind plus a time, with no logic.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;

/**
 * The chat and time of a notification that is not about a message.
 */
public class NotMessageDataObject {
    public String object_guid;
    public ChatObject.ChatType object_type;
    public long time;
}
