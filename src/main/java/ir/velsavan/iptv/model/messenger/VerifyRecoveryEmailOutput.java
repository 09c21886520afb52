package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of verifyRecoveryEmail, read from MessangerOutput.data.
 */
public class VerifyRecoveryEmailOutput {
}
