package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of updateUsername, sent inside a MessengerInput.
 */
public class UpdateUsernameInput2 {
}
