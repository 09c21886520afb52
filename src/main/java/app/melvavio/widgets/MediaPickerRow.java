/*
 * Shows a row of picked media in a RecyclerView, capped at maxItems, with an add tile at the end
 * that passes clicks to a caller's listener. setup must run first: it creates the shared media
 * presenter, inflates the row and calls setupRecycler, which builds the list object and adapter.
 * Removing an item rebuilds the list, resizes the row to the first item's aspect ratio and, for a
 * MediaSelectionFragment, copies the remaining media into its selection. A scroll listener delays
 * autoplay of the most visible video and stops playback when the current video leaves view.
 */
package app.melvavio.widgets;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;

import app.melvavio.cells.AddMediaPresenter;
import app.melvavio.cells.MediaViewerLauncher;
import app.melvavio.cells.SendingMediaPresenter;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.fragment.MediaSelectionFragment;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.ListInput;
import ir.velsavan.iptv.model.RecyclerViewListObject;
import ir.velsavan.iptv.model.MelvavioAddMediaItem;
import ir.velsavan.iptv.model.SendingMediaInfo;
import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;
import ir.velsavan.iptv.presenters.ListPresenter;

import java.util.ArrayList;

import presenter.MediaRemoveListener;
import presenter.PresenterItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;
import presenter.PresenterRegistry;

public class MediaPickerRow  {
    public View rootView;
    public ListPresenter.ListPresenterHolder presenterHolder;
    public PresenterFragment fragment;
    public FrameLayout containerFrame;
    /**
     * Upper bound on list entries, with the add tile counted: nine media leave room for the tile,
     * while ten media leave none.
     */
    public int maxItems = 10;
    public RecyclerViewListObject listObject;
    public View.OnClickListener addClickListener;
    public Activity activity;
    public MelvavioAddMediaItem addMediaItem;
    /**
     * When true, autoPlayVisibleVideo returns without starting anything.
     */
    public boolean disabled = false;
    public MediaRemoveListener mediaRemovedListener;
    /**
     * Item width is 90 percent of the screen width; it is also the default item and row height.
     */
    int itemWidth;
    /**
     * x scroll accumulated since the last visibility check; it is reset once its absolute value
     * reaches scrollThreshold.
     */
    int scrollDistance;

    /**
     * Appends the add tile unless the last entry is already one or the list already holds maxItems
     * entries, and tells the adapter about the single insertion.
     */
    public void addAddMediaItem() {
        if (listObject.list == null) {
            listObject.list = new ArrayList<>();
        }
        if (listObject.list.size() > 0) {
            // Only the last slot is checked, because this method is what appends the tile, and it
            // appends it at the end.
            if (listObject.list.get(listObject.list.size() - 1) instanceof MelvavioAddMediaItem) {
                return;
            }
        }
        if (listObject.list.size() < maxItems) {
            listObject.list.add(addMediaItem);
            presenterHolder.recyclerView.getAdapter().notifyItemInserted(listObject.list.size() - 1);
        }
    }



    /**
     * Must run before every other method: the presenter, the removal listener and the recycler
     * built here are used by all later calls.
     */
    public void setup(Activity activity, View.OnClickListener addClicked, PresenterFragment fragment) {
        this.activity = activity;
        this.addClickListener = addClicked;
        this.fragment = fragment;


        addMediaItem = new MelvavioAddMediaItem();

        mediaPresenter = new SendingMediaPresenter(activity);
        double p = ScreenUtils.getScreenWidth(activity);
        // On a 1080-pixel-wide screen, items are 972 pixels wide and, until updateRowHeight runs,
        // 972 tall.
        itemWidth = (int) (p * 0.9);
        mediaPresenter.removeListener = mediaRemovedListener;

        mediaPresenter.itemWidth = itemWidth;
        mediaPresenter.itemHeight = itemWidth;

        rootView = activity.getLayoutInflater().inflate(R.layout.insta_add_multi_media_row, null);
        containerFrame = rootView.findViewById(R.id.frameLayoutContainer);

        // Removal runs in this order: drop the item, refresh the adapter, strip the add tile,
        // resize to the new first item, re-sync the fragment's selection, and then either clear
        // the list or restore the add tile.
        mediaRemovedListener = new MediaRemoveListener() {
            @Override
            public void onRemove(PresenterItem.BaseViewHolder holder) {
                try {
                    listObject.list.remove(holder.item);
                    presenterHolder.recyclerView.getAdapter().notifyDataSetChanged();
                    removeAddMediaItem();
                    if (listObject.list.size() > 0) {
                        updateRowHeight((SendingMediaInfo) listObject.list.get(0));
                    }
                    if (fragment instanceof MediaSelectionFragment) {
                        ((MediaSelectionFragment) fragment).selectedMedia.clear();
                        for (int i = 0; i < listObject.list.size(); i++) {
                            if (listObject.list.get(i) instanceof SendingMediaInfo) {
                                ((MediaSelectionFragment) fragment).selectedMedia.add((SendingMediaInfo) listObject.list.get(i));
                            }
                        }
                    }
                    // Once the add tile is removed, a size of 1 or less means at most one item is
                    // left; for a MediaSelectionFragment that leftover item is cleared as well.
                    // Any other fragment gets the add tile back.
                    if (listObject.list.size() <= 1 && fragment instanceof MediaSelectionFragment) {
                        listObject.list.clear();
                        ((MediaSelectionFragment) fragment).onMediaListCleared();
                    } else {
                        addAddMediaItem();
                    }
                } catch (Exception e) {
                }
            }
        };

        setupRecycler();
    }

    /**
     * Builds the list object, its presenter factory and its click handling, then replaces whatever
     * is in containerFrame with the new list view. containerFrame must already be set by setup.
     */
    public void setupRecycler() {

        PresenterItemFactory presenterItemFactory = new PresenterItemFactory() {
            // One add-tile presenter is created per factory and reused for every add tile.
            AddMediaPresenter addMediaPresenter = new AddMediaPresenter(activity);

            @Override
            public PresenterItem createPresenter(PresenterItemType presenterType) {
                // All media items share the single mediaPresenter, so the size set by
                // updateRowHeight applies to each of them. Any other type is taken from the
                // app-wide registry.
                if (presenterType == PresenterItemType.sendingMediaInfo) {
                    // The listener is assigned again here because setup copies it to the presenter
                    // before setup creates the listener.
                    mediaPresenter.removeListener = mediaRemovedListener;
                    return mediaPresenter;
                } else if (presenterType == PresenterItemType.melvavioAddMedia) {
                    addMediaPresenter.width = AndroidUtilities.dp(150);
                    addMediaPresenter.height = AndroidUtilities.dp(150);
                    return addMediaPresenter;
                } else {
                    return PresenterRegistry.getInstance(ApplicationLoader.mainActivity).getPresenter(presenterType);
                }
            }
        };
        ListInput listInput = new ListInput(new ArrayList<>());
        listObject = new RecyclerViewListObject(listInput, presenterItemFactory, ApplicationLoader.mainActivity.getListHost());

        listObject.onPresenterItemClickListener = new PresenterItemClickListener() {
            @Override
            public void onItemClick(PresenterItem.BaseViewHolder holder) {
                // Only clicks on the add tile are passed on; taps on media items are not handled
                // here.
                if (holder.item.getPresenterType() == PresenterItemType.melvavioAddMedia) {
                    if (addClickListener != null) {
                        addClickListener.onClick(holder.itemView);
                    }
                }
            }
        };
        listObject.hasMoreText = false;
        listObject.hasLoadMore = false;
        listObject.hastTitle = false;
        listObject.isSaveSelected = false;
        // The row height starts equal to the item width, so the initial row is square.
        listObject.itemHeight = itemWidth;
        listObject.decorationSize = 8;
        presenterHolder = new ListPresenter(ApplicationLoader.mainActivity).createListHolder(listObject);
        presenterHolder.recyclerView.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        containerFrame.removeAllViews();
        containerFrame.addView(presenterHolder.itemView);
        presenterHolder.recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Minimum x scroll, 56 dp, before the visibility check runs. Being positive, it also makes the
     * tie branch in autoPlayVisibleVideo always take the later item.
     */
    int scrollThreshold = AndroidUtilities.dp(56);
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Debounce: every scroll event cancels and reposts this runnable, so autoplay runs 100 ms
        // after scrolling pauses.
        public Runnable autoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                autoPlayVisibleVideo();
            }
        };

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollDistance += dx;
            AndroidUtilities.cancelRunOnUIThread(autoPlayRunnable);
            AndroidUtilities.runOnUIThread(autoPlayRunnable, 100);
            // Example: if 56 dp is 168 px, three scrolls of 60 px trigger the check on the third,
            // since 180 ≥ 168. Leftward scrolls count through their absolute value.
            if (!(Math.abs(scrollDistance) >= scrollThreshold)) return;
            scrollDistance = 0;
            RecyclerView.LayoutManager layoutManager = presenterHolder.recyclerView.getLayoutManager();
            if (layoutManager == null)
                return;
            boolean isVisible = false;

            // Searches the attached child views, by their tags, for the holder that
            // SendingMediaPresenter marks as currently playing.
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                if (layoutManager.getChildAt(i) != null) {
                    if (layoutManager.getChildAt(i).getTag() instanceof SendingMediaPresenter.MediaHolder) {
                        if ((SendingMediaPresenter.MediaHolder) layoutManager.getChildAt(i).getTag() == SendingMediaPresenter.currentHolder) {
                            isVisible = true;
                        }
                    }
                }
            }
            // the playing item scrolled out of view
            if (!isVisible) {
                if (SendingMediaPresenter.currentHolder != null) {
                    SendingMediaPresenter.currentHolder = null;
                }
                // stopPlayback runs whenever the current holder is not attached, including when no
                // holder was current.
                MediaViewerLauncher.stopPlayback(activity);
            }
        }

    };
    /**
     * Single presenter shared by all media items. setup creates it, and updateRowHeight changes
     * its item size.
     */
    SendingMediaPresenter mediaPresenter;

    /**
     * Picks the attached video whose visible part covers the largest share of the screen width. It
     * starts that video only if the share exceeds 20 percent and the video is not already the
     * current holder.
     */
    public void autoPlayVisibleVideo() {
        if (disabled) {
            return;
        }
        ArrayList<SendingMediaPresenter.MediaHolder> holdersThatCanPlayVideo = new ArrayList<>();
        SendingMediaPresenter.MediaHolder bestHolder = null;
        // Starting floor: only items covering more than 1 percent can become best, and playback
        // needs more than 20 percent.
        float bestPercent = 0.01f;
        Rect parentRect = new Rect();
        // The visible area of the fragment's view serves as the clipping window for each item.
        fragment.getFragmentView().getGlobalVisibleRect(parentRect);
        RecyclerView.LayoutManager layoutManager = presenterHolder.recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            if (layoutManager.getChildAt(i) != null) {
                if (layoutManager.getChildAt(i).getTag() instanceof SendingMediaPresenter.MediaHolder) {
                    SendingMediaPresenter.MediaHolder tag = (SendingMediaPresenter.MediaHolder) layoutManager.getChildAt(i).getTag();
                    SendingMediaInfo item = (SendingMediaInfo) tag.item;
                    if (item.isVideo) {
                        Rect viewRect = new Rect();
                        tag.mediaView.getGlobalVisibleRect(viewRect);

                        // Clips the item's visible rect to the fragment's horizontal extent.
                        // Example: with the fragment spanning 0 to 1080 and a video spanning -300
                        // to 600, the clipped span is 0 to 600, a share of 600/1080 ≈ 0.56 on a
                        // 1080 px screen.
                        if (viewRect.left <= parentRect.right) {
                            int left = viewRect.left <= parentRect.left ? parentRect.left : viewRect.left;
                            if (viewRect.right >= parentRect.left) {
                                int right = viewRect.right >= parentRect.right ? parentRect.right : viewRect.right;
                                // share of the screen width covered by the visible part of the video
                                float percent = (right - left) / (float) ScreenUtils.getScreenWidth(activity);
                                if (percent > bestPercent) {
                                    bestHolder = tag;
                                    bestPercent = percent;
                                }
                                // A tie with the current best goes to the later child, since
                                // scrollThreshold is positive.
                                if (percent == bestPercent) {
                                    if (scrollThreshold > 0) {
                                        bestHolder = tag;
                                        bestPercent = percent;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The current holder is skipped, so a video that is already playing is not restarted.
        if (bestHolder != null && bestHolder != SendingMediaPresenter.currentHolder && bestPercent > 0.2) {
            // An edited video plays only its trimmed segment, with the start and end times scaled
            // down by 1000 before they are passed on.
            if (((SendingMediaInfo) bestHolder.item).videoEditedInfo != null) {
                Long start = ((SendingMediaInfo) bestHolder.item).videoEditedInfo.startTime / 1000;
                Long end = ((SendingMediaInfo) bestHolder.item).videoEditedInfo.endTime / 1000;
                mediaPresenter.playVideoSegment(bestHolder, start, end);
            } else {
                mediaPresenter.playVideo(bestHolder);
            }
        }
    }


    /**
     * Replaces the row's contents with up to maxItems entries from the given list; a null list
     * leaves the row unchanged. Row height comes from the first given item, the add tile is
     * appended if space remains, and the row then scrolls to its last entry.
     */
    public void setMedia(ArrayList<SendingMediaInfo> list) {
        if (list == null) {
            return;
        }
        if (listObject.list == null) {
            listObject.list = new ArrayList<>();
        }
        listObject.list.clear();
        for (SendingMediaInfo mediaInfo : list) {
            if (listObject.list.size() < maxItems) {
                listObject.list.add(mediaInfo);
            }
        }
        if (list.size() > 0) {
            SendingMediaInfo mediaInfo = list.get(0);
            updateRowHeight(mediaInfo);
        }
        addAddMediaItem();
        try {
            if (listObject.list.size() > 0) {
                // Scrolling to the last entry brings the add tile into view when one was appended.
                presenterHolder.recyclerView.scrollToPosition(listObject.list.size() - 1);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Keeps the item width and derives the height from the media's aspect ratio, or uses a square
     * when the width is zero. Example: itemWidth 972 with a 1920x1080 video gives 972*1080/1920 =
     * 546, and the row becomes 546 plus 8 dp.
     */
    public void updateRowHeight(SendingMediaInfo mediaInfo) {
        int finalWidth = itemWidth;
        int finalHeight;
        if (mediaInfo.width != 0) {
            finalHeight = finalWidth * mediaInfo.height / mediaInfo.width;
        } else {
            finalHeight = finalWidth;
        }
        mediaPresenter.itemWidth = finalWidth;
        mediaPresenter.itemHeight = finalHeight;
        // The height is written into the existing layout params object; setLayoutParams is not
        // called.
        ViewGroup.LayoutParams lp = presenterHolder.recyclerView.getLayoutParams();
        lp.height = finalHeight + AndroidUtilities.dp(8);
        presenterHolder.recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Removes the add tile only if it is the last entry. The position reported to the adapter is
     * the tile's former index, which equals the new size.
     */
    public void removeAddMediaItem() {
        if (listObject.list == null) {
            listObject.list = new ArrayList<>();
        }
        if (listObject.list.size() > 0) {
            if (listObject.list.get(listObject.list.size() - 1) instanceof MelvavioAddMediaItem) {
                listObject.list.remove(listObject.list.size() - 1);
                presenterHolder.recyclerView.getAdapter().notifyItemRemoved(listObject.list.size());
            }
        }
    }
}
