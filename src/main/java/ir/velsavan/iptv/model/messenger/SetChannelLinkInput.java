package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setChannelLink, sent inside a MessengerInput.
 */
public class SetChannelLinkInput {
}
