/*
 * Plain request body; send_type has no default, and pass_key stays null unless the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of sendCode: asks the server to send a login code to a phone number, optionally with
 * the two-step pass key when the account has one.
 */
public class SendCodeInput {

    /** How the code is delivered. */
    public enum SendType {
        SMS,
        Internal
    }

    public String phone_number;
    public SendType send_type;
    public String pass_key;

    public SendCodeInput() {
    }
}
