/*
 * Plain data holder for a payment message's request: a Status value for one of six payment states,
 * the total and the payment id.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * The payment request carried by a payment message: its state and amount (toman).
 */
public class MessagePaymentDataObject {
    public Status status;
    public long total_amount;
    public String payment_id;

    public enum Status {
        Paid, NotPaid, Reversed, Expired, InProgress, Ready
    }
}
