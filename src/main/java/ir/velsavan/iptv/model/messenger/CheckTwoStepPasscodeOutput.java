package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of checkTwoStepPasscode, read from MessangerOutput.data.
 */
public class CheckTwoStepPasscodeOutput {
}
