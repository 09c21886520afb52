package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of banGroupMember, read from MessangerOutput.data.
 */
public class BanGroupMembersOutput {
}
