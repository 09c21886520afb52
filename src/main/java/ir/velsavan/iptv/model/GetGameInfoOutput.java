/*
 * start_time is a long and prize a string; relive_chance_count also comes back from
 * useReliveChance.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of getGameInfo: the game's title, start time and prize.
 */
public class GetGameInfoOutput {
    public String game_id;
    public String title;
    public long start_time;
    public String prize;
    public int relive_chance_count;
}
