/*
 * Builds the screen for tagging people on the entries of a post draft. The header preview reports
 * a tapped point, which is stored under the null key of the current entry's tempTaggedProfiles,
 * and the search field opens. Picking a profile from the results moves that point under a new
 * TagTarget key. For video entries, tags also go into taggedProfiles, which feeds a nested list.
 * Two TagPeopleAdapter instances read one set of row indices that refreshRows rebuilds after every
 * state change, and whichever adapter is attached decides whether the default layout or search
 * results show.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.EmptyCell;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.components.TagPoint;
import ir.jallavan.rghapp.melvavioPostSlider.PostTagType;
import ir.jallavan.rghapp.melvavioPostSlider.TagTarget;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.melvavio.PostTagItemView;
import ir.velsavan.iptv.fragment.melvavio.ProfileItemView;
import ir.velsavan.iptv.fragment.melvavio.PostTagLayout;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.fragment.melvavio.SearchTextCell;
import ir.velsavan.iptv.fragment.melvavio.TagProfileView;
import ir.velsavan.iptv.fragment.melvavio.SearchFieldView;
import ir.velsavan.iptv.fragment.melvavio.AddTagView;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.insta.MelvavioDraftManager;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import localization.StringResources;

import java.util.ArrayList;

import org.jallavan.messenger.RGHMediaHelper;

public class MelvavioTagPeopleFragment extends ActionBarHost {

    /**
     * The request now in flight; searchProfiles disposes it before starting another, so a late
     * response for an older query cannot append results.
     */
    private DisposableObserver<Melvavio.ProfileListObject> searchDisposable;
    /**
     * True from search() until a response or error arrives; while set, computeSearchRows adds no
     * no-result row.
     */
    private boolean isLoading;
    /**
     * Search results, shown in rows profilesStartRow up to profilesEndRow; row i maps to index i -
     * profilesStartRow.
     */
    private final ArrayList<MelvavioProfileObject> profiles = new ArrayList<>();
    private final MelvavioDraftManager.MelvavioSendingPost sendingPost;
    /**
     * Row count read by both adapters; refreshRows resets it to zero and the compute methods count
     * rows up from there.
     */
    private int itemCount = 0;
    private RecyclerView2 recyclerView;
    /**
     * Both instances read the same row fields; only the attached one gets notified by the compute
     * method of its mode.
     */
    private TagPeopleAdapter searchAdapter, defaultAdapter;
    private boolean isSearching;
    private SelectedTagsAdapter selectedTagsAdapter;
    private RGHMediaHelper.PhotoEntry currentEntry;
    /**
     * Row indices are -1 when the row is absent; profilesEndRow is exclusive.
     */
    private int headerRow;
    private int titleRow;
    private int selectedListRow;
    private int profilesStartRow;
    private int profilesEndRow;
    /**
     * Last query sent; search skips an identical one, and onError sets it to null so retyping the
     * same text requests again.
     */
    private String lastQuery;
    /**
     * Set once any response has been applied, so an empty list before the first answer shows no
     * no-result row.
     */
    private boolean profilesLoaded;
    private SearchFieldView searchView;
    private boolean isSearchVisible;
    private int noResultRow;
    /**
     * Range for SelectedTagsAdapter, written when the outer adapter binds the selected-list row;
     * the start is fixed at 1 so position 0 holds the add cell, and the end is exclusive.
     */
    private int selectedStartRow;
    private int selectedEndRow;
    /**
     * Tags of the current video entry shown in the nested list; set to null when onTagRemoved
     * moves to a photo entry.
     */
    private ArrayList<TagTarget> taggedProfiles;
    /**
     * Paging cursor: id of the last profile appended, sent when clearOldValues is false.
     */
    private String lastProfileId;
    /**
     * Index of the current entry, passed to the header preview when it binds.
     */
    private int selectedPhotoIndex;
    /** Screen flag of the original layout; kept for the host, which does not read it. */
    private boolean actionBarEnabled;

    /**
     * Starts on the first entry. If that entry is a video, its existing tag keys are copied into
     * taggedProfiles so the nested list shows them at once.
     */
    public MelvavioTagPeopleFragment(MelvavioDraftManager.MelvavioSendingPost sendingPost) {
        super();

        swipeBackEnabled = false;
        fragmentType = FragmentType.Melvavio;
        fragmentName = "MelvavioCaptionPostActivity";
        this.sendingPost = sendingPost;
        if (sendingPost != null && sendingPost.photoEntries != null && !sendingPost.photoEntries.isEmpty()
                && sendingPost.photoEntries.get(0).isVideo) {
            taggedProfiles = new ArrayList<>();
            taggedProfiles.addAll(sendingPost.photoEntries.get(0).tempTaggedProfiles.keySet());
        }
        this.actionBarEnabled = true;
        if (sendingPost != null && sendingPost.photoEntries != null && !sendingPost.photoEntries.isEmpty()) {
            currentEntry = sendingPost.photoEntries.get(0);
        }
    }

    private void touchEntries() {
        for (RGHMediaHelper.PhotoEntry photoEntry : sendingPost.photoEntries) {
        }
    }

    /**
     * Drops a pending point that never got a profile; called before Done closes the screen and
     * before onTagRemoved changes entries.
     */
    private void removeNullTags() {
        for (RGHMediaHelper.PhotoEntry photoEntry : sendingPost.photoEntries) {
            photoEntry.tempTaggedProfiles.remove(null);
        }
    }

    /**
     * Empties the tags of every entry; onBackPressed calls it when leaving without Done.
     */
    private void clearAllTags() {
        for (RGHMediaHelper.PhotoEntry photoEntry : sendingPost.photoEntries) {
            photoEntry.tempTaggedProfiles.clear();
        }
    }

    /**
     * Falls back to the first entry when no entry is current; either way it needs a non-empty
     * photoEntries list.
     */
    private boolean isCurrentPhoto() {
        if (currentEntry == null) {
            return !sendingPost.photoEntries.get(0).isVideo;
        } else {
            return !currentEntry.isVideo;
        }
    }

    /**
     * Only ProfileItemView rows act; clicks on other row types, or with no current entry, do
     * nothing.
     */
    private void onProfileClick(View view, int position) {
        if (getParentActivity() == null) return;
        if (view instanceof ProfileItemView) {
            if (currentEntry != null) {
                TagTarget tagTarget = new TagTarget();
                tagTarget.profile = ((ProfileItemView) view).profileObject;
                tagTarget.type = PostTagType.USER;
                // Video entries keep a list copy as well, so the nested list row can show the new
                // tag after refreshRows.
                if (currentEntry.isVideo) {
                    if (taggedProfiles == null) taggedProfiles = new ArrayList<>();
                    taggedProfiles.add(tagTarget);
                }
                // the pending tag point is stored under the null key until a profile is picked
                currentEntry.tempTaggedProfiles.put(tagTarget, currentEntry.tempTaggedProfiles.get(null));
                currentEntry.tempTaggedProfiles.remove(null);
                // Closing search switches back to defaultAdapter and rebuilds rows, so the new tag
                // appears in the normal layout.
                setSearchMode(false);
            }
        }
    }

    /**
     * Runs on the main thread through doOnNext, before onNext refreshes rows on the main
     * thread. Profiles already tagged on the current entry are filtered out so the same person
     * cannot be tagged twice. lastProfileId is the paging cursor for the next request and only
     * moves when new profiles arrive.
     */
    private void appendProfiles(boolean clearOldValues, Melvavio.ProfileListObject profileListObject) throws Exception {
        // A null response leaves both profiles and profilesLoaded untouched.
        if (profileListObject != null) {
            if (clearOldValues) {
                profiles.clear();
            }

            ArrayList<MelvavioProfileObject> proList = new ArrayList<>();
            // Example: response [a, b, c] with b already tagged on this entry gives proList [a,
            // c], and lastProfileId becomes c's id.
            if (currentEntry != null && currentEntry.tempTaggedProfiles.size() > 0) {
                for (MelvavioProfileObject profileObject : profileListObject.profiles) {
                    if (!TagTarget.containsProfile(currentEntry.tempTaggedProfiles.keySet(), profileObject.id)) {
                        proList.add(profileObject);
                    }
                }
            } else {
                proList.addAll(profileListObject.profiles);
            }

            int newCount = proList.size();
            // If every profile was filtered out, the cursor stays on the previous page's last id.
            if (newCount > 0) {
                profiles.addAll(proList);
                MelvavioProfileObject lastObj = proList.get(newCount - 1);
                lastProfileId = lastObj.id;
            }
            profilesLoaded = true;
        }

    }

    /**
     * Empty text switches to the default layout without a request. Other text switches to search
     * results and requests them. Rows are rebuilt in both cases.
     */
    private void onSearchTextChanged(String newText) {
        if (newText.isEmpty()) {
            isSearching = false;
            if (recyclerView.getAdapter() != defaultAdapter) {
                recyclerView.setAdapter(defaultAdapter);
            }
        } else {
            isSearching = true;
            if (recyclerView.getAdapter() != searchAdapter) {
                recyclerView.setAdapter(searchAdapter);
            }
            search(newText);
        }
        refreshRows();
    }

    /**
     * Sets up the close and Done items, plus a search field that sits over the title and stays
     * hidden until setSearchMode shows it.
     */
    private void setupActionBar(Context context) {

        actionBar.setBackButtonImage(app.melvavio.main.R.drawable.close_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(StringResources.getString(app.melvavio.main.R.string.melvavioTagPeople));
        SimpleTextView titleTxtView = actionBar.getTitleTextView();
        titleTxtView.setPadding(0, 0, 0, 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {

                // The back button's id; it is passed to the main activity's onBackPressed.
                if (id == -1) {
                    ApplicationLoader.mainActivity.onBackPressed();
                }

                // The Done item added below with id 1. Assigned tags are kept and only a pending
                // point with no profile is dropped, unlike back, which clears all tags.
                if (id == 1) {
                    removeNullTags();
                    touchEntries();
                    finishFragment();
                }
            }
        });
        actionBar.createMenu().addItemWithWidth(1, app.melvavio.main.R.drawable.ic_done_blue, AndroidUtilities.dp(56.0F)).getImageView().setVisibility(View.VISIBLE);

        // Each text change goes to onSearchTextChanged, which swaps adapters and starts requests.
        searchView = new SearchFieldView(context, compositeDisposable, SearchFieldView.TYPE_SEARCH, this::onSearchTextChanged);
        actionBar.addView(searchView, LayoutHelper.createFrame(-1, 48, Gravity.CENTER_VERTICAL, 0, 0, 48, 0));
        searchView.setBackgroundColor(ThemeUtils.getColor("actionBarDefault"));
        searchView.editText.setPadding(AndroidUtilities.dp(8.0F), 0, AndroidUtilities.dp(16.0F), 0);
        searchView.setVisibility(View.GONE);

    }

    /**
     * Repeated calls with the current value return early. Showing resets the query and results and
     * raises the keyboard. Hiding goes back to defaultAdapter only if search results were
     * attached.
     */
    private void setSearchMode(boolean val) {

        if (isSearchVisible == val) {
            return;
        }

        isSearchVisible = val;

        if (isSearchVisible) {
            lastQuery = "";
            searchView.editText.setText("");
            searchView.editText.requestFocus();
            // Clears the old results so the next query does not show stale rows.
            profiles.clear();

            AndroidUtilities.showKeyboard(searchView.editText);
            searchView.setVisibility(View.VISIBLE);
        } else {
            AndroidUtilities.hideKeyboard(searchView.editText);
            searchView.setVisibility(View.GONE);
            if (isSearching) {
                isSearching = false;
                recyclerView.setAdapter(defaultAdapter);
                refreshRows();
            }
        }

    }

    /**
     * Layouts: a photo gets header then title (rows 0, 1). A video with tags gets header then the
     * selected list. A video without tags gets header then title. refreshRows must reset itemCount
     * first.
     */
    private void computeNormalRows() {

        if (sendingPost != null) {
            headerRow = itemCount++;
            if (isCurrentPhoto()) {
                titleRow = itemCount++;
            } else {
                if (taggedProfiles != null && !taggedProfiles.isEmpty()) {
                    selectedListRow = itemCount++;
                } else {
                    titleRow = itemCount++;
                }
            }
        }

        if (defaultAdapter != null) defaultAdapter.notifyDataSetChanged();
    }

    /**
     * Every index goes back to -1 first, so getItemViewType cannot match a row left over from the
     * other mode; selectedStartRow and selectedEndRow are not reset here.
     */
    private void refreshRows() {

        headerRow = -1;
        titleRow = -1;
        selectedListRow = -1;
        profilesStartRow = -1;
        profilesEndRow = -1;
        noResultRow = -1;
        itemCount = 0;

        if (isSearching) {
            computeSearchRows();
        } else {
            computeNormalRows();
        }

    }

    /**
     * Example: three profiles give profilesStartRow 0, profilesEndRow 3 and itemCount 3. A
     * finished, empty load gives only noResultRow 0. Search mode has no header or title row.
     */
    private void computeSearchRows() {

        if (sendingPost != null) {

            if (!profiles.isEmpty()) {
                profilesStartRow = itemCount;
                profilesEndRow = profilesStartRow + profiles.size();
                itemCount = profilesEndRow;
            }

            if (profilesLoaded && profiles.isEmpty() && !isLoading) {
                noResultRow = itemCount++;
            }
        }

        if (searchAdapter != null) searchAdapter.notifyDataSetChanged();

    }

    @Override
    public View createView(Context context) {

        // Runs before the adapters are built because the TagPeopleAdapter constructor reads
        // actionBar.getHeight().
        setupActionBar(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));

        recyclerView = new RecyclerView2(context);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        // Vertical list with horizontal scrolling turned off; predictive animations are off, like
        // the item animator above.
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, LinearLayout.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        recyclerView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));

        searchAdapter = new TagPeopleAdapter(context);
        defaultAdapter = new TagPeopleAdapter(context);
        recyclerView.setAdapter(defaultAdapter);
        // Clicks reach onProfileClick, which ignores anything but profile rows.
        recyclerView.setOnItemClickListener(this::onProfileClick);

        // Adapters exist at this point, so computeNormalRows can notify defaultAdapter.
        refreshRows();

        return fragmentView;
    }

    /**
     * With clearOldValues true the cursor is null and the list restarts from the first page;
     * otherwise lastProfileId continues paging. Pages hold up to 50 profiles.
     */
    void searchProfiles(final String query, boolean clearOldValues) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // An empty query counts as a finished, empty load, so in search mode the no-result row can
        // appear.
        if (query == null || query.isEmpty()) {
            isLoading = false;
            profiles.clear();
            profilesLoaded = true;
            refreshRows();
            return;
        }
        searchDisposable = MelvavioDataManager.getInstance(currentAccount).searchProfiles(query, clearOldValues ? null : lastProfileId, 50)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(profileListObject -> appendProfiles(clearOldValues, profileListObject))
                .subscribeWith(new DisposableObserver<Melvavio.ProfileListObject>() {
                    @Override
                    public void onNext(Melvavio.ProfileListObject profileListObject) {
                        // Disposing on the first emission means only one page per request is
                        // applied.
                        dispose();
                        isLoading = false;
                        refreshRows();
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        lastQuery = null;
                        refreshRows();
                        dispose();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Registered with the host's compositeDisposable, the same one given to the search field.
        compositeDisposable.add(searchDisposable);
    }

    /**
     * Repeating the same query is ignored. isLoading is set before the request so the no-result
     * row stays hidden until an answer comes.
     */
    public void search(String query) {
        if (lastQuery != null && lastQuery.equals(query)) return;
        lastQuery = query;
        isLoading = true;
        searchProfiles(query, true);
    }

    @Override
    public boolean onBackPressed() {
        // While search is open, back only closes it. Otherwise all entries lose their tags before
        // the host handles back.
        if (isSearchVisible) {
            setSearchMode(false);
            return false;
        } else {
            clearAllTags();
            return super.onBackPressed();
        }
    }

    /**
     * Example with two tags: start 1 and end 3 give a count of 3. Position 0 is the add cell and
     * positions 1 and 2 are tags.
     */
    private class SelectedTagsAdapter extends RecyclerView2.Adapter {

        @Override
        public int getItemCount() {
            return selectedEndRow - selectedStartRow + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= selectedStartRow && position < selectedEndRow) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Removes the tag from both the list and the entry's map. If the list becomes empty,
         * computeNormalRows shows the title row instead of this list.
         */
        private void onRemoveTag(TagProfileView view, View view2) {
            taggedProfiles.remove(view.tagTarget);
            currentEntry.tempTaggedProfiles.remove(view.tagTarget);

            refreshRows();
        }

        /**
         * The add cell opens search so a profile can be picked for the current entry.
         */
        private void onSelectedTagClick(View view) {
            setSearchMode(true);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int i) {
            if (holder.getItemViewType() == 1) {
                TagProfileView tagProfileView = (TagProfileView) holder.itemView;
                if (i >= selectedStartRow && i < selectedEndRow) {
                    // Tag positions are shifted by selectedStartRow, so position 1 maps to
                    // taggedProfiles index 0.
                    tagProfileView.tagTarget = taggedProfiles.get(i - selectedStartRow);
                    tagProfileView.setProfile(tagProfileView.tagTarget.profile);
                }
            }

        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view;
            if (i == 1) {
                TagProfileView profileItemView = new TagProfileView(getContext());
                profileItemView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                androidx.recyclerview.widget.RecyclerView.LayoutParams layoutParams = new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -2);
                profileItemView.setLayoutParams(layoutParams);
                profileItemView.removeButton.setOnClickListener(v -> onRemoveTag(profileItemView, v));
                view = profileItemView;
            } else {
                AddTagView addTagView = new AddTagView(getContext());
                addTagView.setLayoutParams(new BaseRecyclerView.LayoutParams(-1, -2));
                addTagView.setOnClickListener(v -> onSelectedTagClick(v));
                view = addTagView;
            }
            BaseRecyclerView.LayoutParams layoutParams = new BaseRecyclerView.LayoutParams(-1, -2);
            view.setLayoutParams(layoutParams);
            RecyclerView2.ViewHolder viewHolder = new RecyclerView2.ViewHolder(view);
            return viewHolder;
        }

    }

    /**
     * Maps the fragment's row indices to view types. Screen sizes are read once, when the adapter
     * is constructed.
     */
    private class TagPeopleAdapter extends RecyclerView2.Adapter {

        private final Context context;
        int screenWidth;
        int listHeight;

        public TagPeopleAdapter(Context context) {
            this.context = context;
            screenWidth = ScreenUtils.getScreenWidth((Activity) context);
            // Height below the action bar. Example: 1080×2200 with a 150 bar gives 2050, leaving
            // 970 under the square preview for the title or selected list.
            listHeight = ScreenUtils.getScreenHeight((Activity) context) - actionBar.getHeight();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Absent rows hold -1 and never match a bound position. Any position that matches no
            // row falls through to type 2, an EmptyCell.
            if (position == headerRow) {
                return 0;
            } else if (position == titleRow) {
                return 1;
            } else if (position >= profilesStartRow && position < profilesEndRow) {
                return 3;
            } else if (position == selectedListRow) {
                return 4;
            } else if (position == noResultRow) {
                return 6;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int i) {

            switch (holder.getItemViewType()) {
                case 0:
                    PostTagItemView postTagItemView = (PostTagItemView) holder.itemView;
                    // The preview shows the entry at selectedPhotoIndex, which onTagRemoved
                    // updates.
                    postTagItemView.setPost(sendingPost, selectedPhotoIndex);
                    break;
                case 1:
                    TextView txt = (TextView) holder.itemView;
                    // Drafts with more than one entry get a second hint line.
                    if (sendingPost.photoEntries.size() > 1) {
                        txt.setText(String.format("%s\n%s", context.getString(app.melvavio.main.R.string.melvavio_tag_people_single), context.getString(app.melvavio.main.R.string.melvavio_tag_people_multi)));
                    } else {
                        txt.setText(context.getString(app.melvavio.main.R.string.melvavio_tag_people_single));
                    }
                    break;
                case 3: {

                    ProfileItemView profileItemView = (ProfileItemView) holder.itemView;
                    if (i >= profilesStartRow && i < profilesEndRow) {
                        final MelvavioProfileObject profile = profiles.get(i - profilesStartRow);
                        profileItemView.setProfile(profile, currentAccount);
                    }
                }
                break;
                case 4:
                    // Binding this row sets the nested range: start 1, end 1 + tag count, for
                    // example 1 and 4 for three tags. The nested adapter is then refreshed.
                    selectedStartRow = 1;
                    selectedEndRow = selectedStartRow + taggedProfiles.size();
                    selectedTagsAdapter.notifyDataSetChanged();
                    break;

                case 6: {
                    SearchTextCell searchNoResultView = (SearchTextCell) holder.itemView;

                    if (searchView != null) {
                        // The query is trimmed. Blank text shows nothing; otherwise $arg1 becomes
                        // the quoted query, for example "ali" in quotes.
                        String query = searchView.getText().trim();
                        if (query.isEmpty()) {
                            searchNoResultView.setText("");
                        } else {
                            searchNoResultView.setText(StringResources.getString(app.melvavio.main.R.string.melvavioSearchNoResult).replace("$arg1", "\"" + query + "\""));
                        }
                    }
                }
                break;

            }
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view;
            switch (i) {
                case 0:
                    // onTagTapped stores the point under the null key and opens search.
                    // onTagRemoved switches the current entry to index, after dropping pending
                    // points and closing search. It reloads taggedProfiles only for non-photo
                    // entries.
                    PostTagItemView cameraPreviewView = new PostTagItemView(context, new PostTagLayout.TagActionListener() {
                        @Override
                        public void onCancel() {
                            setSearchMode(false);
                        }

                        @Override
                        public void onTagTapped(TagPoint tagPoint, int index) {
                            currentEntry.tempTaggedProfiles.put(null, tagPoint);
                            setSearchMode(true);
                        }

                        @Override
                        public void onTagRemoved(int index) {
                            if (sendingPost != null) {

                                removeNullTags();
                                setSearchMode(false);

                                currentEntry = sendingPost.photoEntries.get(index);
                                selectedPhotoIndex = index;
                                taggedProfiles = null;
                                if (!isCurrentPhoto()) {
                                    taggedProfiles = new ArrayList<>();
                                    taggedProfiles.addAll(currentEntry.tempTaggedProfiles.keySet());
                                }
                            } else {
                                currentEntry = null;
                            }

                            refreshRows();
                        }
                    });
                    // A square preview, screen width on each side.
                    cameraPreviewView.setLayoutParams(new BaseRecyclerView.LayoutParams(screenWidth, screenWidth));
                    view = cameraPreviewView;
                    break;
                case 1:

                    TextView textView = new TextView(context);
                    int padding = AndroidUtilities.dp(16.0F);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setGravity(Gravity.CENTER);
                    // setTextAlignment exists only from API 17, so older devices rely on gravity
                    // alone.
                    if (Build.VERSION.SDK_INT >= 17) {
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    textView.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
                    textView.setTypeface(ThemeUtils.getTypeface());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setLineSpacing(AndroidUtilities.dp(8.0F), 1.0f);


                    textView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    // Fills the space left under the square preview.
                    textView.setLayoutParams(new BaseRecyclerView.LayoutParams(screenWidth, listHeight - screenWidth));
                    view = textView;
                    break;
                case 4: {
                    RecyclerView2 profileItemView = new RecyclerView2(context);
                    selectedTagsAdapter = new SelectedTagsAdapter();
                    profileItemView.setAdapter(selectedTagsAdapter);
                    // A vertical nested list: the add cell first, then one row per tag.
                    profileItemView.setLayoutManager(new HorizontalLayoutManager(context, LinearLayout.VERTICAL, false));
                    profileItemView.setLayoutParams(new BaseRecyclerView.LayoutParams(screenWidth, listHeight - screenWidth));
                    view = profileItemView;
                    break;
                }

                case 6:
                    SearchTextCell searchNoResultView = new SearchTextCell(context, true);
                    searchNoResultView.setLayoutParams(new BaseRecyclerView.LayoutParams(-1, -2));
                    view = searchNoResultView;
                    break;


                case 3: {
                    ProfileItemView profileItemView = new ProfileItemView(context, false, true);
                    profileItemView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    BaseRecyclerView.LayoutParams layoutParams = new BaseRecyclerView.LayoutParams(-1, -2);
                    profileItemView.setLayoutParams(layoutParams);
                    profileItemView.showFollowButton = false;
                    view = profileItemView;
                    break;
                }

                default:
                    view = new EmptyCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }

            return new RecyclerView2.ViewHolder(view);

        }

        /**
         * Title, selected-list and search-result rows span the full width; the header and
         * no-result rows do not.
         */
        @Override
        public boolean isFullSpan(BaseRecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return position == titleRow || position == selectedListRow
                    || (isSearching && position >= profilesStartRow && position < profilesEndRow);
        }
    }

}
