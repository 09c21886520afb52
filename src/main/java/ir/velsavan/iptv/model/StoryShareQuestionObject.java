/*
 * Holds a viewer's reply to a question sticker; WidgetStoryObject wraps it as a QuestionTest
 * widget.
 */
package ir.velsavan.iptv.model;

/** A viewer's reply to a question sticker, shared by the author on a new story with its answer. */
public class StoryShareQuestionObject {
    public String question;
    public String answer;
    public String profile_id;
}
