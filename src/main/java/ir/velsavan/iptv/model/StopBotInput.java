/*
 * Holds only bot_guid, a string that is null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of stopBot: blocks or unblocks a bot for this account.
 */
public class StopBotInput {
    public String bot_guid;
}
