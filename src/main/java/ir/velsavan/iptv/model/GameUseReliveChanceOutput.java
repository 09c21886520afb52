/*
 * relive_chance_count is an int, zero unless the reply sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of useReliveChance: whether the player is back in and how many chances remain.
 */
public class GameUseReliveChanceOutput {
    public boolean is_player_alive;
    public int relive_chance_count;
}
