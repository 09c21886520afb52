package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of disableTwoStepByForgetPassword, sent inside a MessengerInput.
 */
public class DisableTwoStepByForgetPasswordInput {
}
