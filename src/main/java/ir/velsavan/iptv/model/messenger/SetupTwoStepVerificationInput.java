/*
 * Plain holder of a new password, its hint and a recovery email address.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setupTwoStepVerification, sent inside a MessengerInput.
 */
public class SetupTwoStepVerificationInput {
    public String password;
    public String hint;
    public String recovery_email;
}
