package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getGroupOnlineCount, sent inside a MessengerInput.
 */
public class GetGroupOnlineCountInput {
}
