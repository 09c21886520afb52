/*
 * The same single game_id field as GameInput, kept as a separate type.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getGameStatus: the current state of a game.
 */
public class GetGameStatusInput {
    public String game_id;
}
