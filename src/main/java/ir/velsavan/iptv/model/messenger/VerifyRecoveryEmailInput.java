package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of verifyRecoveryEmail, sent inside a MessengerInput.
 */
public class VerifyRecoveryEmailInput {
}
