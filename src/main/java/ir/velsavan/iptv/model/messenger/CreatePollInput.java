package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of createPoll, sent inside a MessengerInput.
 */
public class CreatePollInput {
}
