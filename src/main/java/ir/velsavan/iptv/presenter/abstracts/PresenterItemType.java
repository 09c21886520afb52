/*
 * ListPresenter uses each constant's ordinal as a RecyclerView view type and turns it back into a
 * constant with values(), so the order gives each kind its number.
 */
package ir.velsavan.iptv.presenter.abstracts;

/**
 * The kinds of rows a presenter list can show. Each ListItem says which kind it is, and the
 * list's PresenterItemFactory gives the presenter that draws that kind.
 */
public enum PresenterItemType {
    simpleEditText,
    melvavioAddMedia,
    sendingMediaInfo,
    instaProfile,
    instaHashTag,
    searchTab,
    melvavioGallery,
    melvavioCameraType,
    botTextOnly,
    botTextImageThumb,
    botTextImageBig,
    banner
}
