package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of votePoll, sent inside a MessengerInput.
 */
public class VotePollInput {
}
