/*
 * Returns the member's channel admin rights as a set, so each right appears at most once.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;
import java.util.Set;

/**
 * Reply payload of getChannelAdminAccess, read from MessangerOutput.data.
 */
public class GetChannelAdminAccessOutput {
    public Set<ChatObject.EnumSetChannelAdminAccess> access_list;
}
