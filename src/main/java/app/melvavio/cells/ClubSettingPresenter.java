/*
 * Binds a club settings row: an icon loaded by URL, two texts with per-item colors, and a more
 * arrow shown only when the item has child entries. The holder stores its four views at inflation.
 * Each bind sets the arrow's visibility and the first text's padding in both branches, so a
 * recycled row does not keep an earlier item's state.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.ClubSetttingItem;
import presenter.PresenterItem;

public class ClubSettingPresenter extends PresenterItem<ClubSetttingItem, ClubSettingPresenter.ClubSettingHolder> {
    public ClubSettingPresenter(Context context) {
        super(context);

    }


    @Override
    public void onBindViewHolder(final ClubSettingHolder holder, final ClubSetttingItem item) {
        super.onBindViewHolder(holder, item);
        GlideImageHelper.loadImage(context, holder.iconView, item.icon_url);
        // Null and empty child lists both hide the arrow. INVISIBLE keeps the arrow's space in the
        // layout, unlike GONE, so the texts stay in place.
        if (item.items != null && item.items.size() > 0) {
            holder.moreIconView.setVisibility(View.VISIBLE);
        } else {
            holder.moreIconView.setVisibility(View.INVISIBLE);
        }
        holder.textView1.setText(item.text1);
        holder.textView2.setText(item.text2);
        // color1 and color2 are dereferenced without a check, so a null color object throws a
        // NullPointerException here.
        holder.textView1.setTextColor(item.color1.getColor());
        holder.textView2.setTextColor(item.color2.getColor());
        // A non-empty second text shifts the first text by a left padding of dp(88). A null or
        // empty second text resets the padding to zero, so a reused row does not keep the offset.
        if(item.text2 != null && item.text2.length()!=0){
            holder.textView1.setPadding(AndroidUtilities.dp(88),0,0,0);
        }else {
            holder.textView1.setPadding(0,0,0,0);
        }
    }

    @Override
    public ClubSettingHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_setting_club, parent, false);
        ClubSettingHolder vh = new ClubSettingHolder(view);
        // The holder is also stored as the view's tag, so code that has only the row view can get
        // back to it.
        view.setTag(vh);
        return vh;
    }

    public static class ClubSettingHolder extends BaseViewHolder<ClubSetttingItem> {
        ImageView iconView;
        ImageView moreIconView;
        TextView textView1;
        TextView textView2;

        public ClubSettingHolder(final View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            textView1 = (TextView) itemView.findViewById(R.id.textView);
            textView2 = (TextView) itemView.findViewById(R.id.textView2);
            moreIconView =(ImageView) itemView.findViewById(R.id.imageViewMore);
        }

    }

}
