/*
 * Plain holder serialised whole as Gson text, so renaming a field or an enum constant changes the
 * stored text, and text stored earlier stops matching.
 */
package ir.velsavan.iptv.model;

/**
 * Extra data a bot or mini app attaches to a message (which button or start parameter led to it,
 * and the state of a payment it started); stored beside the message as Gson text.
 */
public class AuxDataObject {

    /** Where a payment started from a message stands. */
    public enum PaymentStatusType {
        Check,
        Success,
        Error
    }

    public String start_id;
    public String button_id;
    public PaymentStatusType payment_status;
}
