/*
 * forget_password_code_hash goes back unchanged in LoginDisableTwoStepInput together with the code
 * the user types.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Answer of the recovery request: the hash that goes with the mailed code, and the (masked)
 * address it was sent to.
 */
public class LoginTwoStepForgetPasswordOutput {
    public String forget_password_code_hash;
    public String confirmed_recovery_email;
}
