/*
 * Only the phone number is sent; the reply's hash later goes with the typed code in
 * LoginDisableTwoStepInput.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Asks the server to mail a recovery code for a two-step password to the recovery e-mail of the
 * account with this phone number.
 */
public class LoginTwoStepForgetPasswordInput {
    public String phone_number;

    public LoginTwoStepForgetPasswordInput(String phone_number) {
        this.phone_number = phone_number;
    }
}
