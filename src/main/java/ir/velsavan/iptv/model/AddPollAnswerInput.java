/*
 * Request body: profile_id, story_id and selection_index, the chosen option's position.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of addPollAnswer: the option this page chose in a story poll.
 */
public class AddPollAnswerInput {
    public String profile_id;
    public String story_id;
    public int selection_index;
}
