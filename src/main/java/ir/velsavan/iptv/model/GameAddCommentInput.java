/*
 * Two public string fields sent as they stand; both default to null.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of addGameComment: a comment in a game's chat.
 */
public class GameAddCommentInput {
    public String game_id;
    public String text;
}
