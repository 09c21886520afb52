/*
 * Shows channel entries as a circular image above a title. The image loads with a white-circle
 * placeholder. The image size is reapplied on every bind from imageWidth and imageHeight, so
 * changes to those fields show on the next bind.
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
import ir.velsavan.iptv.model.VirtualChannelAbs;

public class VirtualChannelAdapter extends PresenterItem<VirtualChannelAbs, VirtualChannelAdapter.VirtualChannelViewHolder> {

    public int imageWidth = -1;
    public int imageHeight = -1;

    public VirtualChannelAdapter(Context context) {
        super(context);
    }

    @Override
    public VirtualChannelViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.cell_virtual_channel_abs, parent, false);
        VirtualChannelViewHolder holder = new VirtualChannelViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void bind(VirtualChannelViewHolder holder, VirtualChannelAbs item) {
        super.bind(holder, item);

        holder.titleText.setText(item.title);

        GlideImageHelper.loadCircleImageWithPlaceholder(context, holder.image,item.image_url, R.drawable.shape_white_circle);

        // Both values must be positive; otherwise the inflated size stays. For example, 120 by 0
        // changes nothing, and 120 by 120 sets both sides to 120 px. The size is set after the
        // load call, on the same layout params object.
        if (imageWidth > 0 && imageHeight > 0) {
            holder.image.getLayoutParams().width = imageWidth;
            holder.image.getLayoutParams().height = imageHeight;
        }


    }


    public static class VirtualChannelViewHolder extends BaseViewHolder<VirtualChannelAbs> {

        TextView titleText;
        ImageView image;

        public VirtualChannelViewHolder(View v) {
            super(v);

            titleText = (TextView) v.findViewById(R.id.textView1);
            image = (ImageView) v.findViewById(R.id.imageView);
        }

    }
}
