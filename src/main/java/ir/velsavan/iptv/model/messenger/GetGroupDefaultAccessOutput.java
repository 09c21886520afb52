/*
 * Returns the rights every ordinary group member has by default, as a set of access values.
 */
package ir.velsavan.iptv.model.messenger;

import ir.velsavan.iptv.model.ChatObject;
import java.util.Set;

/**
 * Reply payload of getGroupDefaultAccess, read from MessangerOutput.data.
 */
public class GetGroupDefaultAccessOutput {
    public Set<ChatObject.EnumSetGroupMemberAccess> access_list;
}
