/*
 * Names a chat to open by guid and ChatObject.ChatType; the no-argument constructor leaves both
 * null for code that fills the fields one by one.
 */
package ir.velsavan.iptv.model;

/**
 * The target of an openchat link: the chat's guid and kind.
 */
public class OpenChatDataObject {
    public String object_guid;
    public ChatObject.ChatType type;

    public OpenChatDataObject() {
    }

    public OpenChatDataObject(String objectGuid, ChatObject.ChatType type) {
        this.object_guid = objectGuid;
        this.type = type;
    }
}
