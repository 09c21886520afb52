/*
 * Pairs a bot command name with the description shown beside it.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * A command a bot understands, with its help text.
 */
public class BotCommandObject {
    public String command;
    public String description;
}
