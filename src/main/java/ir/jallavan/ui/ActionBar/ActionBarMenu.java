/*
 * Lays out a screen's menu items in a row, centred vertically, and routes their taps by id to the
 * owning ActionBar. Each item is an ActionBarMenuItem tagged with its id, which getItem later
 * matches. A tap always reports the id captured when the item was added.
 */
package ir.jallavan.ui.ActionBar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The row of icon buttons at the trailing end of an ActionBar. Each item has an id; a tap on it
 * goes to the bar's ActionBarMenuOnItemClick with that id, as the back button goes with -1.
 */
public class ActionBarMenu extends LinearLayout {

    /** The item-click callback under the name some screens use; the same as the bar's. */
    /** The same callback under the name some screens use. */
    public abstract static class ActionBarMenuOnItemClick extends ActionBar.ActionBarMenuOnItemClick {
    }

    /**
     * A second alias of the bar's callback; as a subclass, it can be passed wherever the bar's own
     * type is expected.
     */
    public abstract static class OnItemClickListener extends ActionBar.ActionBarMenuOnItemClick {
    }

    /**
     * The bar that receives every tap; it may be null, and then taps are dropped.
     */
    private final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        parentActionBar = actionBar;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Adds an item 48dp wide showing this icon. */
    public ActionBarMenuItem addItem(int id, int icon) {
        // dp(48) converts to pixels for this device, because the three-argument form takes pixels.
        return addItem(id, icon, AndroidUtilities.dp(48));
    }

    /** Adds an item of the given width in pixels showing this icon. */
    public ActionBarMenuItem addItem(int id, int icon, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this);
        // The id is stored boxed as an Integer, which getItem compares with equals. The click
        // handler uses the captured id, so changing the tag later affects getItem but not the id
        // that is reported.
        item.setTag(id);
        // An icon of 0 leaves the image empty.
        if (icon != 0) {
            item.getImageView().setImageResource(icon);
        }
        addView(item, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        item.setOnClickListener(v -> onItemClick(id));
        return item;
    }

    /** Adds an item showing this text instead of an icon; its label is the item's textView. */
    public ActionBarMenuItem addTextItem(int id, String text) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this);
        item.setTag(id);
        item.textView = new android.widget.TextView(getContext());
        item.textView.setText(text);
        item.textView.setGravity(Gravity.CENTER);
        item.textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 15);
        item.textView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        item.addView(item.textView, new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The width wraps the label plus its 12dp padding on each side.
        addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        item.setOnClickListener(v -> onItemClick(id));
        return item;
    }

    /** Adds the done (check) item, id 1, 56dp wide. */
    public ActionBarMenuItem addDoneItem() {
        // A screen's own item that is also given id 1 reports the same id as this one.
        return addItem(1, app.melvavio.main.R.drawable.ic_done, AndroidUtilities.dp(56));
    }

    /** The same as addItem(id, icon, width). */
    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        return addItem(id, icon, width);
    }

    /** Removes every item. */
    public void clearItems() {
        removeAllViews();
    }

    /** The item with this id, or null. */
    public ActionBarMenuItem getItem(int id) {
        // Children are scanned in order, so when ids repeat, the first one added wins; views that
        // are not menu items are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ActionBarMenuItem && Integer.valueOf(id).equals(child.getTag())) {
                return (ActionBarMenuItem) child;
            }
        }
        return null;
    }

    /** Passes a tap on an item (or one of its sub-items) to the bar's listener. */
    void onItemClick(int id) {
        // With no bar the tap is dropped silently.
        if (parentActionBar != null) {
            parentActionBar.onMenuItemClick(id);
        }
    }
}
