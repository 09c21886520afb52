// Stand-in for the item animator of the app's vendored RecyclerView fork (package
// androidx.recyclerview.overridedWidget), which no registry serves: androidx's DefaultItemAnimator
// plus the two things the fork exposes, its pending-operation lists and setDelayAnimations.
package androidx.recyclerview.overridedWidget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * androidx's DefaultItemAnimator that also lists the operations waiting for the next
 * runPendingAnimations (subclasses read them before calling super, which starts and clears them).
 */
public class DefaultItemAnimator extends androidx.recyclerview.widget.DefaultItemAnimator {

    protected final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingChanges = new ArrayList<>();
    protected final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();

    private boolean delayAnimations = true;

    /**
     * Whether moves and additions wait for removals to finish. The fork could start them together;
     * androidx's animator always sequences them, so this stand-in only records the wish.
     */
    public void setDelayAnimations(boolean value) {
        delayAnimations = value;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        mPendingRemovals.add(holder);
        return super.animateRemove(holder);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        mPendingAdditions.add(holder);
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        boolean scheduled = super.animateMove(holder, fromX, fromY, toX, toY);
        if (scheduled) {
            mPendingMoves.add(holder);
        }
        return scheduled;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        mPendingChanges.add(oldHolder);
        return super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        clearPending();
    }

    @Override
    public void endAnimations() {
        clearPending();
        super.endAnimations();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder item) {
        for (List<RecyclerView.ViewHolder> list : new List[]{mPendingRemovals, mPendingMoves, mPendingChanges, mPendingAdditions}) {
            list.remove(item);
        }
        super.endAnimation(item);
    }

    private void clearPending() {
        mPendingRemovals.clear();
        mPendingMoves.clear();
        mPendingChanges.clear();
        mPendingAdditions.clear();
    }
}
