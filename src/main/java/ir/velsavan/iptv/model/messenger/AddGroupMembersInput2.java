package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of addGroupMembers, sent inside a MessengerInput.
 */
public class AddGroupMembersInput2 {
}
