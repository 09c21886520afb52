package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of disableTwoStepByForgetPassword, read from MessangerOutput.data.
 */
public class DisableTwoStepByForgetPasswordOutput {
}
