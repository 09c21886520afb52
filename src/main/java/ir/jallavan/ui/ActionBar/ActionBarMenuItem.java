/*
 * A single action-bar button built as a frame holding a centred icon. Two optional behaviours take
 * over its click. addSubItem lazily builds a platform PopupMenu whose picks go to the parent
 * menu's onItemClick. setIsSearchField turns each tap into a toggle of openSearch. openSearch
 * lazily builds an EditText through getSearchField, lays it over the nearest ActionBar ancestor
 * and hides that bar's title while it is open. The isSearchField and searchOpen flags gate every
 * search step, and the listener hears text changes only while the field is open.
 */
package ir.jallavan.ui.ActionBar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

/**
 * One button of an ActionBarMenu: an icon, over which a screen may lay other views (a progress
 * spinner while saving), and optionally a drop-down of sub-items whose taps report their own ids.
 */
public class ActionBarMenuItem extends FrameLayout {

    /**
     * Fills the whole item; the CENTER scale type draws the icon at its own size instead of
     * stretching it.
     */
    private final ImageView imageView;
    private final ActionBarMenu parentMenu;
    /**
     * Stays null until the first addSubItem, so plain icon items carry no popup.
     */
    private PopupMenu popupMenu;

    /**
     * Hears a search item: the field opened, closed, or its text changed. Each does nothing
     * unless overridden.
     */
    public abstract static class ActionBarMenuItemSearchListener {
        public void onSearchExpand() {
        }

        public void onSearchCollapse() {
        }

        public void onTextChanged(EditText editText) {
        }
    }

    /** The same listener under the name the contact picker uses. */
    public abstract static class OnSearchListener extends ActionBarMenuItemSearchListener {
    }

    /** The same listener under the name the sticker and member screens use. */
    public abstract static class SearchDelegate extends ActionBarMenuItemSearchListener {
    }

    private boolean isSearchField;
    private boolean searchOpen;
    private EditText searchField;
    private ActionBarMenuItemSearchListener searchListener;

    /** The label of an item made by ActionBarMenu.addTextItem; null for icon items. */
    public android.widget.TextView textView;

    /** An item with a background colour and an icon colour (0: none). */
    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor) {
        // Chains to the two-argument constructor first, so imageView exists before the colour
        // filter is applied.
        this(context, menu);
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor);
        }
        if (iconColor != 0) {
            imageView.setColorFilter(iconColor);
        }
    }

    public ActionBarMenuItem(Context context, ActionBarMenu menu) {
        super(context);
        parentMenu = menu;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** Adds an entry to this item's drop-down; tapping the item then opens the drop-down. */
    public ActionBarMenuItem addSubItem(int id, String text) {
        // The first sub-item builds the popup and replaces the item's click listener. A view holds
        // one click listener, so a later setIsSearchField(true) replaces it again and the last
        // call wins.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(getContext(), this);
            popupMenu.setOnMenuItemClickListener(item -> {
                if (parentMenu != null) {
                    parentMenu.onItemClick(item.getItemId());
                }
                // Returning true marks the pick as handled by the popup menu.
                return true;
            });
            setOnClickListener(v -> popupMenu.show());
        }
        // Using the current size as the order argument keeps entries in insertion order. A
        // duplicate id is added as a second entry, and both entries report the same id.
        popupMenu.getMenu().add(0, id, popupMenu.getMenu().size(), text);
        return this;
    }

    /**
     * Makes this item a search button: a tap opens a text field over the bar's title (the field
     * gets the keyboard), and a second tap closes and clears it.
     */
    public ActionBarMenuItem setIsSearchField(boolean value) {
        // Passing false leaves any earlier click listener in place, but openSearch then returns at
        // once because this flag is false.
        isSearchField = value;
        if (value) {
            // Each tap passes the opposite of the current state, so the first tap opens the field
            // and the next one closes it.
            setOnClickListener(v -> openSearch(!searchOpen));
        }
        return this;
    }

    /** The listener that hears this search item; see ActionBarMenuItemSearchListener. */
    public ActionBarMenuItem setSearchFieldListener(ActionBarMenuItemSearchListener listener) {
        searchListener = listener;
        return this;
    }

    /** The same as setSearchFieldListener. */
    public ActionBarMenuItem setSearchListener(ActionBarMenuItemSearchListener listener) {
        return setSearchFieldListener(listener);
    }

    /** The same as setSearchFieldListener. */
    public ActionBarMenuItem setSearchDelegate(ActionBarMenuItemSearchListener listener) {
        return setSearchFieldListener(listener);
    }

    /** The search field, made on first use; null unless this is a search item. */
    public EditText getSearchField() {
        // Non-search items get null, which is why openSearch checks isSearchField before using the
        // field.
        if (!isSearchField) {
            return null;
        }
        if (searchField == null) {
            searchField = new EditText(getContext());
            searchField.setSingleLine(true);
            searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchField.setBackgroundDrawable(null);
            // The field starts hidden and is shown only by openSearch.
            searchField.setVisibility(GONE);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Closing sets searchOpen to false before clearing the text, so the emptying
                    // in openSearch(false) is not reported as a text change.
                    if (searchOpen && searchListener != null) {
                        searchListener.onTextChanged(searchField);
                    }
                }
            });
        }
        return searchField;
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Opens (true) or closes (false) the search field. Opening lays the field over the bar's
     * title and tells the listener; closing empties the field, hides it and tells the listener.
     */
    public void openSearch(boolean open) {
        // Repeating the current state does nothing, so the listener never gets two expand or two
        // collapse calls in a row.
        if (!isSearchField || open == searchOpen) {
            return;
        }
        EditText field = getSearchField();
        // The bar is null when the item has no ActionBar ancestor. The field is then never
        // attached, yet the flags still change and the listener is still told.
        ViewGroup bar = findActionBar();
        if (open) {
            // The parent check makes a second open reuse the field that the first open already
            // added to the bar.
            if (field.getParent() == null && bar != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActionBar.getCurrentActionBarHeight(), Gravity.TOP);
                // Margins scale with density; at density 2.0 they come to 144 px on the left and
                // 112 px on the right.
                params.leftMargin = (int) (72 * getResources().getDisplayMetrics().density);
                params.rightMargin = (int) (56 * getResources().getDisplayMetrics().density);
                bar.addView(field, params);
            }
            // The flag is set before the listener is told, so isSearchOpen already reports true
            // inside onSearchExpand.
            searchOpen = true;
            field.setVisibility(VISIBLE);
            field.requestFocus();
            if (bar instanceof ActionBar) {
                ((ActionBar) bar).getTitleTextView().setVisibility(INVISIBLE);
            }
            if (searchListener != null) {
                searchListener.onSearchExpand();
            }
        } else {
            searchOpen = false;
            field.setText("");
            field.setVisibility(GONE);
            field.clearFocus();
            if (bar instanceof ActionBar) {
                ((ActionBar) bar).getTitleTextView().setVisibility(VISIBLE);
            }
            if (searchListener != null) {
                searchListener.onSearchCollapse();
            }
        }
    }

    /**
     * Climbs parent by parent until the parent is no longer a View (the window root) and returns
     * the nearest ActionBar, or null if none is found.
     */
    private ViewGroup findActionBar() {
        View view = this;
        while (view.getParent() instanceof View) {
            view = (View) view.getParent();
            if (view instanceof ActionBar) {
                return (ViewGroup) view;
            }
        }
        return null;
    }
}
