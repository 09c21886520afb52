package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;

/**
 * One member of a group or channel as listed by the member, admin and mention pages.
 */
public class InChatMember {
    public String member_guid;
    public ChatObject.ChatType member_type;
    public String first_name;
    public String last_name;
    public JoinTypeEnum join_type;
    public String promoted_by_object_guid;
    public ChatAbsObject promoted_by_absObject;

    public enum JoinTypeEnum {
        Creator, Admin, Member
    }
}
