/*
 * Gifs are FileInlineObject entries in a list that starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getMyGifSet: this account's saved gifs.
 */
public class GetMyGifSetOutput {
    public ArrayList<FileInlineObject> gifs = new ArrayList<>();
}
