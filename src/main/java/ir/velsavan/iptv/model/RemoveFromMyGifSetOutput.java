/*
 * gifs starts as an empty list, so it is not null unless it is reassigned.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of removeFromMyGifSet: the gifs that remain.
 */
public class RemoveFromMyGifSetOutput {
    public ArrayList<FileInlineObject> gifs = new ArrayList<>();
}
