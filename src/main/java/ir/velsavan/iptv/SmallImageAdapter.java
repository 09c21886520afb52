/*
 * Presents bot buttons as small image cells. Each holder caches its text, image and background
 * views, and every bind loads the button's image, sets its text and picks a border by selection
 * state. Unlike BigImageAdapter, it has no size override, so the image keeps its layout size.
 */
package ir.velsavan.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.BotButtonObject;
import presenter.PresenterItem;

public class SmallImageAdapter extends PresenterItem<BotButtonObject.BotButtonSimpleObject, SmallImageAdapter.SmallImageHolder> {

    public SmallImageAdapter(Context context) {
        super(context);
    }

    @Override
    public SmallImageHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_bot_small_image, parent, false);
        return new SmallImageHolder(view);
    }

    @Override
    public void onBindViewHolder(SmallImageHolder holder, BotButtonObject.BotButtonSimpleObject buttonObject) {
        super.onBindViewHolder(holder, buttonObject);
        GlideImageHelper.loadImageWithPlaceholder(context, holder.imageView, buttonObject.image_url, R.drawable.shape_white_background);
        holder.textView.setText(buttonObject.text);
        // Both branches set a background, so a recycled cell never keeps the blue border of a
        // previously selected button.
        if (buttonObject.presenterIsSelected) {
            holder.backgroundView.setBackgroundResource(R.drawable.shape_white_with_blue_border);
        } else {
            holder.backgroundView.setBackgroundResource(R.drawable.shape_white_border);
        }
    }

    public static class SmallImageHolder extends PresenterItem.BaseViewHolder<BotButtonObject.BotButtonSimpleObject> {
        public TextView textView;
        public ImageView imageView;
        public View backgroundView;

        /**
         * The views are found once here and reused on every later bind of this holder.
         */
        public SmallImageHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
            backgroundView = itemView.findViewById(R.id.backgroundLayout);
        }
    }
}
