/*
 * Builds each hashtag row in code as a vertical pair of texts with a fixed height, aligned to the
 * right. bind fills the texts from the item's content and post count.
 */
package app.melvavio.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.InstaHashTagObject;
import presenter.PresenterItem;

/**
 * The row of a hashtag in the photo-network search: "#tag" and how many posts carry it.
 */
public class InstaHashTagBuilder extends PresenterItem<InstaHashTagObject, InstaHashTagBuilder.HashTagHolder> {

    public InstaHashTagBuilder(Context context) {
        super(context);
    }

    @Override
    public HashTagHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // Gravity.RIGHT, unlike END, places the texts on the right whatever the layout direction.
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        // The fixed 64dp height makes every row the same height, whatever the text sizes.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(64)));
        TextView tagText = new TextView(context);
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The colour is read once, here; bind sets only the texts, so a recycled row keeps the
        // colour it was made with.
        tagText.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        row.addView(tagText);
        TextView countText = new TextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countText.setTextColor(0xff757575);
        row.addView(countText);
        return new HashTagHolder(row, tagText, countText);
    }

    @Override
    public void onBindViewHolder(HashTagHolder holder, InstaHashTagObject item) {
        super.onBindViewHolder(holder, item);
        // Null content still shows "#" on its own; content "travel" shows "#travel".
        holder.tagText.setText("#" + (item.content == null ? "" : item.content));
        // The count goes through NumberFormatter, and the fixed label is appended after it.
        holder.countText.setText(NumberFormatter.format(item.post_count) + " پست");
    }

    public static class HashTagHolder extends PresenterItem.BaseViewHolder<InstaHashTagObject> {
        public final TextView tagText;
        public final TextView countText;

        public HashTagHolder(LinearLayout itemView, TextView tagText, TextView countText) {
            super(itemView);
            this.tagText = tagText;
            this.countText = countText;
        }
    }
}
