/*
 * The constructor takes all three values at once: the phone number, the code hash from
 * LoginTwoStepForgetPasswordOutput and the code the user typed from the mail.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Turns two-step verification off during sign-in with the mailed recovery code and its hash.
 */
public class LoginDisableTwoStepInput {
    public String phone_number;
    public String forget_password_code_hash;
    public String forget_password_code;

    public LoginDisableTwoStepInput(String phone_number, String forget_password_code_hash, String forget_password_code) {
        this.phone_number = phone_number;
        this.forget_password_code_hash = forget_password_code_hash;
        this.forget_password_code = forget_password_code;
    }
}
