/*
 * Wraps the session object in result, beside a status string.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getTokenPay: the payment session, inside result.
 */
public class GetTokenPayOutput2 {
    public GetTokenPayObject result;
    public String status;
}
