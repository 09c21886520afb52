/*
 * Shows the story settings of one profile as three list rows: a header, a row that opens the
 * reply-permission screen, and a save-to-gallery switch. On creation it asks the API for the
 * settings and stores the answer both in `profileSetting` and in the per-account preferences. On
 * resume, once the view exists, it reads the setting back from preferences. `updateRows` fixes the
 * row positions, and the inner adapter and the click handler use those positions to choose cell
 * types, bind values and react to taps. Toggling the switch updates the local copy at once, then
 * sends only that one changed field to the server and takes the server's returned setting as the
 * new state.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import cells.ShadowSectionCell;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.GetStorySettingInput;
import ir.velsavan.iptv.model.InstaProfileSettingObject;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SetStorySettingInput;
import ir.velsavan.iptv.model.StorySettingOutput;

import java.util.HashSet;

import localization.StringResources;

public class StorySettingsFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Null when the constructor got a null profile; then `loadSettings` sends nothing and every
     * click is ignored.
     */
    private String profileId;

    RecyclerView2 recyclerView;
    StorySettingsAdapter adapter;
    /**
     * Shared by the network callbacks, `onResume` and the adapter; null until a response arrives
     * or preferences are read, and binding shows "Loading" or an unchecked switch meanwhile.
     */
    private InstaProfileSettingObject profileSetting;

    /**
     * `rowCount` and the indices below are set only by `updateRows`, which gives header 0, reply
     * 1, save-to-gallery 2, and a count of 3.
     */
    int rowCount;
    int storyRowIndex;
    int allowReplyRowIndex;
    int saveToGalleryRowIndex;

    public StorySettingsFragment(InstaProfileObject profileObject) {
        super();
        fragmentType = FragmentType.Messenger;
        fragmentName = "StorySettingsActivity";
        profileId = profileObject != null ? profileObject.id : null;
    }

    /**
     * Called from `onFragmentCreate` before `createView`, so `adapter` may still be null when the
     * answer comes; the value still reaches preferences and is shown by `onResume`. Errors are
     * ignored, so rows keep their placeholder text.
     */
    private void loadSettings() {
        if (profileId == null) return;
        GetStorySettingInput getStorySettingInput = new GetStorySettingInput(profileId);
        // The subscription is added to `compositeDisposable` so it is tracked with the fragment's
        // other subscriptions.
        compositeDisposable.add(getApi().getStorySetting(getStorySettingInput).subscribeWith(new DisposableObserver<MessangerOutput<StorySettingOutput>>() {
            @Override
            public void onNext(MessangerOutput<StorySettingOutput> output) {
                if (output != null && output.data != null) {
                    profileSetting = output.data.profile_setting;
                    AppMelvavioPreferences.getInstance(currentAccount).setProfileSetting(profileSetting);
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Disabled cells return early; with the adapter's `isEnabled`, only the reply and
     * save-to-gallery rows get past this check.
     */
    private void onItemClick3(View view, int position) {
        if (view.isEnabled() == false) {
            return;
        }
        if (profileId == null) return;

        if (position == allowReplyRowIndex) {
            if (profileSetting == null) return;
            // The current setting object and profile id are handed to the reply screen; without a
            // loaded setting the tap does nothing.
            presentFragment(new StoryReplySettingsFragment(0, profileSetting, profileId));
        }else if (position == saveToGalleryRowIndex) {
            if (view instanceof TextSwitchCell) {
                TextSwitchCell checkCell = (TextSwitchCell) view;
                // The switch is flipped first and its new state is read back for the request, so
                // the request always carries the value now shown.
                checkCell.setChecked(!checkCell.isChecked());
                SetStorySettingInput setStorySettingInput = new SetStorySettingInput();
                setStorySettingInput.profile_id = profileId;
                setStorySettingInput.story_save_to_gallery = checkCell.isChecked();
                // Keeping the local copy in step means a rebind before the response keeps the new
                // switch state instead of the old one.
                if (profileSetting != null) profileSetting.story_save_to_gallery = checkCell.isChecked();
                // Only `story_save_to_gallery` is listed in `updated_parameters`, so the request
                // names just this one field as changed.
                setStorySettingInput.updated_parameters = new HashSet<>();
                setStorySettingInput.updated_parameters.add(InstaProfileSettingObject.UpdatedParameterEnum.story_save_to_gallery);
                compositeDisposable.add(getApi().setStorySetting(setStorySettingInput).subscribeWith(new DisposableObserver<MessangerOutput<StorySettingOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<StorySettingOutput> output) {
                        if (output != null && output.data != null) {
                            // A response without a setting leaves the optimistic local value in
                            // place; a response with one replaces it and is cached for `onResume`.
                            if (output.data.profile_setting != null) {
                                profileSetting = output.data.profile_setting;
                                AppMelvavioPreferences.getInstance(currentAccount).setProfileSetting(profileSetting);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
            }
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // `loadSettings` runs before `updateRows`; at this point `adapter` is null, so
        // `updateRows` only sets the indices.
        super.onFragmentCreate();
        loadSettings();
        updateRows();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check skips the reload until `createView` has built the adapter, and the preferences
        // copy then overrides the in-memory one.
        if (adapter != null) {
            profileSetting = AppMelvavioPreferences.getInstance(currentAccount).getProfileSetting();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.arrow_back_grey);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("تنظیمات استوری");
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        adapter = new StorySettingsAdapter(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));

        recyclerView = new RecyclerView2(context);
        // Predictive animations, the item animator and the layout animation are all switched off,
        // so the full `notifyDataSetChanged` refreshes used here redraw rows in place.
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false){
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));
        recyclerView.setAdapter(adapter);
        // Row taps go to `onItemClick3` with the adapter position, which is compared against the
        // row indices.
        recyclerView.setOnItemClickListener((view, position) -> onItemClick3(view, position));

        return fragmentView;
    }

    /**
     * Returns the label for the reply option; a value not matched by any branch yields an empty
     * string, and callers check for null before calling.
     */
    String getAllowReplyText(SetStorySettingInput.StoryAllowReplyEnum storyAllowReplyEnum){
        if(storyAllowReplyEnum== SetStorySettingInput.StoryAllowReplyEnum.Off){
            return "هیچ کس";
        }
        else if(storyAllowReplyEnum== SetStorySettingInput.StoryAllowReplyEnum.AllFollowers){
            return "همه";
        }
        else if(storyAllowReplyEnum== SetStorySettingInput.StoryAllowReplyEnum.FollowersFollowBack){
            return StringResources.getString(R.string.followBack);
        }
        return "";
    }

    /**
     * To add a row, take its index from `rowCount++` here in display order, then handle it in
     * `getItemViewType`, `onBindViewHolder` and, if it is tappable, `isEnabled`.
     */
    void updateRows() {
        rowCount = 0;

        storyRowIndex = rowCount++;

        allowReplyRowIndex = rowCount++;
        saveToGalleryRowIndex = rowCount++;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    class StorySettingsAdapter extends RecyclerView2.SelectionAdapter {

        Context context;

        public StorySettingsAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getItemViewType(int position) {
            // Type 0 is a text-and-value cell, 2 a header and 3 a switch; any position that
            // matches no index falls back to type 0.
            if (position == allowReplyRowIndex) {
                return 0;
            } else if (position == saveToGalleryRowIndex) {
                return 3;
            }else if (position == storyRowIndex) {
                return 2;
            }
            return 0;
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new TextSettingsCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new ShadowSectionCell(context);
                    break;
                case 2:
                    view = new HeaderCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 3:
                // An unknown view type also gets a switch cell.
                default:
                    view = new TextSwitchCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }

            return new RecyclerView2.Holder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            // Each branch casts `itemView` to the cell class that `onCreateViewHolder` built for
            // that type, then binds only if the position matches the expected row.
            switch (holder.getItemViewType()) {
                case 0:
                    TextSettingsCell settingsCell = (TextSettingsCell) holder.itemView;
                    if (position == allowReplyRowIndex) {
                        String desc;
                        // If the setting or its reply option is missing, the row shows the
                        // localized "Loading" text instead.
                        if (profileSetting != null && profileSetting.story_allow_reply != null) {
                            desc = getAllowReplyText(profileSetting.story_allow_reply);
                        } else {
                            desc = StringResources.getString("Loading",R.string.Loading);
                        }
                        settingsCell.setTextAndValue(StringResources.getString(R.string.storyAllowReply), desc, true);
                    }
                    break;
                case 2:
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    if (position == storyRowIndex) {
                        headerCell.setText("استوری");
                    }
                    break;
                case 3:
                    TextSwitchCell checkCell = (TextSwitchCell) holder.itemView;
                    if (position == saveToGalleryRowIndex) {
                        // A null setting binds the switch as unchecked.
                        checkCell.bind(StringResources.getString(R.string.saveToGallery), profileSetting != null ? profileSetting.story_save_to_gallery : false, false);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Only the reply and save-to-gallery rows are enabled; the header at index 0 is not,
            // so taps on it stop at the `isEnabled` check in `onItemClick3`.
            return position == allowReplyRowIndex || position == saveToGalleryRowIndex;
        }
    }
}
