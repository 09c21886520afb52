package ir.velsavan.iptv.model.messenger;

/**
 * The common base of payload objects that lists and search helpers hold side by side (sticker
 * lists, sticker sets, search results); it lets them be kept in one typed list.
 */
public abstract class TLObject {
}
