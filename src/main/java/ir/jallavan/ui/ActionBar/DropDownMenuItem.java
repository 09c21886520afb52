/*
 * An item that replaces the inherited PopupMenu with its own sub-item lists. Because addSubItem is
 * overridden, the base class never builds its popup or takes over the click. toggleSubMenu builds
 * a fresh ListPopupWindow on each open, anchors it to the item, applies the stored side and
 * colours, and sends the tapped entry's id to the parent menu.
 */
package ir.jallavan.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * An action-bar item that opens a list of sub-items under itself (the post composer's album
 * chooser). A tapped sub-item goes to the bar's item-click listener with its own id, like any
 * other menu item.
 */
public class DropDownMenuItem extends ActionBarMenuItem {

    /**
     * Kept here as its own copy because the base class field is private.
     */
    private final ActionBarMenu parentMenu;
    /**
     * Two parallel lists: index i in both describes one sub-item. Only addSubItem and
     * removeAllSubItems change them, and they always change both together.
     */
    private final ArrayList<Integer> subItemIds = new ArrayList<>();
    private final ArrayList<String> subItemTexts = new ArrayList<>();
    private ListPopupWindow popup;
    private int openSide;
    private int popupItemsColor;
    private int popupBackgroundColor;

    public DropDownMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor) {
        super(context, menu, backgroundColor, iconColor);
        parentMenu = menu;
    }

    /** 0 opens the list under the item's leading edge, any other value under its trailing edge. */
    public void setSubMenuOpenSide(int side) {
        openSide = side;
    }

    public void setPopupItemsColor(int color) {
        popupItemsColor = color;
    }

    public void setPopupBackgroundColor(int color) {
        popupBackgroundColor = color;
    }

    public void removeAllSubItems() {
        subItemIds.clear();
        subItemTexts.clear();
        // An open list is closed when its entries are removed.
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public ActionBarMenuItem addSubItem(int id, String text) {
        subItemIds.add(id);
        subItemTexts.add(text);
        return this;
    }

    /** The ids of the sub-items, in the order shown. */
    public ArrayList<Integer> getSubItemIds() {
        // Returns a copy, so changes made by the caller do not reach the item's own list.
        return new ArrayList<>(subItemIds);
    }

    public boolean isSubMenuShowing() {
        return popup != null && popup.isShowing();
    }

    /** Opens the list, or closes it when it is open; a list with no sub-items does not open. */
    public void toggleSubMenu() {
        if (isSubMenuShowing()) {
            popup.dismiss();
            return;
        }
        if (subItemIds.isEmpty()) {
            return;
        }
        // A new popup on every open picks up the current sub-items, side and colours.
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        // A modal popup takes focus while it is shown.
        popup.setModal(true);
        popup.setWidth(AndroidUtilities.dp(220));
        // For example, 0 gives START and 1 gives END.
        popup.setDropDownGravity(openSide == 0 ? Gravity.START : Gravity.END);
        if (popupBackgroundColor != 0) {
            popup.setBackgroundDrawable(new ColorDrawable(popupBackgroundColor));
        }
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, subItemTexts) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // A colour of 0 keeps the theme's text colour for the rows.
                if (popupItemsColor != 0) {
                    view.setTextColor(popupItemsColor);
                }
                return view;
            }
        });
        popup.setOnItemClickListener((parent, view, position, rowId) -> {
            // The list is closed first, and the row position is then mapped through subItemIds, so
            // tapping the third row reports subItemIds.get(2).
            popup.dismiss();
            if (parentMenu != null) {
                parentMenu.onItemClick(subItemIds.get(position));
            }
        });
        popup.show();
    }
}
