package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of setPollAction (also votePoll, getPollStatus), read from MessangerOutput.data.
 */
public class PollOutput {
}
