/*
 * Shows profile rows with a username and a circular avatar, and forwards taps on each row's
 * container to an optional external listener. The holder goes onto the root and container tags, so
 * that listener can get the tapped row from the view it receives.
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

import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.InstaProfileObject;

public class ProfileSettingsAdapter extends PresenterItem<InstaProfileObject,ProfileSettingsAdapter.ProfileSettingsViewHolder> {


    /**
     * Read at click time, so it may be set or changed after the rows exist. While it is null, taps
     * do nothing.
     */
    public View.OnClickListener itemClickListener;

    public ProfileSettingsAdapter(Context context) {
        super(context);
    }

    @Override
    public ProfileSettingsViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.melvavio_my_profile_row_in_setting, parent, false);

        final ProfileSettingsViewHolder holder = new ProfileSettingsViewHolder(view);
        view.setTag(holder);

        // The view passed to itemClickListener is this container, so its tag gives the receiver
        // the holder and its item.
        holder.container.setTag(holder);
        holder.container.setOnClickListener(internalClickListener);

        return holder;
    }

    @Override
    public void bind(ProfileSettingsViewHolder holder, InstaProfileObject item) {
        super.bind(holder, item);

        holder.nameText.setText(item.getUsername());
        GlideImageHelper.loadCircleImageWithPlaceholder(context, (holder.avatar), item.full_thumbnail_url, R.drawable.placeholder_avatar_man);

    }

    View.OnClickListener internalClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onClick(view);
            }
        }
    };


    public static class ProfileSettingsViewHolder extends BaseViewHolder<InstaProfileObject> {

        View container;
        TextView nameText;
        ImageView avatar;

        public ProfileSettingsViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.textView);
            avatar = v.findViewById(R.id.imageViewUser);
            container = v.findViewById(R.id.container);


            // The theme colour is applied once, when the holder is built. Bound rows do not pick
            // up a later theme change unless new holders are created.
            nameText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));

        }

    }
}
