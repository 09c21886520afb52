package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setupTwoStepVerification, sent inside a MessengerInput.
 */
public class SetupTwoStepVerificationInput {
}
