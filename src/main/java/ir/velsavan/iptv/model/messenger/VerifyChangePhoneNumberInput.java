/*
 * Plain holder of two public strings, the code and the hash; the empty constructor leaves both
 * null until the caller sets them.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Confirms a phone change with the code sent to the new number and the hash of the request.
 */
public class VerifyChangePhoneNumberInput {
    public String code;
    public String hash;

    public VerifyChangePhoneNumberInput() {
    }
}
