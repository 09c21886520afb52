/*
 * Pairs a guid with its chat kind; the no-argument constructor leaves both null so fields can be
 * filled later, the other sets both at once.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;

/**
 * A reference to a chat object by its guid and kind, as the server sends it inside folders,
 * events and voice chat payloads.
 */
public class ObjectGuidType {
    public String object_guid;
    public ChatObject.ChatType object_type;

    public ObjectGuidType() {
    }

    public ObjectGuidType(String object_guid, ChatObject.ChatType object_type) {
        this.object_guid = object_guid;
        this.object_type = object_type;
    }
}
