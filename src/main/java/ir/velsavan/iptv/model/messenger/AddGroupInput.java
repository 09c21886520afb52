package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of addGroup, sent inside a MessengerInput.
 */
public class AddGroupInput {
}
