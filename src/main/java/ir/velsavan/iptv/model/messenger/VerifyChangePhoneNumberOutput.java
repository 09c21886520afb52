/*
 * Pairs a four-value status with a user object; both fields stay null until something fills them.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Answer of a phone change confirmation; on IsValid it carries the user with the new number.
 */
public class VerifyChangePhoneNumberOutput {
    public Status status;
    public UserObject2 user;

    public enum Status {
        IsValid, NotValid, Expired, Used
    }
}
