/*
 * Both fields are strings, null until the caller sets them.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getPaymentToken: the payment a mini-app button asks for, by its token.
 */
public class GetPaymentTokenInput {
    public String app_id;
    public String button_payment_token;
}
