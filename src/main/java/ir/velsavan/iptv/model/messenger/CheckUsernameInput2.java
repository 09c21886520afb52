package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of checkUsernameAlt, sent inside a MessengerInput.
 */
public class CheckUsernameInput2 {
}
