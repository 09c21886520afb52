/*
 * All three fields are strings and stay null until the caller fills them.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of signIn: the code the user typed together with the phone number and the hash that
 * sendCode returned.
 */
public class SignInInput {
    public String phone_code;
    public String phone_number;
    public String phone_code_hash;

    public SignInInput() {
    }
}
