/*
 * Plain request holder; it reuses SetGroupAdminInput's SetAdmin/UnsetAdmin action but takes
 * channel-specific access rights in access_list.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;
import java.util.ArrayList;

/**
 * Request payload of setChannelAdmin, sent inside a MessengerInput.
 */
public class SetChannelAdminInput {
    public String channel_guid;
    public String member_guid;
    public SetGroupAdminInput.AdminActionEnum action;
    public ArrayList<ChatObject.EnumSetChannelAdminAccess> access_list;
}
