/*
 * Serves as the fragment's root frame and keeps the outer list sized, padded and scrolled on every
 * measure pass. Each pass copies the action-bar offset into the list and refresh-layout margins.
 * When the container size changes, it re-estimates the content height by measuring a fresh holder
 * for each row. After the first layout it sets a bottom padding, restores the first visible row,
 * and re-lays out the list in the same pass. It shares itemWidth, itemHeight and totalHeight with
 * the fragment, which zeroes itemWidth to force a new estimate.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.messenger.AndroidUtilities;

class ListContainer extends MelvavioPostGridFragment.NestedScrollContainer {
    final MelvavioPostGridFragment fragment;
    /**
     * Stays true until the first onLayout completes, so the padding and scroll-restore step only
     * runs once the list has been laid out.
     */
    private boolean firstLayout = true;
    private boolean isMeasuring;

    ListContainer(MelvavioPostGridFragment melvavioPostGridFragment, Context context) {
        melvavioPostGridFragment.super(context);
        this.fragment = melvavioPostGridFragment;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        firstLayout = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Non-embedded without the status bar gives dp(48) + 0; embedded with the status bar gives
        // 0 + statusBarHeight.
        int topPadding = (fragment.embedded ? 0 : AndroidUtilities.dp(48)) + (fragment.actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
        if (fragment.listView != null) {
            // The margin is changed in place without setLayoutParams, so the super.onMeasure just
            // below already uses it and no extra layout request is made.
            FrameLayout.LayoutParams layoutParams = (LayoutParams) fragment.listView.getLayoutParams();
            if (layoutParams.topMargin != topPadding) {
                layoutParams.topMargin = topPadding;
            }
        }
        if (fragment.refreshLayout != null) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) fragment.refreshLayout.getLayoutParams();
            if (layoutParams.topMargin != topPadding) {
                layoutParams.topMargin = topPadding;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        boolean needLayout = false;

        // Re-measure the total content height only when the container size changed
        if (fragment.itemWidth != getMeasuredWidth() || fragment.itemHeight != getMeasuredHeight()) {
            // A width change after an earlier estimate skips the scroll restore for this pass; a
            // zero width means no earlier estimate.
            if (fragment.itemWidth != 0 && fragment.itemWidth != getMeasuredWidth()) {
                needLayout = true;
            }
            fragment.totalHeight = 0;
            int realItemCount = fragment.adapter.getItemCount();
            fragment.itemWidth = getMeasuredWidth();
            fragment.itemHeight = getMeasuredHeight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(fragment.listView.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

            for (int i = 0; i < realItemCount; ++i) {
                int type = fragment.adapter.getItemViewType(i);
                // Header, loading and retry rows are laid out at match-parent height, so each
                // counts as one full list height. Skipping them also keeps createViewHolder from
                // detaching the shared header view.
                if (type == 13 || type == 2 || type == 5) {
                    fragment.totalHeight += fragment.listView.getMeasuredHeight();
                    continue;
                }
                // A throwaway holder is created, bound and measured at the exact container width
                // with unbounded height.
                RecyclerView.ViewHolder holder = fragment.adapter.createViewHolder(null, type);
                fragment.adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(widthSpec, heightSpec);
                fragment.totalHeight += holder.itemView.getMeasuredHeight();
            }
        }
        if (!firstLayout) {
            isMeasuring = true;
            int height;
            int newPadding = 0;
            if (fragment.isLandscape) {
                height = AndroidUtilities.dp(88);
            } else {
                height = fragment.listView.getMeasuredWidth();
                if (fragment.totalHeight != 0) {
                    // With a 2000px container, 1500px of content, dp(88) = 264px and topPadding 0,
                    // the bottom padding is 2000 - 1764 = 236px. Content taller than the space
                    // gives 0.
                    newPadding = Math.max(0, getMeasuredHeight() - (fragment.totalHeight + AndroidUtilities.dp(88) + topPadding));
                }
            }

            int oldPaddingTop = fragment.listView.getPaddingTop();
            int paddingTopChanged = oldPaddingTop;
            int newOffset;
            View topView = fragment.listView.getChildAt(0);
            int top = 0;
            if (topView != null) {
                RecyclerView.ViewHolder holder = fragment.listView.findContainingViewHolder(topView);
                newOffset = holder.getAdapterPosition();
                // An adapter position of -1 means the row changed since the last layout, so its
                // layout position is used instead.
                if (newOffset == -1) {
                    newOffset = holder.getLayoutPosition();
                }
                top = topView.getTop();
            } else {
                newOffset = -1;
            }
            boolean relayout = false;
            // Re-applies the first visible row's current offset so the re-measure leaves the
            // content where it was.
            if (!needLayout && newOffset != -1) {
                fragment.layoutManager.scrollToPositionWithOffset(newOffset, top);
                relayout = true;
            }

            // Any difference between the top padding and the computed height, or a new bottom
            // padding, sets the padding to the bottom value alone.
            if (paddingTopChanged != height || fragment.listView.getPaddingBottom() != newPadding) {
                fragment.listView.setPadding(0, 0, 0, newPadding);
                relayout = true;
            }

            if (relayout) {
                // The list is measured and placed here directly, shifted down by topPadding,
                // because layout requests are swallowed during this step.
                measureChildWithMargins(fragment.listView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                fragment.listView.layout(0, topPadding, fragment.listView.getMeasuredWidth(), fragment.listView.getMeasuredHeight() + topPadding);
            }
            isMeasuring = false;
        }
    }

    @Override
    public void requestLayout() {
        // Drops the layout requests that the list's own padding and scroll changes raise while
        // onMeasure is running.
        if (isMeasuring) {
            return;
        }
        super.requestLayout();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }


}
