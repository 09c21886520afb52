/*
 * Shows an InstaPurchaseNotificationObject as a row with an optional post image, clickable text
 * followed by a smaller grey date, and a round user image. Clicks go through two shared listeners,
 * which are attached once per holder in onCreateViewHolder. The text, the container and the root
 * view open the post, and the user image opens a profile. Each listener finds its holder through a
 * view tag and reads the item from it, so a click acts on the item stored on the holder at click
 * time.
 */
package app.melvavio.cells;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.SpanUtils;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.InstaPurchaseNotificationObject;

import org.jallavan.messenger.voip.ui.UserConfig;

import actions.ActionHandler;
import presenter.PresenterItem;

public class InstaEventAdapter extends PresenterItem<InstaPurchaseNotificationObject, InstaEventAdapter.EventHolder> {

    private Context context;

    public InstaEventAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(EventHolder holder, InstaPurchaseNotificationObject item) {
        super.onBindViewHolder(holder, item);
        // An empty post URL hides the image with GONE so it takes no space. Both branches set
        // visibility because holders are reused for other items.
        if (item.getPostImageUrl().equals("")) {
            holder.postImage.setVisibility(View.GONE);
        } else {
            holder.postImage.setVisibility(View.VISIBLE);
            GlideImageHelper.loadImageWithPlaceholder(context, holder.postImage, item.getPostImageUrl(), R.color.transparent);
        }

        // LinkMovementMethod lets clickable spans inside the text respond to touches.
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.textView.setText(holder.item.getText());

        // The date is appended on a new line after the text, in grey_700 and scaled to 0.8 of the
        // text size.
        SpannableString date = SpanUtils.createColorAndScale("\n " + NumberFormatter.format( item.getPersianDate()), context.getResources().getColor(R.color.grey_700), 0.8f);
        holder.textView.append(date);

        holder.userImage.setVisibility(View.VISIBLE);
        GlideImageHelper.loadCircleImageWithPlaceholder(context, holder.userImage, item.getUserImageUrl(), R.drawable.placeholder_avatar_man);
        // The second user image is hidden on every bind, so this cell never shows it.
        holder.userImage2.setVisibility(View.GONE);

    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parentView) {
        View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.insta_new_event_row, parentView, false);
        EventHolder holder = new EventHolder(view);
        holder.textView.setTag(holder);
        holder.textView.setOnClickListener(onPostClickListener);
        holder.container.setTag(holder);
        holder.container.setOnClickListener(onPostClickListener);
        view.setTag(holder);
        view.setOnClickListener(onPostClickListener);

        // A keyed tag is used here so it does not clash with the plain tag, which holds the same
        // holder on the other views.
        holder.userImage.setTag(R.id.viewTag2, holder);
        holder.userImage.setOnClickListener(onProfileClickListener);
        return holder;

    }


    public static class EventHolder extends BaseViewHolder<InstaPurchaseNotificationObject> {

        public TextView textView;
        public ImageView userImage;
        public ImageView userImage2;
        public ImageView postImage;
        public View container;

        public EventHolder(View view) {
            super(view);

            //find views
            textView = (TextView) view.findViewById(R.id.textView);
            userImage = (ImageView) view.findViewById(R.id.imageViewUser);
            userImage2 = (ImageView) view.findViewById(R.id.imageViewUser2);
            postImage = (ImageView) view.findViewById(R.id.imageViewPost);
            container = (View) view.findViewById(R.id.container);

        }
    }

    View.OnClickListener onPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The plain tag set in onCreateViewHolder is the holder. A new ActionHandler is made
            // for each click, and the post is resolved for UserConfig.selectedAccount.
            EventHolder holder = (EventHolder) v.getTag();

            ActionHandler actionHandler = new ActionHandler();
            actionHandler.showPost(holder.item.getPostObject(UserConfig.selectedAccount), false);
        }
    };

    View.OnClickListener onProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventHolder holder = (EventHolder) v.getTag(R.id.viewTag2);
            // Rows without a post_profile_id ignore taps on the user image.
            if (holder.item.post_profile_id != null) {
                ActionHandler actionHandler = new ActionHandler();
                actionHandler.openProfile(new InstaProfileObject(holder.item.post_profile_id));
            }
        }
    };

}
