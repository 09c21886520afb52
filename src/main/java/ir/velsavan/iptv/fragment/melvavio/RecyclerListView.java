package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.rghapp.components.BaseRecyclerView;

/**
 * A list that reports taps and long presses on its rows by position, asking its adapter which
 * rows may be selected, and that can colour and shift its overscroll glow.
 */
public class RecyclerListView extends BaseRecyclerView {

    /** A tap on a selectable row. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** A long press on a selectable row; true if it was handled. */
    public interface OnItemLongClickListener {
        boolean onItemClick(View view, int position);
    }

    /** An adapter that says which rows can be tapped. */
    public abstract static class SelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public abstract boolean isEnabled(RecyclerView.ViewHolder holder);
    }

    /** The plain holder for a row view. */
    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private int glowColor;
    private int topGlowOffset;
    private int bottomGlowOffset;
    private final GestureDetector gestureDetector;

    public RecyclerListView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = selectableChildAt(e);
                if (child != null && onItemClickListener != null) {
                    child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    onItemClickListener.onItemClick(child, getChildAdapterPosition(child));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = selectableChildAt(e);
                if (child != null && onItemLongClickListener != null
                        && onItemLongClickListener.onItemClick(child, getChildAdapterPosition(child))) {
                    child.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            }
        });
        addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private long lastTime = -1;
            private int lastAction = -1;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // RecyclerView may offer the same event twice (from its intercept and from its
                // own touch handling); the detector must see each event once.
                if (e.getEventTime() == lastTime && e.getActionMasked() == lastAction) {
                    return false;
                }
                lastTime = e.getEventTime();
                lastAction = e.getActionMasked();
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    gestureDetector.onTouchEvent(e);
                }
                return false;
            }
        });
        setEdgeEffectFactory(new EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                return new ShiftedEdgeEffect(view.getContext(), direction);
            }
        });
    }

    /** The row under the touch if the adapter lets it be selected there, else null. */
    private View selectableChildAt(MotionEvent e) {
        View child = findChildViewUnder(e.getX(), e.getY());
        if (child == null || !allowSelectChildAtPosition(e.getX(), e.getY())) {
            return null;
        }
        RecyclerView.ViewHolder holder = getChildViewHolder(child);
        if (holder == null || holder.getAdapterPosition() == NO_POSITION) {
            return null;
        }
        Adapter<?> adapter = getAdapter();
        if (adapter instanceof SelectionAdapter && !((SelectionAdapter) adapter).isEnabled(holder)) {
            return null;
        }
        return child;
    }

    /** Lists whose rows can sit under another view narrow where a touch selects. */
    protected boolean allowSelectChildAtPosition(float x, float y) {
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** The colour of the overscroll glow; 0 keeps the platform colour. */
    public void setGlowColor(int color) {
        glowColor = color;
        invalidate();
    }

    /** Moves the top glow down, for lists whose visible part starts below their top. */
    public void setTopGlowOffset(int offset) {
        topGlowOffset = offset;
        invalidate();
    }

    public void setBottomGlowOffset(int offset) {
        bottomGlowOffset = offset;
        invalidate();
    }

    /** Redraws every row, for rows that animate without changing. */
    public void invalidateViews() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    /** The glow of one edge, coloured with glowColor and shifted by the glow offsets. */
    private class ShiftedEdgeEffect extends EdgeEffect {
        private final int direction;

        ShiftedEdgeEffect(Context context, int direction) {
            super(context);
            this.direction = direction;
        }

        @Override
        public boolean draw(Canvas canvas) {
            if (glowColor != 0) {
                setColor(glowColor);
            }
            // The bottom glow is drawn on a canvas turned half a circle, so a positive shift moves
            // it up.
            int shift = direction == EdgeEffectFactory.DIRECTION_TOP ? topGlowOffset
                    : direction == EdgeEffectFactory.DIRECTION_BOTTOM ? bottomGlowOffset : 0;
            if (shift == 0) {
                return super.draw(canvas);
            }
            int count = canvas.save();
            canvas.translate(0, shift);
            boolean more = super.draw(canvas);
            canvas.restoreToCount(count);
            return more;
        }
    }
}
