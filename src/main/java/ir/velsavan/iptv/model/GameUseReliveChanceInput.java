/*
 * Two string fields naming the game and the question; both start null.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of useReliveChance: spends a relive chance to stay in a game.
 */
public class GameUseReliveChanceInput {
    public String game_id;
    public String question_id;
}
