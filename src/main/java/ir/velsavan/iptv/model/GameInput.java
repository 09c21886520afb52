/*
 * A single game_id string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of the game calls that only name the game.
 */
public class GameInput {
    public String game_id;
}
