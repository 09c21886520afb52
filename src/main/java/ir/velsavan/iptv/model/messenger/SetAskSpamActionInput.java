package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of setAskSpamAction, sent inside a MessengerInput.
 */
public class SetAskSpamActionInput {
}
