/*
 * options are plain strings here, not GameOptionObject, so an answer is sent back by index in
 * GameSendAnswerInput.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getGameStatus: the game state, the current question and whether this player is still
 * in.
 */
public class GetGameStatusOutput {
    public String status;
    public String question_id;
    public String question;
    public ArrayList<String> options = new ArrayList<>();
    public boolean is_player_alive;
}
