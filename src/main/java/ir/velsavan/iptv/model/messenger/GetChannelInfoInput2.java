package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getChannelInfo, sent inside a MessengerInput.
 */
public class GetChannelInfoInput2 {
}
