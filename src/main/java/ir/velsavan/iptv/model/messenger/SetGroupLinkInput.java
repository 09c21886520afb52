package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setGroupLink, sent inside a MessengerInput.
 */
public class SetGroupLinkInput {
}
