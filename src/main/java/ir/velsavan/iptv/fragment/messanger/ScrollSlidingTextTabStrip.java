/*
 * Keeps tabs as equal-weight TextViews in one horizontal LinearLayout and draws a 3dp underline
 * under the selected one. The state is three fields: currentPosition is the selected child index,
 * targetPosition is -1 when idle, and progress sets how far the underline has moved. onDraw places
 * the underline's edges between those two children according to progress. A tap runs a 200ms
 * ValueAnimator that advances progress and ends by committing the target, while outside callers
 * set progress directly. Ids reach views through tabsById, and positions always come from the
 * container's child order, so ids need not be contiguous.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.Interpolators;

/**
 * The row of text tabs under the action bar of the two-page search and voters screens. A tap
 * on a tab tells the delegate which page to bring in (onPageSelected) and then drives the slide
 * with onPageScrolled from 0 to 1 while the underline moves; a page swipe drives the same
 * underline through selectTabWithId / setScrollProgress.
 */
public class ScrollSlidingTextTabStrip extends HorizontalScrollView {

    /** What the screen does when the selected tab changes. */
    public interface Delegate {
        /** A new tab was chosen; forward is true when it lies after the current one. */
        void onPageSelected(int id, boolean forward);

        /** The slide towards the chosen page: 0 at the start, 1 when done. */
        void onPageScrolled(float progress);
    }

    /**
     * Holds the tab views in the order they were added; a child's index here is the position that
     * currentPosition and targetPosition refer to.
     */
    private final LinearLayout tabsContainer;
    protected final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps a tab id to its view. Adding a duplicate id replaces the entry here, but the earlier
     * view stays in the container.
     */
    private final SparseArray<TextView> tabsById = new SparseArray<>();
    private Delegate delegate;
    /**
     * Index of the selected tab. It is 0 before any tab exists, and getCurrentTabId still returns
     * -1 then because idAt checks the range.
     */
    private int currentPosition;
    /**
     * Index the underline is moving towards, or -1 when no move is in progress.
     */
    private int targetPosition = -1;
    /**
     * Fraction 0..1 of the move from currentPosition to targetPosition; it is reset to 0 whenever
     * a move completes.
     */
    private float progress;
    /**
     * The running tap animation, or null; cancelAnimation clears it.
     */
    private ValueAnimator animator;

    public ScrollSlidingTextTabStrip(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the weight-1 tabs stretch across the full width when they fit.
        setFillViewport(true);
        // Needed so that onDraw runs and paints the underline.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteBlueHeader"));
    }

    public void setDelegate(Delegate value) {
        delegate = value;
    }

    /** Adds a tab with this id and title; the first tab added is selected. */
    public void addTextTab(final int id, String text, int textSize, Typeface typeface) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        if (typeface != null) {
            tab.setTypeface(typeface);
        }
        tab.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        // The tag carries the id, so idAt can map a position back to an id without searching
        // tabsById.
        tab.setTag(id);
        tab.setOnClickListener(v -> onTabClick(id));
        // Zero width with weight 1 gives each tab an equal share of the strip's width.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        tabsById.put(id, tab);
        // Recolours every tab, so the new one gets the unselected colour, or the selected colour
        // when it lands at position 0.
        updateColors();
    }

    /** The same as addTextTab. */
    public void addTab(int id, String text, int textSize, Typeface typeface) {
        addTextTab(id, text, textSize, typeface);
    }

    /** Removes every tab. */
    public void removeTabs() {
        // Stops any tap animation first, so its listener cannot commit a position into the emptied
        // strip.
        cancelAnimation();
        tabsContainer.removeAllViews();
        tabsById.clear();
        currentPosition = 0;
        targetPosition = -1;
        progress = 0;
        invalidate();
    }

    /** The same as removeTabs. */
    public void removeAllTabs() {
        removeTabs();
    }

    public boolean hasTab(int id) {
        return tabsById.get(id) != null;
    }

    public int getTabsCount() {
        return tabsContainer.getChildCount();
    }

    /** The id of the selected tab, or -1 when there are no tabs. */
    public int getCurrentTabId() {
        return idAt(currentPosition);
    }

    /** The id of the first tab, or -1 when there are no tabs. */
    public int getFirstTabId() {
        return idAt(0);
    }

    /** The id of the tab after (forward) or before the selected one, or -1 when there is none. */
    public int getNextPageId(boolean forward) {
        return idAt(currentPosition + (forward ? 1 : -1));
    }

    /** The same as getNextPageId. */
    public int findTabId(boolean forward) {
        return getNextPageId(forward);
    }

    /** Whether the underline is still moving after a tap. */
    public boolean isAnimatingIndicator() {
        return animator != null && animator.isRunning();
    }

    /** The same as isAnimatingIndicator. */
    public boolean isAnimating() {
        return isAnimatingIndicator();
    }

    /**
     * Moves the underline towards the tab with this id by progress (0..1), as a page swipe does;
     * at 1 that tab becomes the selected one.
     */
    public void selectTabWithId(int id, float value) {
        // Unknown ids are ignored and no state is touched.
        int position = positionOf(id);
        if (position < 0) {
            return;
        }
        // Reaching 1, or targeting the already selected tab, commits at once. For example, value
        // 0.4 towards position 2 from position 0 leaves currentPosition 0, targetPosition 2 and
        // progress 0.4. Negative values clamp to 0, and values of 1 or more never reach the else
        // branch.
        if (value >= 1f || position == currentPosition) {
            currentPosition = position;
            targetPosition = -1;
            progress = 0;
        } else {
            targetPosition = position;
            progress = Math.max(0f, value);
        }
        updateColors();
        invalidate();
    }

    /** The same as selectTabWithId. */
    public void setScrollProgress(int id, float value) {
        selectTabWithId(id, value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state to each tab so its click listener is off too; onTabClick also checks
        // isEnabled.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    private void onTabClick(final int id) {
        final int position = positionOf(id);
        // Ignores taps on the selected tab, taps during a running tap animation, and taps while
        // disabled, so only one tap move runs at a time.
        if (position < 0 || position == currentPosition || isAnimatingIndicator() || !isEnabled()) {
            return;
        }
        boolean forward = position > currentPosition;
        if (delegate != null) {
            // The delegate hears the selection before the animation starts, so it can prepare the
            // new page before the onPageScrolled calls arrive.
            delegate.onPageSelected(id, forward);
        }
        cancelAnimation();
        targetPosition = position;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(Interpolators.EASE_OUT);
        animator.addUpdateListener(a -> {
            float value = (float) a.getAnimatedValue();
            progress = value;
            // On the final frame the target is committed and the tabs are recoloured; the delegate
            // still receives 1 after this.
            if (value >= 1f) {
                currentPosition = position;
                targetPosition = -1;
                progress = 0;
                updateColors();
            }
            invalidate();
            if (delegate != null) {
                delegate.onPageScrolled(value);
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Listeners are removed before cancelling, so this animator sends no further updates
            // to progress or to the delegate.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private int idAt(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return -1;
        }
        // addTextTab always sets an Integer id as the tag, so this cast holds for every child.
        return (Integer) tabsContainer.getChildAt(position).getTag();
    }

    private int positionOf(int id) {
        View tab = tabsById.get(id);
        // Returns -1 for an unknown id; callers treat any negative position as no tab.
        return tab == null ? -1 : tabsContainer.indexOfChild(tab);
    }

    protected void updateColors() {
        // Colours are read from the theme on each call, so a theme change shows at the next
        // recolour.
        int selected = ThemeUtils.getColor("windowBackgroundWhiteBlueHeader");
        int normal = ThemeUtils.getColor("windowBackgroundWhiteGrayText");
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? selected : normal);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for an index with no child, so nothing is drawn when there are no
        // tabs.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View target = targetPosition >= 0 ? tabsContainer.getChildAt(targetPosition) : null;
        if (target != null) {
            // Each edge moves linearly. For example, a current tab spanning 0..100 and a target
            // spanning 100..200 at progress 0.5 draws the underline from 50 to 150.
            left += (target.getLeft() - left) * progress;
            right += (target.getRight() - right) * progress;
        }
        int height = getHeight();
        // The underline is 3dp high and sits flush with the strip's bottom edge.
        canvas.drawRect(left, height - AndroidUtilities.dp(3), right, height, indicatorPaint);
    }
}
