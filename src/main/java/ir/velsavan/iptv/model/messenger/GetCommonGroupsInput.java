package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getCommonGroups, sent inside a MessengerInput.
 */
public class GetCommonGroupsInput {
}
