/*
 * Returns a single PaymentOptionObject, null when unset.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getPaymentToken: how the asked payment is to be made.
 */
public class GetPaymentTokenOutput {
    public PaymentOptionObject payment_option;
}
