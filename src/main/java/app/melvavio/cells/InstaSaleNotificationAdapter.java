/*
 * Lists sale notifications as rows with a user avatar, an optional post thumbnail, a message with
 * its date appended, and a background colour showing read state. A long press on the root, the
 * container or the text toggles read state, recolours the row at once and reports the change to
 * the messenger API. Tapping the avatar opens the customer's username, and tapping the post image
 * opens that post. Each listener recovers the holder from a view tag, so onCreateViewHolder must
 * attach the tags before the row can be used.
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

import actions.ActionHandler;
import app.melvavio.main.R;
import presenter.PresenterItem;

import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.SpanUtils;
import ir.velsavan.iptv.model.InstaSaleNotificationObject;
import ir.velsavan.iptv.model.InstaSetReadInput;
import ir.velsavan.iptv.model.MessangerOutput;

import org.jallavan.messenger.voip.ui.UserConfig;

import retrofit2.Call;

public class InstaSaleNotificationAdapter extends PresenterItem<InstaSaleNotificationObject, InstaSaleNotificationAdapter.InstaSaleViewHolder> {

    private Context context;
    /**
     * Captured once at construction, so the read-state calls go to that account. postClickListener
     * instead reads UserConfig.selectedAccount at click time.
     */
    private int currentAccount = UserConfig.selectedAccount;
    /**
     * Shared by all rows. It reads the holder from the plain tag, so it works only on views whose
     * tag onCreateViewHolder set to the holder.
     */
    View.OnLongClickListener longClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final InstaSaleViewHolder viewHolder = (InstaSaleViewHolder) view.getTag();
            // The local flag flips before the request, so the row shows its new state without
            // waiting for the server.
            viewHolder.item.is_read=!viewHolder.item.is_read;

            updateReadBackground(viewHolder);
            // All three callbacks are empty. The local toggle stays whether the request succeeds,
            // returns an API error or fails.
            MessangerApi.getInstance(currentAccount).setInstaRead(new InstaSetReadInput(viewHolder.item.id, viewHolder.item.is_read), new MessangerApi.MessangerCallback() {
                @Override
                public void onApiError(MessangerOutput messangerOutput) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }

                @Override
                public void onSuccess(Call call, Object response) {

                }
            });
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    };

    View.OnClickListener usernameClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The image views keep the holder under the key R.id.viewTag2, not in the plain tag,
            // so this lookup must use the same key.
            InstaSaleNotificationAdapter.InstaSaleViewHolder holder = (InstaSaleViewHolder)view.getTag(R.id.viewTag2);
            ActionHandler actionHandler =new ActionHandler();
            actionHandler.openUsername(holder.item.customer_username);

        }
    };

    View.OnClickListener postClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InstaSaleNotificationAdapter.InstaSaleViewHolder holder = (InstaSaleViewHolder)view.getTag(R.id.viewTag2);
            ActionHandler actionHandler =new ActionHandler();
            actionHandler.showPost(holder.item.getPostObject(UserConfig.selectedAccount),true);
        }
    };

    public InstaSaleNotificationAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public InstaSaleViewHolder onCreateViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.insta_new_event_row, parent, false);

        final InstaSaleViewHolder holder = new InstaSaleViewHolder(view);
        // The same long-click listener goes on three views, and each one needs the holder as its
        // plain tag for the cast in onLongClick.
        holder.titleText.setTag(holder);
        holder.titleText.setOnLongClickListener(longClickListener);
        holder.container.setTag(holder);
        holder.container.setOnLongClickListener(longClickListener);
        view.setTag(holder);
        view.setOnLongClickListener(longClickListener);

        holder.userImage.setTag(R.id.viewTag2,holder);
        holder.userImage.setOnClickListener(usernameClickListener);
        holder.postImage.setTag(R.id.viewTag2,holder);
        holder.postImage.setOnClickListener(postClickListener);

        return holder;
    }

    @Override
    public void bind(InstaSaleViewHolder holder, InstaSaleNotificationObject item) {
        super.bind(holder, item);

        // An empty URL hides the image. getPostImageUrl must return a non-null value here, because
        // equals is called on it.
        if (item.getPostImageUrl().equals("")) {
            holder.postImage.setVisibility(View.GONE);
        } else {
            holder.postImage.setVisibility(View.VISIBLE);
            GlideImageHelper.loadImageWithPlaceholder(context,holder.postImage,item.getPostImageUrl(), R.color.transparent);
        }

        // LinkMovementMethod lets clickable spans in the notification text respond to taps.
        holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
        // setText replaces everything, so the date appended below never piles up when a recycled
        // row is bound again.
        holder.titleText .setText(holder.item.getText());

        // The date goes on a new line, in grey_700 at 0.8 times the text size.
        SpannableString dateText= SpanUtils.createColorAndScale("\n "+ NumberFormatter.format(item.getPersianDate()),context.getResources().getColor(R.color.grey_700),0.8f);
        holder.titleText.append(dateText);

        GlideImageHelper.loadCircleImageWithPlaceholder(context,holder.userImage,item.getUserImageUrl(), R.drawable.placeholder_avatar_man);
        // The badge is hidden on every bind, whatever the item holds.
        holder.badgeImage.setVisibility(View.GONE);
        updateReadBackground(holder);
    }

    /**
     * White marks a read row and grey_300 an unread one. Both bind and the long-press toggle call
     * this, so the colour always follows item.is_read.
     */
    private void updateReadBackground(InstaSaleViewHolder viewHolder) {
        if (viewHolder.item.is_read){
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.grey_300));
        }
    }




    public static class InstaSaleViewHolder extends PresenterItem.BaseViewHolder<InstaSaleNotificationObject> {

        public TextView titleText;
        public ImageView userImage;
        public ImageView badgeImage;
        public ImageView postImage;
        public View container;

        public InstaSaleViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.textView);
            userImage = (ImageView) itemView.findViewById(R.id.imageViewUser);
            badgeImage = (ImageView) itemView.findViewById(R.id.imageViewUser2);
            postImage = (ImageView) itemView.findViewById(R.id.imageViewPost);
            container = itemView.findViewById(R.id.container);



        }

    }

}
