/*
 * Shows a settings screen where the user picks between two live broadcast modes, stored as the
 * boolean preference LiveBroadCastExternalMode. createView reads that preference into selectedMode
 * and builds a list of four rows: header, internal-mode radio, external-mode radio, help text. A
 * click on either radio row writes the preference at once, records the old and new modes in
 * previousMode and selectedMode, and asks the adapter to rebind. The adapter then reads those
 * fields to decide which radio row to uncheck and which to check.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import cells.ShadowSectionCell;
import cells.TextInfoPrivacyCell;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.InstaProfileSettingObject;
import ir.velsavan.iptv.model.SetStorySettingInput;
import ir.ralbefen.messenger.manager.MessengerPreferences;

import java.util.Map;

import localization.StringResources;

public class LiveSettingFragment extends ActionBarHost {

    private CheckProgressView loadingView;
    private RecyclerView2 listView;
    private ActionBarMenuItem doneMenuItem;
    private LiveSettingAdapter adapter;
    private boolean saveInProgress;
    /**
     * Only checked for null by the done action; a null value makes done simply close the screen.
     */
    private Map<String, Object> pendingSettings;
    private int rowCount;
    private int broadCastModeRow;
    private int internalModeRow;
    private int externalModeRow;
    /**
     * Current mode: 0 means internal, 1 means external, matching the preference being false or
     * true.
     */
    private int selectedMode;
    /**
     * Mode that was selected before the latest click, or -1 when there is none; the adapter
     * unchecks the radio row whose mode equals this.
     */
    private int previousMode = -1;
    private int storyMode;
    /**
     * Passed to setChecked as its second argument while binding radio rows, so it is true only
     * after a real mode switch since the last resume.
     */
    private boolean modeChanged;

    private InstaProfileSettingObject profileSettings;
    /**
     * Stays -1 until updateRows assigns the help position.
     */
    private int helpRow = -1;

    public LiveSettingFragment() {

        fragmentType = FragmentType.Messenger;
        fragmentName = "LiveSettingActivity";
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();

        updateRows();

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing these on resume means a later rebind sets checks without the change flag and
        // does not touch the row unchecked by an earlier switch.
        previousMode = -1;
        modeChanged = false;
    }

    /**
     * Works only once profileSettings is set and storyMode is 0. It maps the story reply setting
     * onto selectedMode (AllFollowers to 0, Off to 1, FollowersFollowBack to 2). Any other value
     * leaves selectedMode unchanged.
     */
    private void loadStoryReplyMode() {
        if (profileSettings == null) return;
        SetStorySettingInput.StoryAllowReplyEnum story_allow_reply = null;
        if (storyMode == 0) {
            story_allow_reply = profileSettings.story_allow_reply;
            if (story_allow_reply == SetStorySettingInput.StoryAllowReplyEnum.AllFollowers) {
                selectedMode = 0;
            } else if (story_allow_reply == SetStorySettingInput.StoryAllowReplyEnum.Off) {
                selectedMode = 1;
            } else if (story_allow_reply == SetStorySettingInput.StoryAllowReplyEnum.FollowersFollowBack) {
                selectedMode = 2;
            }

        }
    }

    @Override
    public View createView(Context context) {

        // The stored flag seeds the selection, so the screen reopens on the last chosen mode;
        // false is assumed when nothing was stored.
        boolean b = getMessengerPreferences().getBooleanPref(MessengerPreferences.Key.LiveBroadCastExternalMode, false);
        if (b) {
            selectedMode = 1;
        } else {
            selectedMode = 0;
        }

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(StringResources.getString(R.string.liveSetting));
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);


        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; 1 is the done item created below with that same id.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (getParentActivity() == null) {
                        return;
                    }
                    // Guards against repeated taps on done while a save is already marked as
                    // running.
                    if (saveInProgress) {
                        return;
                    }
                    if (pendingSettings == null) {
                        finishFragment();
                        return;
                    }
                    saveInProgress = true;
                }
            }
        });
        // The id 1 given here is the one the click handler above tests for.
        doneMenuItem = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56.0F));

        doneMenuItem.setVisibility(View.VISIBLE);
        loadingView = new CheckProgressView(context, 1);

        // The progress view sits inside the done item and starts invisible.
        doneMenuItem.addView(loadingView, LayoutHelper.createFrame(-1, -1));
        loadingView.setVisibility(View.INVISIBLE);


        adapter = new LiveSettingAdapter(context);


        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));

        listView = new RecyclerView2(context);
        listView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> onRowClicked(view, position));

        // Called after the preference read, so when it applies, its mapping replaces the mode
        // taken from the preference.
        loadStoryReplyMode();


        // Rows were already numbered in onFragmentCreate, but the adapter was null then; this call
        // repeats the numbering and notifies the new adapter.
        updateRows();

        return fragmentView;
    }

    /**
     * Clicks on the header or help rows fall through and do nothing.
     */
    private void onRowClicked(View view, int position) {

        if (position == internalModeRow || position == externalModeRow) {
            // Despite its name, this local ends up holding the newly chosen mode, 0 or 1.
            int oldMode = selectedMode;

            if (position == internalModeRow) {
                // The preference is written before the no-change check, so tapping the already
                // selected row rewrites the same value.
                getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.LiveBroadCastExternalMode, false);
                oldMode = 0;
            } else if (position == externalModeRow) {
                getMessengerPreferences().putBooleanPref(MessengerPreferences.Key.LiveBroadCastExternalMode, true);
                oldMode = 1;
            }


            // Example: selectedMode 0 and the external row is tapped, so the local is 1;
            // previousMode becomes 0 and selectedMode 1, and the rebind unchecks internal and
            // checks external.
            if (oldMode == selectedMode) return;
            modeChanged = true;
            previousMode = selectedMode;
            selectedMode = oldMode;
            updateRows();
            return;
        }


    }

    private void updateRows() {

        // Positions are fixed: header 0, internal 1, external 2, help 3, giving rowCount 4.
        rowCount = 0;
        broadCastModeRow = rowCount++;
        internalModeRow = rowCount++;
        externalModeRow = rowCount++;
        helpRow = rowCount++;

        // Needed because onFragmentCreate runs before createView builds the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private class LiveSettingAdapter extends RecyclerView2.SelectionAdapter {

        private Context context;

        public LiveSettingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Only the two radio rows react to touches; the header and help rows are not
            // selectable.
            return position == internalModeRow || position == externalModeRow;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, final int position) {

            switch (holder.getItemViewType()) {
                case 0: {
                    ShadowSectionCell cell = (ShadowSectionCell) holder.itemView;
                }
                break;
                case 1: {
                    TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                    // Clearing first matters because a recycled info cell could still show earlier
                    // text when the position is not the help row.
                    cell.setText("");

                    if (position == helpRow) {
                        cell.setText(StringResources.getString(R.string.liveBroadCastModeHelp));
                    }
                }
                break;
                case 2: {
                    HeaderCell cell = (HeaderCell) holder.itemView;
                    // With any storyMode other than 0, the header keeps whatever text it had.
                    if (position == broadCastModeRow && storyMode == 0) {
                        cell.setText(StringResources.getString(R.string.liveSettingBroadCastMode));
                    }
                }
                break;
                case 3: {
                    RadioCell cell = (RadioCell) holder.itemView;
                    // Holds the mode this row stands for, 0 for internal and 1 for external, for
                    // the check decision below.
                    int modeString = 0;
                    String text = null;
                    if (position == internalModeRow) {
                        text = StringResources.getString(R.string.liveSettingInternalBroadCast);
                        cell.setText(text, previousMode == 0, true);
                        modeString = 0;
                    }

                    else if (position == externalModeRow) {
                        text = StringResources.getString(R.string.liveSettingExternalBroadCast);
                        cell.setText(text, previousMode == 1, false);
                        modeString = 1;
                    }
                    // Uncheck the previously selected row, check the current one
                    if (previousMode == modeString) {
                        cell.setChecked(false, modeChanged);
                    } else if (selectedMode == modeString) {
                        cell.setChecked(true, modeChanged);
                    }
                }
                break;
            }
        }

        @Override
        public int getItemViewType(int position) {

            // Maps the fixed positions to view types: 2 header, 3 radio, 1 help text, 0 shadow for
            // any other position.
            if (position == broadCastModeRow) {
                return 2;
            } else if (position == internalModeRow || position == externalModeRow) {
                return 3;
            } else if (position == helpRow) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new ShadowSectionCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 2:
                    view = new HeaderCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                // Type 3 reaches this default branch, so each radio row gets a RadioCell on a
                // white background.
                default:
                    view = new RadioCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }
            return new RecyclerView2.Holder(view);
        }
    }

}
