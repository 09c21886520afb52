package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of requestRecoveryEmail, sent inside a MessengerInput.
 */
public class RequestRecoveryEmailInput {
}
