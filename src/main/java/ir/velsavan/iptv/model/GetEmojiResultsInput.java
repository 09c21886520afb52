/*
 * Extends Melvavio.BaseInput, whose constructor takes the profile id; limit and start_id page the
 * answers.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getEmojiSliderResults: one page of the answers to a story's emoji slider.
 */
public class GetEmojiResultsInput extends Melvavio.BaseInput {
    public String story_id;
    public int limit;
    public String start_id;

    public GetEmojiResultsInput(String profileId) {
        super(profileId);
    }
}
