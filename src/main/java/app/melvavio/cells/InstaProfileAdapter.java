/*
 * Shows profile objects as cells with a circular avatar, a username and an optional trailing
 * badge. onCreateViewHolder inflates the cell and stores its holder as the root view's tag. bind
 * resizes the cell, fills in the text and image, and picks the badge. The owner sets itemWidth and
 * itemHeight before binding.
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

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.InstaProfileObject;

public class InstaProfileAdapter extends PresenterItem<InstaProfileObject,InstaProfileAdapter.InstaProfileViewHolder> {

    /**
     * Pixel width for each cell. Any value up to 0, including the default -1, keeps the inflated
     * layout's width.
     */
    public int itemWidth=-1;
    public int itemHeight=-1;

    public InstaProfileAdapter(Context context) {
        super(context);

    }

    @Override
    public InstaProfileViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_insta_top_profile, parent, false);

        final InstaProfileViewHolder holder = new InstaProfileViewHolder(view);
        view.setTag(holder);

        return holder;
    }

    @Override
    public void bind(InstaProfileViewHolder holder, InstaProfileObject item) {
        super.bind(holder, item);

        // Both sizes must be positive, but only the width is applied. For example, itemWidth 100
        // and itemHeight 100 make the root and the container 100 px plus 4 dp wide. itemHeight 0
        // leaves the layout as inflated.
        if (itemWidth>0&&itemHeight>0) {
            holder.itemView.getLayoutParams().width=itemWidth+ AndroidUtilities.dp(4f);
            holder.container.getLayoutParams().width=itemWidth+AndroidUtilities.dp(4f);
        }

        holder.usernameText.setText(item.getUsername());
        GlideImageHelper.loadCircleImageWithPlaceholder(context, (holder.avatar), item.full_thumbnail_url, R.drawable.placeholder_avatar_man);

        // sale_permission wins over is_verified when both are set. The else branch clears the icon
        // so a recycled cell does not keep the previous profile's badge. The flags come from
        // holder.item after super.bind has run, not from the item argument.
        if (holder.item.is_verified|| holder.item.sale_permission) {
            holder.usernameText.setCompoundDrawablePadding(AndroidUtilities.dp(2f));
            if (holder.item.sale_permission) {
                holder.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sale_permission_small, 0);
            } else {
                holder.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_insta_verified_small, 0);
            }
        }else {
            holder.usernameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }


    public static class InstaProfileViewHolder extends BaseViewHolder<InstaProfileObject> {

        ImageView avatar;
        public TextView usernameText;
        View container;

        public InstaProfileViewHolder(View v) {
            super(v);
            usernameText = (TextView) v.findViewById(R.id.textView1);
            avatar = (ImageView) v.findViewById(R.id.imageView);
            container = (View) v.findViewById(R.id.linearLayout);
        }

    }
}
