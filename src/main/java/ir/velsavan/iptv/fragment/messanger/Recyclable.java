/*
 * Single-method contract; StickerSetView implements it by dropping its bound set.
 */
package ir.velsavan.iptv.fragment.messanger;

/**
 * A list row that holds resources (pictures, requests) it must let go when the list recycles it.
 */
public interface Recyclable {
    void recycle();
}
