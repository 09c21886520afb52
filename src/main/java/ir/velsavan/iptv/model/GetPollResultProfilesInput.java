/*
 * Extends Melvavio.BaseInput, so the profile id goes through the constructor; choice_number picks
 * the option, and limit with start_id pages the results.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getPollResultProfileList: one page of the profiles that chose a given option of a
 * story poll.
 */
public class GetPollResultProfilesInput extends Melvavio.BaseInput {
    public String story_id;
    public int choice_number;
    public int limit;
    public String start_id;

    public GetPollResultProfilesInput(String profileId) {
        super(profileId);
    }
}
