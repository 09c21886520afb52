/*
 * Two booleans, both false unless the reply sets them.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of sendGameAnswer: whether the answer was right.
 */
public class GameSendAnswerOutput {
    public boolean is_correct;
    public boolean is_player_alive;
}
