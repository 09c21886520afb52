package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getGroupOnlineCount, read from MessangerOutput.data.
 */
public class GetGroupOnlineCountOutput {
}
