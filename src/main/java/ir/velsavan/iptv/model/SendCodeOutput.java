/*
 * Which fields are filled depends on status, so a caller should check status before reading
 * phone_code_hash or code_digits_count; code_digits_count is a long.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of sendCode. With OK it carries the hash that signIn must echo back and the code length;
 * SendPassKey/InvalidPassKey ask for the two-step pass key instead.
 */
public class SendCodeOutput {

    /** Result of the code request. */
    public enum Status {
        OK,
        SendPassKey,
        InvalidPassKey
    }

    public Status status;
    public String phone_code_hash;
    public long code_digits_count;
    public String hint_pass_key;
    public boolean has_confirmed_recovery_email;
}
