/*
 * Extends RecyclerView with one replaceable scroll listener whose callbacks receive this
 * BaseRecyclerView rather than a plain RecyclerView. setOnScrollListener wraps the caller's
 * listener in a RecyclerView.OnScrollListener, keeps the wrapper in installedScrollListener, and
 * removes it before installing the next. The nested holder and layout-params classes only forward
 * to RecyclerView's constructors.
 */
package ir.jallavan.rghapp.components;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView that the app's lists build on. Its ViewHolder, LayoutParams and Adapter are
 * RecyclerView's own; it adds a scroll listener whose callbacks name this class, so list code
 * can use this view's methods on the list it is told about.
 */
public class BaseRecyclerView extends RecyclerView {

    /** Scroll callbacks; both do nothing unless overridden. */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(BaseRecyclerView recyclerView, int newState) {
        }

        public void onScrolled(BaseRecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** The plain holder of a row of the small pickers (emoji, colours). */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(@NonNull android.view.View itemView) {
            super(itemView);
        }
    }

    /** The layout params of such a row. */
    public static class ItemLayoutParams extends RecyclerView.LayoutParams {
        public ItemLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * The wrapper now added. It is kept so the next call, or a null call, removes exactly this one
     * and leaves listeners added by other code in place.
     */
    private RecyclerView.OnScrollListener installedScrollListener;

    public BaseRecyclerView(Context context) {
        super(context);
    }

    /** Sets the one scroll listener of this list, replacing the previous one; null removes it. */
    public void setOnScrollListener(final OnScrollListener listener) {
        // Removing first keeps at most one wrapper installed; otherwise each call would add
        // another and callbacks would repeat.
        if (installedScrollListener != null) {
            removeOnScrollListener(installedScrollListener);
            installedScrollListener = null;
        }
        if (listener == null) {
            return;
        }
        installedScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Passes this view, not the recyclerView argument, so the listener receives the
                // BaseRecyclerView type.
                listener.onScrollStateChanged(BaseRecyclerView.this, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                listener.onScrolled(BaseRecyclerView.this, dx, dy);
            }
        };
        addOnScrollListener(installedScrollListener);
    }
}
