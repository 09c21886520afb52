/*
 * Builds a horizontally scrolling row of emoji cells from a caller-supplied array. EmojiAdapter
 * creates one square EmojiCell per entry and binds the entry at each position. A click reports the
 * clicked cell's stored emoji to EmojiSelectionListener, which is registered only when one is
 * given. The array is kept by reference, so binding reads whatever it holds at that moment.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;

public class EmojiPicker {

    private Activity activity;
    public View view;
    public FrameLayout rootLayout;
    public int itemSize;
    public EmojiSelectionListener listener;
    CharSequence[] emojis;
    RecyclerView2 recyclerView;

    public View createView(Activity activity, CharSequence[] emojis, int total, int width, EmojiSelectionListener listener) {
        this.activity = activity;
        view = rootLayout = new FrameLayout(activity);
        this.listener = listener;
        // Must be non-null, since getItemCount reads its length.
        this.emojis = emojis;
        // Width 720 and total 8 give (719 / 8) - 1 = 88; total must be positive.
        itemSize = ((width - 1) / total) - 1;
        recyclerView = new RecyclerView2(activity);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(activity, 0, Build.VERSION.SDK_INT < 17));
        recyclerView.setHorizontalScrollBarEnabled(false);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        // Only a 3 dp end gap, with clipToPadding false so items still draw into it.
        recyclerView.setPadding(0, 0, AndroidUtilities.dp(3), 0);
        recyclerView.setClipToPadding(false);
        rootLayout.addView(recyclerView, layoutParams2);
        recyclerView.setAdapter(new EmojiAdapter());

        if (listener != null) {
            recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The emoji is read from the cell itself, not from the array by position.
                    EmojiPicker.this.listener.onEmojiSelected(((EmojiCell) view).getEmojiChar());
                }
            });
        }

        return view;
    }

    public class EmojiAdapter extends RecyclerView2.SelectableAdapter {

        @Override
        public BaseRecyclerView.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is an itemSize square.
            FrameLayout layout = new EmojiCell(activity);
            layout.setLayoutParams(new BaseRecyclerView.ItemLayoutParams(itemSize, itemSize));
            return new RecyclerView2.SimpleHolder(layout);
        }

        @Override
        public boolean onFailedToRecycleView(BaseRecyclerView.ItemHolder holder) {
            return true;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ItemHolder holder, int position) {
            ((EmojiCell) holder.itemView).setEmoji(emojis[position]);
        }

        @Override
        public int getItemCount() {
            return emojis.length;
        }
    }

    public interface EmojiSelectionListener {

        public void onEmojiSelected(CharSequence emoji);
    }
}
