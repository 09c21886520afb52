/*
 * Shows a horizontal strip of suggestions of one fixed kind, hashtags or profiles, chosen by the
 * SuggestionTypeEnum passed to createView. setHashtags or setProfiles replaces the backing list,
 * records the query and its offset, refreshes the adapter and scrolls back to the start.
 * SuggestionAdapter checks the type on every call to choose which list to count and which view to
 * build and bind, so only the list that matches the type is shown. A tap sends the hashtag text or
 * the profile username to the OnSuggestionSelectedListener, together with the query and offset
 * from the latest set call.
 */
package ir.velsavan.iptv.UIView;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import widgets.HashtagView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.velsavan.iptv.model.InstaHashTagObject;
import ir.velsavan.iptv.model.InstaProfileObject;

import java.util.ArrayList;

import app.melvavio.cells.InstaProfileAdapter;

public class UI_melvavioSuggestionRow {
    public View rootView;
    public FrameLayout container;
    public RecyclerView2 recyclerView;
    public OnSuggestionSelectedListener listener;
    InstaProfileAdapter mentionPresenter;
    ArrayList<InstaHashTagObject> hashtags;
    ArrayList<InstaProfileObject> profiles;
    private Activity activity;
    /**
     * Query text and offset from the latest setHashtags or setProfiles call, handed back unchanged
     * with each selection.
     */
    private String query;
    private int queryOffset;
    /**
     * Row height in dp, 60 for hashtags and 76 for mentions; the strip height and each item's
     * height are derived from it.
     */
    public int itemHeight;
    private SuggestionTypeEnum type;

    public View createView(Activity activity, OnSuggestionSelectedListener _listener, SuggestionTypeEnum type) {
        this.activity = activity;
        container = new FrameLayout(activity);
        rootView = container;
        listener = _listener;
        hashtags = new ArrayList<>();
        profiles = new ArrayList<>();
        this.type = type;

        itemHeight = 60;
        // The hashtag branch repeats the default of 60 set just above.
        if (type == SuggestionTypeEnum.hashtag) {
            itemHeight = 60;
        } else if (type == SuggestionTypeEnum.mention) {
            itemHeight = 76;
        }
        mentionPresenter = new InstaProfileAdapter(activity);

        recyclerView = new RecyclerView2(activity);

        boolean reverseLayout = Build.VERSION.SDK_INT < 17;
        // orientation 0: horizontal
        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(activity, 0, reverseLayout);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHorizontalScrollBarEnabled(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(itemHeight));
        params.gravity = Gravity.CENTER_VERTICAL;

        // The 4 dp right padding, with clipToPadding off, leaves room after the last item while
        // items still draw into that padding as they scroll.
        recyclerView.setPadding(0, 0, AndroidUtilities.dp(4), 0);
        recyclerView.setClipToPadding(false);
        container.addView(recyclerView, params);


        recyclerView.setAdapter(new SuggestionAdapter());

        // The click handler is set only when a listener exists; it casts the clicked view's tag to
        // the holder type that matches the row type.
        if (listener != null) {
            recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    if (type == SuggestionTypeEnum.hashtag) {
                        HashtagView hashtagView = (HashtagView) view.getTag();
                        listener.onSuggestionSelected(hashtagView.getHashtag(), query, queryOffset);
                    } else if (type == SuggestionTypeEnum.mention) {
                        InstaProfileAdapter.InstaProfileViewHolder instaProfileViewHolder = (InstaProfileAdapter.InstaProfileViewHolder) view.getTag();
                        // The holder's item field is cast to InstaProfileObject to read the
                        // username.
                        InstaProfileObject instaProfileObject = (InstaProfileObject) instaProfileViewHolder.item;
                        listener.onSuggestionSelected(instaProfileObject.username, query, queryOffset);
                    }
                }
            });

        }


        return rootView;
    }

    /**
     * Copies the items into the row's own list, so later changes to the argument do not affect the
     * row until the next call. Calling this on a mention row fills the hashtag list, but
     * getItemCount still counts profiles, so nothing new appears.
     */
    public void setHashtags(ArrayList<InstaHashTagObject> items, String _query, int offset) {
        query = _query;
        queryOffset = offset;
        hashtags.clear();
        hashtags.addAll(items);
        recyclerView.getAdapter().notifyDataSetChanged();
        try {
            // A failing scroll is caught and ignored; the data update above has already taken
            // effect.
            recyclerView.scrollToPosition(0);
        } catch (Exception x) {

        }
    }

    /**
     * Same flow as setHashtags for the profile list; the adapter shows it only on a mention row.
     */
    public void setProfiles(ArrayList<InstaProfileObject> inputProfiles, String _query, int offset) {
        query = _query;
        queryOffset = offset;
        profiles.clear();
        profiles.addAll(inputProfiles);
        recyclerView.getAdapter().notifyDataSetChanged();
        try {
            recyclerView.scrollToPosition(0);
        } catch (Exception x) {

        }
    }

    public interface OnSuggestionSelectedListener {
        void onSuggestionSelected(String string, String query, int queryOffset);
    }

    public class SuggestionAdapter extends RecyclerView2.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Hashtag items are itemHeight minus 8 dp tall, and an 8 dp bottom margin fills the
            // rest. With itemHeight 60 that gives a 52 dp item plus 8 dp of margin, keeping the
            // item at the top of the row.
            if (type == SuggestionTypeEnum.hashtag) {
                HashtagView holderView = new HashtagView();
                holderView.createView(activity);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(itemHeight) - AndroidUtilities.dp(8));
                params.setMargins(AndroidUtilities.dp(2), AndroidUtilities.dp(0), AndroidUtilities.dp(2), AndroidUtilities.dp(8));
                holderView.itemView.setLayoutParams(params);
                return new RecyclerView2.ItemHolder(holderView.itemView);
            } else if (type == SuggestionTypeEnum.mention) {
                // Mention items are 2 dp shorter than the row, 74 dp of 76, with 4 dp side
                // margins, and usernames are drawn in opaque white.
                InstaProfileAdapter.InstaProfileViewHolder holder = mentionPresenter.onCreateViewHolder(parent);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(itemHeight) - AndroidUtilities.dp(2));
                params.setMargins(AndroidUtilities.dp(4), AndroidUtilities.dp(0), AndroidUtilities.dp(4), 0);
                holder.itemView.setLayoutParams(params);

                holder.usernameText.setTextColor(0xffffffff);
                return new RecyclerView2.ItemHolder(holder.itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (type == SuggestionTypeEnum.hashtag) {
                // Binding relies on each item view's tag holding its HashtagView or profile view
                // holder, the same tag the click handler reads.
                HashtagView viewHolder = (HashtagView) holder.itemView.getTag();
                viewHolder.bind(hashtags.get(position).content);
            } else if (type == SuggestionTypeEnum.mention) {
                InstaProfileAdapter.InstaProfileViewHolder viewHolder = (InstaProfileAdapter.InstaProfileViewHolder) holder.itemView.getTag();
                mentionPresenter.bind(viewHolder, profiles.get(position));
            }
        }

        @Override
        public int getItemCount() {
            if (type == SuggestionTypeEnum.hashtag) {
                return hashtags.size();
            } else if (type == SuggestionTypeEnum.mention) {
                return profiles.size();
            }
            return 0;
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return true;
        }
    }

    public enum SuggestionTypeEnum {
        hashtag,
        mention
    }
}
