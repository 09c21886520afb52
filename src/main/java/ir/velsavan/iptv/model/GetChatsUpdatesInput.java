/*
 * Only the state string is sent, with no chat guids.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of getChatsUpdates: the chat-list state from the last fetch.
 */
public class GetChatsUpdatesInput {
    public String state;
}
