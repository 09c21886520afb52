/*
 * Binds NewsObject items to news_row cells. Text shows the title, source name, publish time and
 * visit count; GlideImageHelper loads a rounded thumbnail and source logo; a play icon marks
 * streamed items. Each visibility and optional text is set on both branches, so a recycled cell
 * shows nothing from its previous item.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.NewsObject;
import presenter.PresenterItem;

public class NewsAdapter extends PresenterItem<NewsObject, NewsAdapter.NewsViewHolder> {

    /**
     * Constructor context, used for inflating and image loading.
     */
    Context context;

    public NewsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bind(NewsViewHolder holder, NewsObject item) {
        super.bind(holder, item);
        holder.titleText.setText(item.title);
        // The first row is hidden only when source title and publish time are both null or empty;
        // either one is enough to show it.
        if ((item.resTitle == null || item.resTitle.equals("")) && (item.publishTime == null || item.publishTime.equals(""))) {
            holder.firstRow.setVisibility(View.GONE);
        } else {
            holder.firstRow.setVisibility(View.VISIBLE);
        }
        holder.resourceText.setText(item.resTitle);
        // Publish time goes through NumberFormatter, and null shows as empty text.
        if (item.publishTime != null) {
            holder.timeText.setText(NumberFormatter.format(item.publishTime));
        } else {
            holder.timeText.setText("");
        }
        // A missing visit count shows as a formatted zero rather than blank.
        if (item.visitNo != null) {
            holder.countText.setText(NumberFormatter.format(item.visitNo));
        } else {
            holder.countText.setText(NumberFormatter.format("0"));
        }

        GlideImageHelper.loadRoundedImageWithPlaceholder(context, holder.thumbnail, item.thumb_Url1, R.drawable.shape_grey_background);
        // Only null hides the logo; any other value, even empty, keeps it visible and starts a
        // load.
        if (item.resource != null) {
            holder.resourceImage.setVisibility(View.VISIBLE);
            GlideImageHelper.loadRoundedImageWithPlaceholder(context, holder.resourceImage, item.resource, R.color.transparent);
        } else {
            // INVISIBLE rather than GONE keeps the logo's space, so the row layout does not shift
            // between items with and without a source.
            holder.resourceImage.setVisibility(View.INVISIBLE);
        }

        // Either stream flag equal to 1 shows the play icon; any other values hide it.
        if (item.isVideoStream == 1 || item.isVocalStream == 1) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public NewsViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.news_row, parent, false);
        NewsViewHolder viewHolder = new NewsViewHolder(view);
        // The holder is tagged on the play icon rather than on the root view, so code holding the
        // icon can reach the holder through getTag.
        viewHolder.playIcon.setTag(viewHolder);
        return viewHolder;
    }

    public class NewsViewHolder extends PresenterItem.BaseViewHolder<NewsObject> {

        public TextView titleText;
        public TextView countText;
        public TextView timeText;
        public TextView resourceText;
        public ImageView thumbnail;
        public ImageView playIcon;
        public ImageView resourceImage;
        public View firstRow;

        public NewsViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imageView);
            titleText = view.findViewById(R.id.textViewTitle);
            countText = view.findViewById(R.id.textViewCount);
            timeText = view.findViewById(R.id.textViewTime);
            resourceText = view.findViewById(R.id.textViewResource);
            resourceImage = view.findViewById(R.id.imageViewResource);
            playIcon = view.findViewById(R.id.imageViewPlay);
            firstRow = view.findViewById(R.id.firstRow);

        }

    }


}
