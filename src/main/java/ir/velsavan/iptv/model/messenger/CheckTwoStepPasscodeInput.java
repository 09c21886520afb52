package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of checkTwoStepPasscode, sent inside a MessengerInput.
 */
public class CheckTwoStepPasscodeInput {
}
