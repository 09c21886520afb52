/*
 * Shows media items as fixed-ratio grid cells, each with a thumbnail loaded from a file path and a
 * duration label for videos. The cell size comes from cellWidth and aspectRatio when each holder
 * is created, not on bind.
 */
package app.melvavio.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;
import presenter.PresenterItem;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.MelvavioGalleryObject;

public class MelvavioGalleryAdapter extends PresenterItem<MelvavioGalleryObject,MelvavioGalleryAdapter.GalleryViewHolder> {

    public int cellWidth=-1;
    public float aspectRatio=0.56f;

    public MelvavioGalleryAdapter(Context context) {
        super(context);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.melvavio_gallery_cell, parent, false);

        final GalleryViewHolder holder = new GalleryViewHolder(view);

        // Sizing happens only here, so a change to cellWidth later affects only newly created
        // holders. For example, cellWidth 360 and ratio 0.56 give a height of (int)(360 / 0.56) =
        // 642.
        if (cellWidth > 0 && aspectRatio > 0) {
            holder.itemView.getLayoutParams().width=cellWidth;
            holder.itemView.getLayoutParams().height=(int) (cellWidth / aspectRatio);
        }

        view.setTag(holder);

        return holder;
    }

    @Override
    public void bind(GalleryViewHolder holder, MelvavioGalleryObject item) {
        super.bind(holder, item);

        if (item.isVideo) {
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationText.setText(item.getDurationString());
        } else {
            // INVISIBLE keeps the label's space in the layout. Clearing the text stops a reused
            // cell from showing an old duration.
            holder.durationText.setVisibility(View.INVISIBLE);
            holder.durationText.setText("");
        }

        GlideImageHelper.loadFileWithPlaceholder(context, holder.thumbnail, item.path, R.color.grey_900);
    }


    public static class GalleryViewHolder extends BaseViewHolder<MelvavioGalleryObject> {
        TextView durationText;
        ImageView thumbnail;

        public GalleryViewHolder(View v) {
            super(v);
            durationText = v.findViewById(R.id.textView);
            thumbnail = v.findViewById(R.id.imageView);
        }
    }
}
