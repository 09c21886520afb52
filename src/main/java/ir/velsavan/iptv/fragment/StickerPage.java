/*
 * Builds a three-column grid of sticker previews from a list of StoryEntityItem and passes each
 * tap to the callback given to setSelectCallback. createStickerSet makes the standard list,
 * setMediaDate moves the date sticker to the media's date, and onPickerHidden scrolls the grid
 * back to the top. The items are shared by reference between the list, the preview views and the
 * click listeners.
 */
package ir.velsavan.iptv.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import app.melvavio.cells.StoryEntityAdapter;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.StoryEntityView;
import ir.velsavan.iptv.model.MelvavioClockObject;
import ir.velsavan.iptv.model.MelvavioDateObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.story.ClockSticker;
import ir.velsavan.iptv.story.DateSticker;

/**
 * The sticker page of the story editor's picker: a grid of the sticker set's previews (the
 * hashtag, mention, poll, emoji-slider, question and quiz editors, the clock, the date and
 * emoji). A tap hands the picked entry to the select callback.
 */
public class StickerPage extends StoryPageFragment {

    private static final int COLUMNS = 3;

    private final ArrayList<StoryEntityItem> stickerSet;
    private StoryEntityAdapter.StoryClickCallback selectCallback;
    private ScrollView scrollView;

    public StickerPage(ArrayList<StoryEntityItem> stickerSet) {
        // A null set gives an empty grid; a list that is given is kept by reference, not copied.
        this.stickerSet = stickerSet != null ? stickerSet : new ArrayList<>();
    }

    /** The picker's standard set: the editor previews, the clock, the date and the given emoji. */
    public static ArrayList<StoryEntityItem> createStickerSet(CharSequence[] emojis) {
        ArrayList<StoryEntityItem> set = new ArrayList<>();
        StoryEntityItem.StoryEntityTypeEnum[] previews = {
                StoryEntityItem.StoryEntityTypeEnum.hashtagPreview, StoryEntityItem.StoryEntityTypeEnum.mentionPreview,
                StoryEntityItem.StoryEntityTypeEnum.pollPreview, StoryEntityItem.StoryEntityTypeEnum.emojiSliderPreview,
                StoryEntityItem.StoryEntityTypeEnum.questionPreview, StoryEntityItem.StoryEntityTypeEnum.quizPreview};
        for (StoryEntityItem.StoryEntityTypeEnum type : previews) {
            set.add(new StoryEntityItem(type));
        }
        // The clock and date previews start at the current time; the date keeps it until
        // setMediaDate gives a positive date.
        StoryEntityItem clock = new StoryEntityItem(StoryEntityItem.StoryEntityTypeEnum.clockPreview);
        clock.clockObject = new MelvavioClockObject(ClockSticker.ClockMode.CIRCULAR, System.currentTimeMillis(), 96);
        set.add(clock);
        StoryEntityItem date = new StoryEntityItem(StoryEntityItem.StoryEntityTypeEnum.datePreview);
        date.dateObject = new MelvavioDateObject(DateSticker.DateTheme.WHITE, System.currentTimeMillis(), 96);
        set.add(date);
        // Null emojis give only the eight fixed previews; each emoji is trimmed of surrounding
        // whitespace.
        if (emojis != null) {
            for (CharSequence emoji : emojis) {
                StoryEntityItem item = new StoryEntityItem(StoryEntityItem.StoryEntityTypeEnum.emoji);
                item.emoji = emoji.toString().trim();
                set.add(item);
            }
        }
        return set;
    }

    public void setSelectCallback(StoryEntityAdapter.StoryClickCallback callback) {
        selectCallback = callback;
    }

    @Override
    public void setMediaDate(long date) {
        super.setMediaDate(date);
        for (StoryEntityItem item : stickerSet) {
            // Only items with a date object change, and a date of zero or less keeps the time set
            // at creation.
            if (item.dateObject != null && date > 0) {
                item.dateObject.date = date;
            }
        }
    }

    @Override
    public View createView(Context context) {
        this.context = context;
        scrollView = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(column);
        LinearLayout row = null;
        for (int i = 0; i < stickerSet.size(); i++) {
            // Every third item starts a new row, so eight items give rows of three, three and two;
            // item 0 always starts a row, so row is never null below.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                column.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 110));
            }
            final StoryEntityItem item = stickerSet.get(i);
            StoryEntityView preview = new StoryEntityView(context);
            preview.setOrEditEntityItem(item);
            preview.setTag(item);
            preview.setOnClickListener(v -> {
                // The callback is read at tap time, so it can be set after the grid is built;
                // until then taps do nothing.
                if (selectCallback != null) {
                    selectCallback.onEntityClick(item);
                }
            });
            // Zero width with weight 1 shares the row evenly among its cells, so in a last row of
            // two each cell takes half the width, not a third.
            row.addView(preview, new LinearLayout.LayoutParams(0, AndroidUtilities.dp(100), 1f));
        }
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        fragmentView = scrollView;
        return fragmentView;
    }

    @Override
    public void onPickerHidden() {
        // scrollView is null until createView has run.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }
}
