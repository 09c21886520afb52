package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getPollOptionVoters, read from MessangerOutput.data.
 */
public class GetPollOptionVotersOutput {
}
