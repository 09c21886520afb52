package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getPollStatus, sent inside a MessengerInput.
 */
public class GetPollStatusInput {
}
