/*
 * Presents bot buttons as large image cards in a presenter-driven list. onCreateViewHolder
 * inflates a cell, and its holder looks up the text, image and background views once.
 * onBindViewHolder then fills those views from a button object on each bind. The itemWidth and
 * itemHeight fields apply to every row this adapter binds and can override the image size.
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

public class BigImageAdapter extends PresenterItem<BotButtonObject.BotButtonSimpleObject, BigImageAdapter.BigImageHolder> {

    /**
     * Both sizes default to -1, which leaves the image at the size its layout gives. They take
     * effect only when both are positive; for example, 300 and 200 set the image to exactly 300 by
     * 200.
     */
    public int itemWidth = -1;
    public int itemHeight = -1;

    public BigImageAdapter(Context context) {
        super(context);
    }

    @Override
    public BigImageHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_bot_big_image, parent, false);
        BigImageHolder holder = new BigImageHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(BigImageHolder holder, BotButtonObject.BotButtonSimpleObject buttonObject) {
        super.onBindViewHolder(holder, buttonObject);

        GlideImageHelper.loadImageWithPlaceholder(context, holder.imageView, buttonObject.image_url, R.drawable.shape_white_background);
        holder.textView.setText(buttonObject.text);

        if (itemWidth > 0 && itemHeight > 0) {
            holder.imageView.getLayoutParams().width = itemWidth;
            holder.imageView.getLayoutParams().height = itemHeight;
        }

        // Both branches set a background, so a recycled holder that was selected loses its blue
        // border when it is bound to an unselected button.
        if (buttonObject.presenterIsSelected) {
            holder.backgroundView.setBackgroundResource(R.drawable.shape_white_with_blue_border);
        } else {
            holder.backgroundView.setBackgroundResource(R.drawable.shape_white_border);
        }
    }

    public static class BigImageHolder extends PresenterItem.BaseViewHolder<BotButtonObject.BotButtonSimpleObject> {

        public TextView textView;
        public ImageView imageView;
        public View backgroundView;

        public BigImageHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
            backgroundView = itemView.findViewById(R.id.backgroundLayout);

        }
    }
}
