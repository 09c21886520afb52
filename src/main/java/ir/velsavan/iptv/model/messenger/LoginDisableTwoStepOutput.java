/*
 * OK means the code was accepted; the other values say why it was refused.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Answer of disabling two-step verification with a recovery code.
 */
public class LoginDisableTwoStepOutput {
    public StatusEnum status;

    public enum StatusEnum {
        OK, CodeIsUsed, CodeIsExpired, CodeIsInvalid
    }
}
