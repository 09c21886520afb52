/*
 * Quiz data; right_index stays -1 until a right answer is set, which lies outside every index of
 * choices_list.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/** A quiz on a story: the question, the answers and the index of the right one. */
public class StoryQuizObject {
    public String question;
    public ArrayList<String> choices_list = new ArrayList<>();
    public int right_index = -1;
}
