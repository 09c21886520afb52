/*
 * Plain data: the emoji, the question, and the answer summary as a float average and an int count.
 */
package ir.velsavan.iptv.model;

/**
 * An emoji slider placed on a story: its emoji and question, and the answers so far (how many,
 * and their average position from 0 to 1).
 */
public class EmojiSliderObject {
    public String emoji_char;
    public String question;
    public float average_float_answer;
    public int answer_count;
}
