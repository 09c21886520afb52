/*
 * Request body: the answering page's profile_id, the story_id and the slider position as a float.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of addEmojiSliderAnswer: where this page left a story's emoji slider (0 to 1).
 */
public class AddEmojiSliderAnswerInput {
    public String profile_id;
    public String story_id;
    public float answer;
}
