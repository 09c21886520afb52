package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of resendCodeRecoveryEmail, sent inside a MessengerInput.
 */
public class ResendCodeRecoveryEmailInput {
}
