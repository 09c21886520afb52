package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setPollAction, sent inside a MessengerInput.
 */
public class SetPollActionInput {
}
