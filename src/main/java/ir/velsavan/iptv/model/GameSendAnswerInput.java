/*
 * Names the chosen answer by answer_index, an int, rather than by an option id.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of sendGameAnswer: the option chosen for a game question.
 */
public class GameSendAnswerInput {
    public String game_id;
    public String question_id;
    public int answer_index;
}
