package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getCommonGroups, read from MessangerOutput.data.
 */
public class GetCommonGroupsOutput {
}
