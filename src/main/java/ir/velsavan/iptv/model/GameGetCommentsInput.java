/*
 * Both fields are strings; min_id is text here, while message ids elsewhere are long.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getGameComments: the newest comments of a game's chat.
 */
public class GameGetCommentsInput {
    public String game_id;
    public String min_id;
}
