/*
 * Reply that carries only the saved gif as a FileInlineObject.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of addToMyGifSet: the saved gif.
 */
public class AddToMyGifSetOutput {
    public FileInlineObject gif;
}
