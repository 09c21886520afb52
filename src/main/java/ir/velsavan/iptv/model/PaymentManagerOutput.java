/*
 * Wraps a provider's status code in a single field that the constructor sets; the field stays
 * public and can be changed later.
 */
package ir.velsavan.iptv.model;

/**
 * What a payment provider reported at the end of a payment: its status code.
 */
public class PaymentManagerOutput {
    public String statusCode;

    public PaymentManagerOutput(String statusCode) {
        this.statusCode = statusCode;
    }
}
