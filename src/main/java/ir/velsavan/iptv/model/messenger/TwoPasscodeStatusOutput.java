package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of requestRecoveryEmail (also getTwoPasscodeStatus, changePassword), read from
 * MessangerOutput.data.
 */
public class TwoPasscodeStatusOutput {
}
