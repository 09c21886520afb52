package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getGroupInfo, sent inside a MessengerInput.
 */
public class GetGroupInfoInput2 {
}
