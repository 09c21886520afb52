/*
 * Reads the phone's photos and videos once through the story gallery's observable. It splits them
 * into an all-media album and one album per parent folder, and shows the chosen album in a
 * four-column grid. loadAlbum starts the load; showAlbum then swaps currentAlbum, rebinds the grid
 * and, outside multi-select, previews the album's first picture through onPhotoClick. The
 * selection lives in selectedPhotos and selectedPhotosOrder, both keyed by keyOf, and the adapter
 * reads both to number its cells. The fragment supplies the album menu data, the gallery label and
 * the album refresh, and the LayoutDelegate hears taps, mode changes and scroll states.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.melvavio.main.R;
import io.reactivex.disposables.Disposable;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.fragment.StoryGalleryFragment;
import ir.velsavan.iptv.fragment.melvavio.RecyclerListView;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.MelvavioGalleryObject;
import localization.StringResources;
import logging.ErrorLogger;
import org.jallavan.messenger.RGHMediaHelper;

/**
 * The composer's gallery: the phone's photos and videos (read by the story gallery's loader),
 * grouped in albums by folder, shown as a grid. A tap picks the picture for the preview; in
 * multi-select mode taps collect up to MAX_SELECTION pictures, in the order tapped.
 */
class AddPostGalleryView extends FrameLayout {

    /** What the composer hears from the gallery. */
    interface LayoutDelegate {
        void onSelectionModeChanged(boolean fromLong);

        /** entry was tapped; showLimitWarning when it could not be added to a full selection. */
        void onPhotoSelected(RGHMediaHelper.PhotoEntry entry, boolean showLimitWarning);

        void onListScrollStateChanged(boolean isListScrollable, boolean isDragging, boolean isAtTop);
    }

    /** The most pictures one post can have. */
    static final int MAX_SELECTION = 10;
    private static final int COLUMNS = 4;

    private final AddPostFragment fragment;
    /** The albums: 0 is all media (bucketId 0), then one per folder, in order of newest picture. */
    final ArrayList<RGHMediaHelper.AlbumEntry> albums = new ArrayList<>();
    private RGHMediaHelper.AlbumEntry currentAlbum;
    /**
     * Map and list always change together: the map answers whether a key is selected, and the list
     * gives the tap order behind the numbers on the cells.
     */
    private final LinkedHashMap<Integer, RGHMediaHelper.PhotoEntry> selectedPhotos = new LinkedHashMap<>();
    private final ArrayList<Integer> selectedPhotosOrder = new ArrayList<>();
    /**
     * The picture last tapped or previewed. Its cell is dimmed, and turning multi-select on seeds
     * the selection with it.
     */
    private RGHMediaHelper.PhotoEntry currentEntry;
    private boolean multiSelect;
    /**
     * True while the media load runs. Further loadAlbum calls only update pendingAlbumIndex, so
     * the last requested index wins when the load finishes.
     */
    private boolean loading;
    private Disposable loadDisposable;
    private int pendingAlbumIndex;
    private final RecyclerListView listView;
    private final GalleryAdapter adapter = new GalleryAdapter();
    private LayoutDelegate delegate;
    /**
     * Starts at the display width and sets each cell's side, which is containerWidth / COLUMNS.
     */
    private int containerWidth;
    private int visibleHeight;

    AddPostGalleryView(Context context, AddPostFragment fragment, int height) {
        super(context);
        this.fragment = fragment;
        containerWidth = AndroidUtilities.displayMetrics.widthPixels;
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        listView.setAdapter(adapter);
        listView.setClipToPadding(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (delegate != null) {
                    // Sent on every scroll-state change: whether the grid can scroll at all,
                    // whether a finger is dragging it, and whether it is at the top (it cannot
                    // scroll further up).
                    delegate.onListScrollStateChanged(isListScrollable(),
                            newState == RecyclerView.SCROLL_STATE_DRAGGING, !listView.canScrollVertically(-1));
                }
            }
        });
        addView(listView, LayoutHelper.createFrame(-1, -1, Gravity.TOP));
        // A height of 0 or less leaves visibleHeight at 0, so the first positive setVisibleHeight
        // call always applies.
        if (height > 0) {
            visibleHeight = height;
        }
    }

    void setLayoutDelegate(LayoutDelegate value) {
        delegate = value;
    }

    RecyclerView getCurrentListView() {
        return listView;
    }

    boolean isSelectionMode() {
        return multiSelect;
    }

    /** The selected pictures by key (see keyOf); with one picture picked outside multi-select, empty. */
    HashMap<Integer, RGHMediaHelper.PhotoEntry> getSelectedPhotos() {
        return new HashMap<>(selectedPhotos);
    }

    /** The keys of the selected pictures in the order they were tapped. */
    ArrayList<Integer> getSelectedPhotosOrder() {
        return new ArrayList<>(selectedPhotosOrder);
    }

    /** The pictures of the album shown. */
    ArrayList<RGHMediaHelper.PhotoEntry> getCurrentPhotos() {
        return currentAlbum != null ? currentAlbum.photos : new ArrayList<>();
    }

    /** A picture's key: its media-store id, negative for videos (their ids are counted apart). */
    static int keyOf(RGHMediaHelper.PhotoEntry entry) {
        // An image with id 5 keys to 5 and a video with id 5 keys to -6. The extra -1 sends video
        // id 0 to -1, so it never collides with image id 0.
        return entry.isVideo ? -entry.imageId - 1 : entry.imageId;
    }

    /** The grid cannot collapse the header while all its pictures fit on screen (nothing to scroll). */
    boolean isExpandLocked() {
        return !isListScrollable();
    }

    private boolean isListScrollable() {
        return listView.canScrollVertically(1) || listView.canScrollVertically(-1);
    }

    /** The gallery's size; the grid's cells are a quarter of the width. */
    void setContainerSize(int width, int height) {
        // Only a positive width that differs from the current one rebinds the cells, so their side
        // is worked out again.
        if (width > 0 && width != containerWidth) {
            containerWidth = width;
            adapter.notifyDataSetChanged();
        }
    }

    /** The part of the gallery below the composer's header: the grid is as tall as that. */
    void setVisibleHeight(int height) {
        if (height > 0 && height != visibleHeight) {
            visibleHeight = height;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Works on the layout params the constructor set when it added listView.
            params.height = height;
            listView.setLayoutParams(params);
        }
    }

    /** Keeps the grid's last rows clear of a view of this height laid over its bottom. */
    void setListViewHeightReduction(int reduction) {
        // A negative reduction is clamped to 0. With clipToPadding off, cells still draw into the
        // padding, but the last row can scroll clear of the overlay.
        listView.setPadding(0, 0, 0, Math.max(0, reduction));
    }

    /**
     * Shows album number index (0: all media). The first call reads the phone's media; the album
     * is shown once that is done, and its newest picture goes to the preview.
     */
    void loadAlbum(int index) {
        // Stored before the loading check, so a call made during the load picks the album shown
        // when the load completes.
        pendingAlbumIndex = index;
        if (loading) {
            return;
        }
        if (albums.isEmpty()) {
            loading = true;
            loadDisposable = StoryGalleryFragment.GalleryLoader.createGalleryObservable(true, true)
                    .subscribe(result -> {
                        loading = false;
                        buildAlbums(result.galleryObjectArray);
                        fragment.updateAlbums();
                        // albums always holds at least the all-media album, so albums.size() - 1
                        // is never negative and an index past the end shows the last album.
                        showAlbum(albums.get(Math.min(pendingAlbumIndex, albums.size() - 1)));
                    }, error -> {
                        // Clearing the flag while albums stays empty lets the next loadAlbum call
                        // start the load again.
                        loading = false;
                        ErrorLogger.log(error);
                    });
            return;
        }
        // Clamped on both sides: with 3 albums, index 7 shows album 2 and index -1 shows album 0.
        showAlbum(albums.get(Math.max(0, Math.min(index, albums.size() - 1))));
    }

    /** A tap on an album of the composer's album menu (ids start at albumMenuIdOffset). */
    void onMenuItemClick(int id) {
        // Menu ids are offsets from albumMenuIdOffset; an id outside fragment.albumList is
        // ignored.
        int index = id - fragment.albumMenuIdOffset;
        if (fragment.albumList != null && index >= 0 && index < fragment.albumList.size()) {
            showAlbum(fragment.albumList.get(index));
        }
    }

    /**
     * Turns multi-select on or off. Turning it on selects the picture in the preview; turning it
     * off forgets the selection.
     */
    void toggleMultiSelect() {
        multiSelect = !multiSelect;
        // The selection is cleared in both directions; on entering, the previewed picture becomes
        // selection number 1.
        selectedPhotos.clear();
        selectedPhotosOrder.clear();
        if (multiSelect && currentEntry != null) {
            select(currentEntry);
        }
        adapter.notifyDataSetChanged();
        if (delegate != null) {
            delegate.onSelectionModeChanged(false);
        }
    }

    /**
     * A tap on a picture. Outside multi-select it goes to the preview. In multi-select a picture
     * not yet selected is added (and previewed) unless MAX_SELECTION are already selected, when
     * the delegate is told to show the limit warning; a selected picture is removed unless it is
     * the only one.
     */
    void onPhotoClick(RGHMediaHelper.PhotoEntry entry) {
        boolean limitReached = false;
        if (multiSelect) {
            // A boxed Integer, so selectedPhotosOrder.remove(key) removes that value, not the
            // element at index key.
            Integer key = keyOf(entry);
            if (selectedPhotos.containsKey(key)) {
                // The last selected picture cannot be removed, so multi-select always keeps at
                // least one picture while the previewed entry exists.
                if (selectedPhotos.size() > 1) {
                    selectedPhotos.remove(key);
                    selectedPhotosOrder.remove(key);
                }
            } else if (selectedPhotos.size() >= MAX_SELECTION) {
                // An eleventh tap is not added, but the picture still becomes currentEntry and is
                // reported with the warning flag.
                limitReached = true;
            } else {
                select(entry);
            }
            adapter.notifyDataSetChanged();
        }
        // Set in every branch, including a tap that removes a picture, so the preview follows the
        // last tap.
        currentEntry = entry;
        if (delegate != null) {
            delegate.onPhotoSelected(entry, limitReached);
        }
    }

    private void select(RGHMediaHelper.PhotoEntry entry) {
        Integer key = keyOf(entry);
        selectedPhotos.put(key, entry);
        selectedPhotosOrder.add(key);
    }

    private void showAlbum(RGHMediaHelper.AlbumEntry album) {
        currentAlbum = album;
        if (fragment.galleryLabel != null) {
            fragment.galleryLabel.setText(album.bucketName);
        }
        adapter.notifyDataSetChanged();
        listView.scrollToPosition(0);
        // In multi-select, changing albums leaves the preview and the selection as they are.
        if (!album.photos.isEmpty() && !multiSelect) {
            onPhotoClick(album.photos.get(0));
        }
    }

    /** Album 0 holds everything; each folder of the phone is an album named after the folder. */
    private void buildAlbums(ArrayList<MelvavioGalleryObject> objects) {
        albums.clear();
        RGHMediaHelper.AlbumEntry all = new RGHMediaHelper.AlbumEntry(0, StringResources.getString(R.string.melvavioAddPostAllMedia));
        albums.add(all);
        HashMap<String, RGHMediaHelper.AlbumEntry> byFolder = new HashMap<>();
        for (MelvavioGalleryObject object : objects) {
            File parent = new File(object.path).getParentFile();
            String folder = parent != null ? parent.getAbsolutePath() : "";
            // Each entry object is added to both the all-media album and its folder album, so
            // selection keys and the dimmed current cell match across albums.
            RGHMediaHelper.PhotoEntry entry = new RGHMediaHelper.PhotoEntry(folder.hashCode(), object.galleryObjectId,
                    object.dateAdded, object.path, 0, object.isVideo);
            all.photos.add(entry);
            RGHMediaHelper.AlbumEntry album = byFolder.get(folder);
            if (album == null) {
                // bucketId 0 is kept for all media, so a folder whose path hashes to 0 gets 1. Two
                // folders with the same hash stay separate albums, because the map is keyed by the
                // path, but they share a bucketId.
                album = new RGHMediaHelper.AlbumEntry(folder.hashCode() == 0 ? 1 : folder.hashCode(),
                        parent != null ? parent.getName() : folder);
                byFolder.put(folder, album);
                // Folder albums are appended in the order their first picture appears in the
                // loader's results.
                albums.add(album);
            }
            album.photos.add(entry);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reread from the display after rotation, so the cells take the new screen width.
        containerWidth = AndroidUtilities.displayMetrics.widthPixels;
        adapter.notifyDataSetChanged();
    }

    void onResume() {
        adapter.notifyDataSetChanged();
    }

    void onDestroy() {
        if (loadDisposable != null) {
            // Disposing stops the load's callbacks from rebuilding albums or calling the fragment
            // after the view is gone.
            loadDisposable.dispose();
        }
        loading = false;
    }

    /** One square cell: the thumbnail, and in multi-select the picture's number in the selection. */
    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return currentAlbum != null ? currentAlbum.photos.size() : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, LayoutHelper.createFrame(-1, -1));
            TextView number = new TextView(parent.getContext());
            number.setGravity(Gravity.CENTER);
            number.setTextColor(0xffffffff);
            number.setTypeface(ThemeUtils.getBoldTypeface());
            number.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
            cell.addView(number, LayoutHelper.createFrame(22, 22, Gravity.TOP | Gravity.RIGHT, 0, 4, 4, 0));
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            // Set again on every bind: on a 1080-pixel width each cell is 1080 / 4 = 270 pixels
            // square.
            int size = containerWidth / COLUMNS;
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            RGHMediaHelper.PhotoEntry entry = currentAlbum.photos.get(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            GlideImageHelper.loadImage(getContext(), image, entry.path);
            TextView number = (TextView) cell.getChildAt(1);
            // indexOf gives 0 for the first picture tapped, shown as 1; -1 means the picture is
            // not selected.
            int order = selectedPhotosOrder.indexOf(keyOf(entry));
            number.setVisibility(multiSelect ? VISIBLE : GONE);
            number.setText(order >= 0 ? String.valueOf(order + 1) : "");
            // In multi-select, unselected cells show an empty, faded badge.
            number.setAlpha(order >= 0 ? 1f : 0.4f);
            // Compared by reference with the entry last tapped, which is shared between albums.
            cell.setAlpha(entry == currentEntry ? 0.6f : 1f);
            cell.setOnClickListener(v -> onPhotoClick(entry));
        }
    }
}
