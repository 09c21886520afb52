/*
 * Request body naming the chat by object_guid and the message holding the gif.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of addToMyGifSet: saves the gif of a message to this account's gifs.
 */
public class AddToMyGifSetInput {
    public String object_guid;
    public String message_id;
}
