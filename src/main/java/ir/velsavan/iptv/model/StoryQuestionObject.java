/*
 * Data of a question sticker: just the title text the author set.
 */
package ir.velsavan.iptv.model;

/** A question sticker on a story: the author's title; viewers send replies to it. */
public class StoryQuestionObject {
    public String question;
}
