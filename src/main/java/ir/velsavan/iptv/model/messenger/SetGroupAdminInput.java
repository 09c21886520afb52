/*
 * Plain request holder: the group, the member, whether to grant or remove admin rights, and the
 * group-specific rights. SetChannelAdminInput reuses AdminActionEnum from here, so any change to
 * it affects both requests.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;
import java.util.ArrayList;

/**
 * Request payload of setGroupAdmin, sent inside a MessengerInput.
 */
public class SetGroupAdminInput {
    /** Make the member an admin, or take the admin rights away. */
    public enum AdminActionEnum {
        SetAdmin,
        UnsetAdmin
    }

    public String group_guid;
    public String member_guid;
    public AdminActionEnum action;
    public ArrayList<ChatObject.EnumSetGroupAdminAccess> access_list;
}
