/*
 * Returns the member's group admin rights as a set, so no right is listed twice.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;
import java.util.Set;

/**
 * Reply payload of getGroupAdminAccessList, read from MessangerOutput.data.
 */
public class GetGroupAdminAccessListOutput {
    public Set<ChatObject.EnumSetGroupAdminAccess> access_list;
}
