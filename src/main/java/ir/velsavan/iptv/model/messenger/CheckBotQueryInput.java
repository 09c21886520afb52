/*
 * Names, by username, the bot whose query support is checked.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Request payload of checkBotQuery, sent inside a MessengerInput.
 */
public class CheckBotQueryInput {
    public String bot_username;
}
