/*
 * Plain reply holder; check status before reading hash and code_digits_count, because an Exist
 * answer carries no code.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Answer of a phone change request: OK with the code hash and code length, or Exist when the new
 * number already has an account.
 */
public class RequestChangePhoneNumberOutput {
    public Status status;
    public String hash;
    public int code_digits_count;

    public enum Status {
        OK, Exist
    }
}
