/*
 * Concrete base whose three hooks do nothing: title and presenter type come back null, and
 * selection is ignored until a subclass overrides them.
 */
package presenter;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

/**
 * The base of everything a presenter list shows (chats, buttons, tabs ...): each item can give
 * the title it is listed under.
 */
public class ListItem {

    /** The title the item is listed under; items without one give null. */
    public String getTitle() {
        return null;
    }

    /** The kind of row this item is shown as; items that no handler tells apart give null. */
    public PresenterItemType getPresenterType() {
        // A null type also gets a null presenter from PresenterRegistry.create.
        return null;
    }

    /** Marks the item picked or not in a list that lets the user pick; items that show no mark ignore it. */
    public void setPresenterSelected(boolean selected) {
    }
}
