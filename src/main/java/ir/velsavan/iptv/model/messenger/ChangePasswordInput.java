package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of changePassword, sent inside a MessengerInput.
 */
public class ChangePasswordInput {
}
