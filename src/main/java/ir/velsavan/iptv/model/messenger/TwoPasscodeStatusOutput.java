/*
 * Plain reply holder; hint and recovery_email describe the password whose presence is_enable
 * reports.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of requestRecoveryEmail (also getTwoPasscodeStatus, changePassword), read from
 * MessangerOutput.data.
 */
public class TwoPasscodeStatusOutput {
    /** Whether the account has a two-step password. */
    public boolean is_enable;
    public String hint;
    public String recovery_email;
}
