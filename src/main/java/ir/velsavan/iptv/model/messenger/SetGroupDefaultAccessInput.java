/*
 * Names a group and its default member rights; the one-argument constructor leaves access_list
 * null until the caller assigns a list.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;
import java.util.ArrayList;

/**
 * Request payload of setGroupDefaultAccess, sent inside a MessengerInput.
 */
public class SetGroupDefaultAccessInput {
    public String group_guid;
    public ArrayList<ChatObject.EnumSetGroupMemberAccess> access_list;

    public SetGroupDefaultAccessInput() {
    }

    public SetGroupDefaultAccessInput(String group_guid) {
        this.group_guid = group_guid;
    }
}
