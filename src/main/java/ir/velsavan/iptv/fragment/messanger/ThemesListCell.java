/*
 * A horizontal strip of theme tiles backed by a RecyclerView over a list from
 * ThemeUtils.getThemes. The adapter reads the themes field, so refresh must replace that field
 * before notifying, or the tiles show the old list. On each bind, a tile's preview colour, its
 * border and its click handlers are set from the theme at that position. The subclass decides what
 * a tap or a long press does.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;

/**
 * The strip of colour themes on the appearance screen: one tile per theme the server offers,
 * the current one marked. A tap on a tile hands the theme to setTheme, which the screen
 * implements (apply it and redraw); a long press asks for the theme's options.
 */
public abstract class ThemesListCell extends FrameLayout {

    private final RecyclerView listView;
    private final LinearLayoutManager layoutManager;
    private final ThemesAdapter adapter = new ThemesAdapter();
    private final Paint dividerPaint = new Paint();
    /**
     * A snapshot of the list that is taken here and replaced only by refresh. getItemCount and
     * onBindViewHolder both read this field.
     */
    private ArrayList<ThemeUtils.ThemeInfo> themes = ThemeUtils.getThemes();
    private boolean drawDivider;

    public ThemesListCell(Context context) {
        super(context);
        setWillNotDraw(false);
        dividerPaint.setColor(ThemeUtils.getColor("divider"));
        listView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setHorizontalScrollBarEnabled(false);
        // An 11dp padding on each side is used together with clipToPadding(false), so tiles scroll
        // through the padding instead of being cut off at its edge.
        listView.setPadding(AndroidUtilities.dp(11), 0, AndroidUtilities.dp(11), 0);
        listView.setClipToPadding(false);
        listView.setAdapter(adapter);
        // The strip is fixed at 148dp tall, which leaves room for the 97dp preview, its 12dp top
        // margin, and the name below it.
        addView(listView, LayoutHelper.createFrame(-1, 148, Gravity.LEFT | Gravity.TOP));
    }

    /** The theme's options (a long press on its tile). */
    protected abstract void showOptionsForTheme(ThemeUtils.ThemeInfo currentTheme);

    /** Asks to make a new theme. */
    protected abstract void presentNewTheme();

    /** The user picked this theme. */
    abstract void setTheme(ThemeUtils.ThemeInfo theme);

    public void setDrawDivider(boolean value) {
        drawDivider = value;
        invalidate();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** The position of the first tile shown, to restore the strip after a rebuild. */
    public int getScrollPos() {
        // This gives RecyclerView.NO_POSITION (-1) when no tile is laid out, for example before
        // the first layout or with an empty list.
        return layoutManager.findFirstVisibleItemPosition();
    }

    /** Scrolls so the current theme's tile is in view. */
    public void scrollToCurrentTheme() {
        // indexOf compares with equals, so the current theme must be in the snapshot list.
        // Otherwise the index is -1 and the strip does not move.
        int index = themes.indexOf(ThemeUtils.getCurrentTheme());
        if (index >= 0) {
            // The 11dp offset matches the list's left padding, so the current tile lines up with
            // the first tile's normal position.
            layoutManager.scrollToPositionWithOffset(index, AndroidUtilities.dp(11));
        }
    }

    /** Reads the theme list again and redraws the tiles; type is kept for callers (0: all). */
    public void refresh(int type) {
        themes = ThemeUtils.getThemes();
        // This rebinds every tile, which also moves the current-theme border to the right tile.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // The line sits in the last pixel row, inset 20dp from each side, and uses this cell's
            // own paint rather than the shared divider paint.
            canvas.drawLine(AndroidUtilities.dp(20), getMeasuredHeight() - 1, getMeasuredWidth() - AndroidUtilities.dp(20), getMeasuredHeight() - 1, dividerPaint);
        }
    }

    private static int previewColor(ThemeUtils.ThemeInfo theme) {
        // The theme's own chat background colour is used when it has one. Otherwise one of two
        // fixed colours is chosen, depending on whether the theme is dark.
        if (theme.defaultChatBackground != null && theme.defaultChatBackground.chat_background_color != null) {
            return theme.defaultChatBackground.chat_background_color.getColor();
        }
        return theme.isDark() ? 0xff1c2733 : 0xffe6ebee;
    }

    private class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout tile = new LinearLayout(parent.getContext());
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER_HORIZONTAL);
            View preview = new View(parent.getContext());
            // The preview is 76 by 97dp, 12dp from the top of the tile. onBindViewHolder finds it
            // as child 0.
            tile.addView(preview, LayoutHelper.createLinear(76, 97, Gravity.CENTER_HORIZONTAL, 0, 12, 0, 0));
            TextView name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
            // The name is child 1. onBindViewHolder relies on this order when it casts the child
            // to TextView.
            tile.addView(name, LayoutHelper.createLinear(-1, -2, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));
            // Each tile is 92dp wide and fills the strip's height.
            tile.setLayoutParams(new RecyclerView.LayoutParams(AndroidUtilities.dp(92), ViewGroup.LayoutParams.MATCH_PARENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to
            // wrap the tile.
            return new RecyclerView.ViewHolder(tile) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ThemeUtils.ThemeInfo theme = themes.get(position);
            LinearLayout tile = (LinearLayout) holder.itemView;
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(AndroidUtilities.dp(6));
            shape.setColor(previewColor(theme));
            // A tile counts as current when it is the same object as the current theme, or has the
            // same themeId. This covers a list that was read again after the theme was set.
            boolean current = theme == ThemeUtils.getCurrentTheme() || theme.themeId.equals(ThemeUtils.getCurrentTheme().themeId);
            // The current tile gets a 3dp border in the value colour, and the others get a 1dp
            // border in the divider colour.
            shape.setStroke(AndroidUtilities.dp(current ? 3 : 1), current ? ThemeUtils.getColor("windowBackgroundWhiteValueText") : ThemeUtils.getColor("divider"));
            tile.getChildAt(0).setBackgroundDrawable(shape);
            ((TextView) tile.getChildAt(1)).setText(theme.getName());
            // Tiles are reused for other positions, so the listeners are set on every bind to
            // capture the theme shown now.
            tile.setOnClickListener(v -> setTheme(theme));
            tile.setOnLongClickListener(v -> {
                showOptionsForTheme(theme);
                // Returning true consumes the long press, so the tile's click listener does not
                // also fire.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }
}
