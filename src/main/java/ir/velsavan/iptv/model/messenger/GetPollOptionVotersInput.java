package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of getPollOptionVoters, sent inside a MessengerInput.
 */
public class GetPollOptionVotersInput {
}
