package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of addChannel, sent inside a MessengerInput.
 */
public class AddChannelInput {
}
