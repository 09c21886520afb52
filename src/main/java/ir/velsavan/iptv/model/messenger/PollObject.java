/*
 * Plain holder of a poll: the question, the answer choices as a list, its kind and two voting
 * rules.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * A poll or quiz attached to a message.
 */
public class PollObject {
    public String question;
    public ArrayList<String> options;
    public QuizTypeEnum type;
    public boolean is_anonymous;
    public boolean allows_multiple_answers;

    public enum QuizTypeEnum {
        Regular, Quiz
    }
}
