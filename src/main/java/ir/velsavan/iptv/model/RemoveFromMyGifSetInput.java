/*
 * One field names the gif by file_id; it is null until set.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of removeFromMyGifSet: removes a saved gif.
 */
public class RemoveFromMyGifSetInput {
    public String file_id;
}
