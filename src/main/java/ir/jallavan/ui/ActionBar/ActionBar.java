/*
 * Lays out its own children by hand. The back button and menu sit in a band of
 * getCurrentActionBarHeight() below an optional status-bar inset, and the title and subtitle fill
 * the space between them. Any other view a screen adds is measured to the full height and placed
 * by the vertical and horizontal parts of its gravity. Taps on the back button and on menu items
 * go through the single stored ActionBarMenuOnItemClick. A right-to-left layout mirrors the back
 * button, the text and the menu. Several setters only store a value and request layout, and
 * onMeasure and onLayout read it later.
 */
package ir.jallavan.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The top bar of screens and sheets: a back button on the leading side, a title with an
 * optional subtitle, and an item-click callback where the back button reports id -1.
 */
public class ActionBar extends FrameLayout {

    /** Receives taps on the bar's items; the back button is id -1. */
    public abstract static class ActionBarMenuOnItemClick {
        public abstract void onItemClick(int id);
    }

    /** The same callback under the name some screens use. */
    public abstract static class OnItemClickListener extends ActionBarMenuOnItemClick {
    }

    private final ImageView backButton;
    /** The back button, for screens that move or restyle it. */
    public final ImageView backButtonImageView;
    private ActionBarMenu menu;
    private boolean allowOverlayTitle;
    /**
     * Added to the measured height below the bar band. It is not used to place the bar's own
     * views.
     */
    private int extraHeight;
    private final SimpleTextView titleTextView;
    private final SimpleTextView subtitleTextView;
    private ActionBarMenuOnItemClick menuOnItemClick;
    /**
     * Defaults to true, so the bar includes the status-bar height unless a screen turns it off.
     */
    private boolean occupyStatusBar = true;
    /**
     * 0 means no tint was set, and setBackButtonImage then leaves the icon untinted.
     */
    private int itemsColor;
    /** Set by screens that ask for the low bar (ActionBarHost.smallActionBar). */
    public boolean isSmallActionBar;

    public ActionBar(Context context) {
        super(context);
        backButton = new ImageView(context);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        // Hidden until a back drawable or image is set. Its visibility also moves where the title
        // starts.
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(v -> {
            if (menuOnItemClick != null) {
                // -1 is reserved for the back button. Menu item ids arrive through
                // onMenuItemClick.
                menuOnItemClick.onItemClick(-1);
            }
        });
        // The gravity is not what places the button: onLayout positions it itself and mirrors it
        // for right-to-left.
        addView(backButton, new LayoutParams(AndroidUtilities.dp(54), AndroidUtilities.dp(56), Gravity.LEFT | Gravity.TOP));
        backButtonImageView = backButton;

        titleTextView = new SimpleTextView(context);
        titleTextView.setTextSize(18);
        titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleTextView);

        subtitleTextView = new SimpleTextView(context);
        subtitleTextView.setTextSize(14);
        subtitleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        subtitleTextView.setVisibility(GONE);
        addView(subtitleTextView);
    }

    /** The bar's height below the status bar: 56dp, or 48dp in landscape. */
    public static int getCurrentActionBarHeight() {
        return AndroidUtilities.dp(AndroidUtilities.isLandscape() ? 48 : 56);
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        menuOnItemClick = listener;
    }

    /** The menu at the bar's trailing end, made on first use. */
    public ActionBarMenu createMenu() {
        if (menu == null) {
            // Made once and reused. onMeasure and onLayout ignore these layout params and pin the
            // menu to the trailing end at the band's height.
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(56), Gravity.RIGHT | Gravity.TOP));
        }
        return menu;
    }

    /** A tap on a menu item: goes to the listener with the item's id. */
    void onMenuItemClick(int id) {
        if (menuOnItemClick != null) {
            menuOnItemClick.onItemClick(id);
        }
    }

    /** Whether the title may be drawn over the menu area when it is long. */
    public void setAllowOverlayTitle(boolean value) {
        allowOverlayTitle = value;
        // Only stored here. onMeasure reads it to decide how much width the menu takes from the
        // title.
        requestLayout();
    }

    /** Extra height in pixels below the bar, for a strip (tabs) that screens add at its bottom. */
    public void setExtraHeight(int value) {
        extraHeight = value;
        requestLayout();
    }

    public int getExtraHeight() {
        return extraHeight;
    }

    /** This bar has no search field, so it is never shown. */
    public boolean isSearchFieldVisible() {
        return false;
    }

    /** This bar has no search field; there is nothing to close. */
    public void closeSearchField() {
    }

    /** Shows the back button with this drawable. */
    public void setBackButtonDrawable(Drawable drawable) {
        backButton.setImageDrawable(drawable);
        // A null drawable hides the button, which moves the title back to the 18dp start.
        backButton.setVisibility(drawable == null ? GONE : VISIBLE);
        requestLayout();
    }

    /** Shows the back button with this icon, tinted with the items colour. */
    public void setBackButtonImage(int resId) {
        // mutate() gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource.
        Drawable drawable = getResources().getDrawable(resId).mutate();
        // The icon is tinted only if setItemsColor ran earlier. A later setItemsColor tints the
        // current icon too.
        if (itemsColor != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(itemsColor, PorterDuff.Mode.SRC_IN));
        }
        backButton.setImageDrawable(drawable);
        backButton.setVisibility(VISIBLE);
        requestLayout();
    }

    /** The tint of the bar's icons; the action-mode variant is the same bar here. */
    public void setItemsColor(int color, boolean isActionMode) {
        itemsColor = color;
        Drawable drawable = backButton.getDrawable();
        if (drawable != null) {
            // Only the back button's current drawable is tinted. A drawable set later through
            // setBackButtonDrawable keeps its own colours.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            backButton.invalidate();
        }
    }

    /** The pressed-state colour behind the bar's buttons. */
    public void setItemsBackgroundColor(int color, boolean isActionMode) {
        // Each call builds a new selector with an oval shown only while pressed. The selector has
        // no unpressed entry, so the button has no background when not pressed.
        StateListDrawable selector = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.OVAL);
        pressed.setColor(color);
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        backButton.setBackground(selector);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleTextView.setText(subtitle);
        // An empty or null subtitle hides the view, and onLayout then centres the title alone in
        // the band.
        subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        requestLayout();
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setSubtitleColor(int color) {
        subtitleTextView.setTextColor(color);
    }

    public SimpleTextView getTitleTextView() {
        return titleTextView;
    }

    public SimpleTextView getSubtitleTextView() {
        return subtitleTextView;
    }

    /** Whether the bar reaches under the status bar (and so is taller by its height). */
    public void setOccupyStatusBar(boolean value) {
        occupyStatusBar = value;
        requestLayout();
    }

    public boolean getOccupyStatusBar() {
        return occupyStatusBar;
    }

    private int topInset() {
        // When the bar reaches under the status bar, the band and menu are pushed down by its
        // height.
        return occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int barHeight = getCurrentActionBarHeight();
        // The title starts 72dp in after a visible back button (which is 54dp wide), or 18dp in
        // without one.
        int textStart = backButton.getVisibility() == VISIBLE ? AndroidUtilities.dp(72) : AndroidUtilities.dp(18);
        int menuWidth = 0;
        if (menu != null && menu.getVisibility() != GONE) {
            // The menu is measured first so that its width can be taken out of the title's space.
            menu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
            menuWidth = menu.getMeasuredWidth();
        }
        // For example, at density 2 on a 1080px bar with a back button and a 200px menu: 1080 -
        // 144 - max(36, 200) = 736px for the title. With allowOverlayTitle only 36px is reserved,
        // which gives 900px. The result is clamped at 0.
        int textWidth = Math.max(0, width - textStart - (allowOverlayTitle ? AndroidUtilities.dp(18) : Math.max(AndroidUtilities.dp(18), menuWidth)));
        // Both text views get exactly this width, so they share one column.
        int textSpec = MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY);
        int wrap = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.AT_MOST);
        titleTextView.measure(textSpec, wrap);
        subtitleTextView.measure(textSpec, wrap);
        // The back button is measured even while hidden, because onLayout uses its width either
        // way.
        backButton.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(54), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        // For example, a 112px band, a 48px status bar and a 96px tab strip give 256px.
        int height = barHeight + topInset() + extraHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isOwnChild(child) || child.getVisibility() == GONE) {
                continue;
            }
            // Other children are measured against the whole bar height, so MATCH_PARENT spans the
            // status-bar inset and the extra strip as well.
            measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int inset = topInset();
        int barHeight = getCurrentActionBarHeight();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int backWidth = backButton.getMeasuredWidth();
        int backLeft = rtl ? width - backWidth : 0;
        backButton.layout(backLeft, inset, backLeft + backWidth, inset + barHeight);

        int textStart = backButton.getVisibility() == VISIBLE ? AndroidUtilities.dp(72) : AndroidUtilities.dp(18);
        int textWidth = titleTextView.getMeasuredWidth();
        // For example, on a 1080px right-to-left bar at density 2 with the back button shown and a
        // 736px title: textLeft = 1080 - 144 - 736 = 200.
        int textLeft = rtl ? width - textStart - textWidth : textStart;
        int titleHeight = titleTextView.getMeasuredHeight();
        if (subtitleTextView.getVisibility() == VISIBLE) {
            int subtitleHeight = subtitleTextView.getMeasuredHeight();
            // Title and subtitle are centred as one block in the band. For example, a 112px band
            // with a 44px title and a 32px subtitle gives blockTop = inset + 18.
            int blockTop = inset + (barHeight - titleHeight - subtitleHeight) / 2;
            titleTextView.layout(textLeft, blockTop, textLeft + textWidth, blockTop + titleHeight);
            subtitleTextView.layout(textLeft, blockTop + titleHeight, textLeft + textWidth, blockTop + titleHeight + subtitleHeight);
        } else {
            int titleTop = inset + (barHeight - titleHeight) / 2;
            titleTextView.layout(textLeft, titleTop, textLeft + textWidth, titleTop + titleHeight);
        }
        if (menu != null && menu.getVisibility() != GONE) {
            int menuWidth = menu.getMeasuredWidth();
            // In right-to-left the menu sits at the left edge.
            int menuLeft = rtl ? 0 : width - menuWidth;
            menu.layout(menuLeft, inset, menuLeft + menuWidth, inset + barHeight);
        }
        // Views screens added themselves (tab strips, search bars) sit by their gravity.
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isOwnChild(child) || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Only BOTTOM and CENTER_VERTICAL get special handling. Any other vertical gravity,
            // including none, places the child at its top margin from the very top, without the
            // status-bar inset.
            int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int childTop;
            if (vertical == Gravity.BOTTOM) {
                childTop = height - h - lp.bottomMargin;
            } else if (vertical == Gravity.CENTER_VERTICAL) {
                // Centring uses the full height, including the status-bar inset and the extra
                // height.
                childTop = (height - h) / 2 + lp.topMargin - lp.bottomMargin;
            } else {
                childTop = lp.topMargin;
            }
            // The mask reduces END to RIGHT and START to LEFT, so these children are not mirrored
            // in right-to-left layouts.
            int horizontal = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int childLeft;
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                // For example, the centre image (120x32dp, CENTER) on a 1080px bar at density 2
                // gets childLeft = (1080 - 240) / 2 = 420.
                childLeft = (width - w) / 2 + lp.leftMargin - lp.rightMargin;
            } else if (horizontal == Gravity.RIGHT) {
                childLeft = width - w - lp.rightMargin;
            } else {
                childLeft = lp.leftMargin;
            }
            child.layout(childLeft, childTop, childLeft + w, childTop + h);
        }
    }

    private boolean isOwnChild(View child) {
        // These four views are placed by the fixed bar rules above. Every other child is placed by
        // its gravity.
        return child == backButton || child == titleTextView || child == subtitleTextView || child == menu;
    }

    private boolean castShadows = true;
    private ImageView centerImageView;

    /** Whether the bar draws a shadow under itself; screens with their own header turn it off. */
    public void setCastShadows(boolean value) {
        castShadows = value;
        // An elevation of 2dp lets the system draw a shadow under the bar, and 0 removes it.
        setElevation(value ? AndroidUtilities.dp(2) : 0);
    }

    public boolean getCastShadows() {
        return castShadows;
    }

    private boolean addToContainer = true;

    /** False when the screen places the bar in its own layout instead of the host's container. */
    public void setAddToContainer(boolean value) {
        // Only stored here, for whichever code attaches the bar to read through getAddToContainer.
        addToContainer = value;
    }

    public boolean getAddToContainer() {
        return addToContainer;
    }

    /** Adds (once) an image centred in the bar, hidden until the screen shows it, e.g. a logo. */
    public ImageView createCenterImageView() {
        if (centerImageView == null) {
            centerImageView = new ImageView(getContext());
            centerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            centerImageView.setVisibility(GONE);
            // Hidden until the screen makes it visible. onLayout then centres it across the whole
            // width and the whole bar height.
            addView(centerImageView, new LayoutParams(AndroidUtilities.dp(120), AndroidUtilities.dp(32), Gravity.CENTER));
        }
        return centerImageView;
    }

    public ImageView getCenterImageView() {
        return centerImageView;
    }
}
