package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of abortSetRecoverEmail, sent inside a MessengerInput.
 */
public class AbortSetRecoverEmailInput {
}
