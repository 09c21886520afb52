/*
 * Three string fields, token, session_key and pin_key, with no logic.
 */
package ir.velsavan.iptv.model;

/**
 * The payment session the purchase calls use: token, session key and pin key.
 */
public class GetTokenPayObject {
    public String token;
    public String session_key;
    public String pin_key;
}
