package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getGroupInfo, read from MessangerOutput.data.
 */
public class GetGroupInfoOutput2 {
}
