/*
 * Stacks three parts in a frame: a horizontally scrolling row that receives segment cells from
 * outside through thumbnailLayout, a round white send button at the right edge, and a delete icon
 * at the top centre that starts hidden. setOptionMode swaps send and delete, and optionMode
 * records which one is showing. The nested cell class holds a segment's draft, index, time range
 * and editor flags. It draws a numbered label, with a white outline while selected.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.StoryObject;

/**
 * The bottom bar of the story editor: the row of video segment cells, the send button, and in
 * option mode (a selected segment tapped again) the delete button for that segment.
 */
public class MelvavioEntityController extends FrameLayout {

    public final FrameLayout sendButton;
    public final LinearLayout thumbnailLayout;
    public final View deleteButton;
    public boolean optionMode;

    public MelvavioEntityController(Context context) {
        super(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        thumbnailLayout = new LinearLayout(context);
        thumbnailLayout.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(thumbnailLayout);
        // The 72dp end margin keeps the scrolling row clear of the send button: 56dp wide plus its
        // 8dp margins on each side. Without it, cells would slide under the button.
        addView(scroll, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 72, 0));

        sendButton = new FrameLayout(context);
        // The fixed id lets the button be looked up by id elsewhere in the view tree.
        sendButton.setId(R.id.story_send_button);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        sendButton.setBackground(circle);
        TextView arrow = new TextView(context);
        arrow.setText("\u2192");
        arrow.setTextColor(Color.BLACK);
        arrow.setGravity(Gravity.CENTER);
        sendButton.addView(arrow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        addView(sendButton, LayoutHelper.createFrame(56, 56, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 8, 8, 8));

        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_delete);
        delete.setVisibility(GONE);
        deleteButton = delete;
        // Hidden until option mode, and placed at the top centre rather than over the send
        // button's spot.
        addView(deleteButton, LayoutHelper.createFrame(48, 48, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    /** Option mode shows the delete button (and hides send). */
    public void setOptionMode(boolean optionMode) {
        // The two buttons are always shown one at a time. The public field keeps the current mode
        // for callers to read.
        this.optionMode = optionMode;
        deleteButton.setVisibility(optionMode ? VISIBLE : GONE);
        sendButton.setVisibility(optionMode ? GONE : VISIBLE);
    }

    /**
     * One video segment cell: its range of the clip and the story draft made from it (edits are
     * saved into the draft when another segment is chosen and restored when it is chosen again).
     */
    public static class MelvavioUploadResult extends FrameLayout {

        /**
         * The story draft this segment owns; each bind replaces it.
         */
        public StoryObject story;
        /**
         * Zero-based; the label shows it plus one.
         */
        public int index;
        public long startTime;
        public long endTime;
        /** When the draft was last applied to the editor (ms). */
        public long timestamp;
        /** The segment shown in the editor now. */
        public boolean current;
        /** The editor changed this segment since its draft was saved. */
        public boolean needsRender;
        public boolean sceneInitiated;
        public boolean entityApplied;
        public boolean consumed;
        /** Save the container entity's place with the draft. */
        public boolean includeAttr = true;
        /** Save the renderer's scene and filter with the draft. */
        public boolean includeGlState = true;
        private final TextView label;
        private final GradientDrawable frame = new GradientDrawable();

        public MelvavioUploadResult(Context context) {
            super(context);
            frame.setCornerRadius(AndroidUtilities.dp(4));
            frame.setColor(0x66000000);
            setBackground(frame);
            label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            // A fixed 48 by 64dp label box sits at the frame's top start.
            addView(label, LayoutHelper.createFrame(48, 64));
            // Called here so the stroke is set up and current starts false through the override
            // below.
            setSelected(false);
        }

        /** Takes the segment's draft, its index and its range in the clip (ms). */
        public void bind(StoryObject story, int index, long startMs, long endMs) {
            this.story = story;
            this.index = index;
            this.startTime = startMs;
            this.endTime = endMs;
            // Each bind stamps the current wall-clock time in ms.
            this.timestamp = System.currentTimeMillis();
            // The label is the one-based number over whole seconds. For example, index 2 with 1500
            // to 7900 ms shows 3 and 6s, because integer division drops the 0.4 s. Locale.US keeps
            // the digits Western.
            label.setText(String.format(Locale.US, "%d\n%ds", index + 1, (endMs - startMs) / 1000));
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            current = selected;
            // current follows the selected state, so the flag always matches the outline. An
            // unselected cell gets a transparent stroke rather than none.
            frame.setStroke(AndroidUtilities.dp(2), selected ? Color.WHITE : Color.TRANSPARENT);
        }

        @Override
        public String toString() {
            // Debug text with the zero-based index and the range in ms, for example "segment 0
            // [0..5000]".
            return "segment " + index + " [" + startTime + ".." + endTime + "]";
        }
    }
}
