/*
 * Shows a screen of notification switches grouped into sections, loads the current values from the
 * API and saves only the switches the user flipped. createView builds the action bar, a list and
 * its adapter, fixes the row positions with assignRowIndexes and starts loadSettings, which stores
 * the fetched object in the settings store and refreshes the list. Each tap on a switch row
 * records the new value under its parameter name in changedSettings. Pressing done sends that map
 * through submitSettings; on success applyChangedSettings copies the values into the stored
 * settings object and the fragment closes, while on failure the done button comes back so the user
 * can retry.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GetNotificationSettingOutput;
import ir.velsavan.iptv.model.messenger.GetSettingInput;
import ir.velsavan.iptv.model.messenger.NotificationSettingObject;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.messenger.SetSettingOutput;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import localization.StringResources;

public class NotificationSettingsFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Created in createView; loadSettings and onResume check it for null because they only refresh
     * it.
     */
    private NotificationSettingsAdapter adapter;
    private ActionBarMenuItem doneButton;
    private RecyclerView2 listView;
    /**
     * Lives inside the done button and takes the icon's place while a save request is in flight;
     * animateProgress swaps the two.
     */
    private CheckProgressView progressView;
    /**
     * Settings object last read from the API or the settings store; the check-row binding
     * overwrites it from the store on every bind.
     */
    private NotificationSettingObject notificationSetting;
    private Disposable disposable;
    /**
     * Parameter name to Boolean for every switch flipped since the screen opened; stays null until
     * the first flip, which done uses to tell "nothing changed" and close without a request.
     * Flipping a switch twice keeps the key with its latest value.
     */
    private Map<String, Object> changedSettings;

    /**
     * Set when a save starts and cleared only on failure, so repeated done taps cannot send a
     * second request.
     */
    private boolean isSaving;
    /**
     * The swap animation currently running, or null; its listener compares against this to ignore
     * a set that was replaced.
     */
    private AnimatorSet animatorSet;

    /**
     * Total list rows; stays 0 until assignRowIndexes runs, so the adapter reports no rows before
     * then.
     */
    private int rowCount = 0;

    /**
     * Adapter positions of each row, filled in order by assignRowIndexes; the adapter and the tap
     * handler compare positions against these rather than fixed numbers.
     */
    private int messagesHeaderRow;
    private int userNotificationRow;
    private int userPreviewRow;
    private int userFooterRow;
    private int groupsHeaderRow;
    private int groupNotificationRow;
    private int groupPreviewRow;
    private int groupFooterRow;
    private int channelsHeaderRow;
    private int channelNotificationRow;
    private int channelPreviewRow;
    private int channelFooterRow;
    private int inAppHeaderRow;
    private int inAppSoundRow;
    private int inAppFooterRow;
    // never assigned by assignRowIndexes, so it keeps its default of 0
    private int inAppPreviewRow;
    private int eventsHeaderRow;
    private int newContactsRow;
    private int eventsFooterRow;

    /**
     * Only tags the fragment's type and name; the view and data are set up in createView.
     */
    public NotificationSettingsFragment() {
        fragmentType = FragmentType.Messenger;
        fragmentName = "NotificationsSettingsActivity";
    }

    @Override
    public boolean onFragmentCreate() {
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    /**
     * Fetches the notification settings once; an error or an empty result leaves the stored
     * settings and the list as they were.
     */
    public void loadSettings() {

        compositeDisposable.add(getApi().getNotificationSetting(new GetSettingInput()).subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<GetNotificationSettingOutput>>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(MessangerOutput<GetNotificationSettingOutput> getNotificationSettingOutputMessangerResult) {
                // Both the wrapper and its data can be absent, and only a full response replaces
                // the current settings.
                if (getNotificationSettingOutputMessangerResult != null && getNotificationSettingOutputMessangerResult.data != null) {
                    notificationSetting = getNotificationSettingOutputMessangerResult.data.notification_setting;
                    // Binding reads switch values from the store, not from this field, so the new
                    // object must go into the store before the list is refreshed.
                    getSettingsStore().setNotificationSetting(notificationSetting);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }));
    }
    /**
     * Rebinding on resume makes every switch reread the settings store, picking up changes made
     * while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        // Builds the whole screen; the order at the end matters because rows must be numbered
        // before the list lays out and before loaded data triggers a refresh.
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("اعلان ها");
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.setActionBarMenuOnItemClick(new ir.jallavan.ui.ActionBar.ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Back-arrow click closes the screen at once and discards any unsaved flips.
                if (id == -1) {
                    finishFragment();
                }
                // Id 1 is the done item added below with addItemWithWidth.
                if (id == 1) {
                    if (isSaving) {
                        return;
                    }
                    // No switch was flipped, so there is nothing to send and the screen simply
                    // closes.
                    if (changedSettings == null) {
                        finishFragment();
                        return;
                    }
                    // Raised before the request starts so the guard above blocks taps until the
                    // request fails or the screen closes.
                    isSaving = true;
                    submitSettings();
                }
            }
        });
        // Its id 1 ties this item to the click handler above.
        doneButton = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56.0f));

        // Starts hidden; animateProgress shows it and scales it in when a save begins.
        progressView = new CheckProgressView(context, 1);
        doneButton.addView(progressView, LayoutHelper.createFrame(-1, -1));
        progressView.setVisibility(View.INVISIBLE);
        fragmentView = new FrameLayout(context);
        ((FrameLayout)fragmentView).setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        listView = new RecyclerView2(context);
        // With no item or layout animation, notifyDataSetChanged just rebinds the switches in
        // place.
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setLayoutManager(new HorizontalLayoutManager(context, 1, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        ((FrameLayout)fragmentView).addView(listView, LayoutHelper.createFrame(-1, -1));
        // Taps go to onSettingToggled with the tapped view and its adapter position.
        listView.setAdapter(adapter = new NotificationSettingsAdapter(context));
        listView.setOnItemClickListener((view, position) -> {
            onSettingToggled(view, position);
        });

        // Fills rowCount and every row index; before this the adapter reports zero rows.
        assignRowIndexes();
        // Runs last so its result refreshes an adapter whose rows are already numbered.
        loadSettings();

        return fragmentView;
    }



    /**
     * Cross-fades the done icon and the progress view over 150 ms: true shrinks the icon to 0.1
     * scale and alpha 0 while growing the progress view to full size, false does the reverse. Does
     * nothing before createView has made the button.
     */
    private void animateProgress(final boolean progress) {
        if (doneButton == null) {
            return;
        }

        // Cancelling fires the old set's cancel callback while the field still points at it, so
        // the field is cleared and the old set's end callback no longer hides anything.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();
        // The button is disabled at the start of the swap so it cannot be pressed while the
        // request runs.
        if (progress) {
            progressView.setVisibility(View.VISIBLE);
            doneButton.setEnabled(false);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 0.0f),
                    ObjectAnimator.ofFloat(progressView, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(progressView, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(progressView, "alpha", 1.0f));
        } else {
            // The icon is made visible before it fades back in, because the end of the earlier
            // swap set it INVISIBLE.
            doneButton.getImageView().setVisibility(View.VISIBLE);
            doneButton.setEnabled(true);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(progressView, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(progressView, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(progressView, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 1.0f));
        }
        // Views are only hidden once a swap has really finished, so a cancelled swap never leaves
        // both views invisible.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Only the current set clears the field; a stale set must not wipe out a newer
                // one.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a forward swap the icon is hidden; after a reverse swap the progress view
                // is hidden.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!progress) {
                        progressView.setVisibility(View.INVISIBLE);
                    } else {
                        doneButton.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Row kinds from getItemViewType that pick the cell class in onCreateViewHolder and the bind
     * branch in onBindViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CHECK = 1;
    private static final int VIEW_TYPE_DIVIDER = 2;

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
    }

    /**
     * Numbers the rows from 0 in display order: the message section takes 0 to 3, groups 4 to 7,
     * channels 8 to 11, in-app 12 to 14 and events 15 to 17, leaving rowCount at 18. Calling it
     * again yields the same numbers because it starts from 0.
     */
    private void assignRowIndexes() {
        rowCount = 0;
        messagesHeaderRow = rowCount++;
        userNotificationRow = rowCount++;
        userPreviewRow = rowCount++;
        userFooterRow = rowCount++;

        groupsHeaderRow = rowCount++;
        groupNotificationRow = rowCount++;
        groupPreviewRow = rowCount++;
        groupFooterRow = rowCount++;

        channelsHeaderRow = rowCount++;
        channelNotificationRow = rowCount++;
        channelPreviewRow = rowCount++;
        channelFooterRow = rowCount++;

        inAppHeaderRow = rowCount++;
        inAppSoundRow = rowCount++;
        inAppFooterRow = rowCount++;

        eventsHeaderRow = rowCount++;
        newContactsRow = rowCount++;
        eventsFooterRow = rowCount++;
    }

    /**
     * Flips a tapped switch and records its new value under the matching parameter name; taps on
     * headers or dividers and taps after the activity is gone change nothing.
     */
    private void onSettingToggled(View sType,int position) {
        if (getParentActivity() == null) {
            return;
        }


        // Only switch cells hold a setting; header and divider cells fall through untouched.
        if (sType instanceof TextSwitchCell) {
            TextSwitchCell checkCell = (TextSwitchCell) sType;

            // The visible switch is flipped first and its new state is what gets recorded, so map
            // and screen agree.
            checkCell.setChecked(!checkCell.isChecked());

            // Created on the first switch tap, which is what makes done send a request instead of
            // closing.
            if (changedSettings == null) {
                changedSettings = new HashMap<>();
            }

            // Maps the tapped position to its parameter name, for example position 5 is
            // groupNotificationRow and gives group_notification; a position that matches no switch
            // leaves it null.
            String whichsetting = null;
            if (position == userNotificationRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.user_notification.name();
            }else if (position == userPreviewRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.user_message_preview.name();
            } else if (position == groupNotificationRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.group_notification.name();
            } else if (position == groupPreviewRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.group_message_preview.name();
            } else if (position == channelNotificationRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.channel_notification.name();
            } else if (position == channelPreviewRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.channel_message_preview.name();
            } else if (position == inAppSoundRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.in_app_sound.name();
            } else if (position == inAppPreviewRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.in_app_preview.name();
            } else if (position == newContactsRow) {
                whichsetting = NotificationSettingObject.ParameterNameEnum.new_contacts.name();
            }

            // A later tap on the same switch overwrites the earlier value, so only the final state
            // is sent.
            if (whichsetting != null)
                changedSettings.put(whichsetting, checkCell.isChecked());

        }
    }

    /**
     * Shows the progress spinner and sends the changed map to the API; the result callbacks decide
     * whether the screen closes or the button comes back.
     */
    private void submitSettings() {
        animateProgress(true);
        if (disposable != null) {
            disposable.dispose();
        }

        // The map goes to the request object as is, holding only the flipped switches.
        if (changedSettings != null && !changedSettings.isEmpty()) {


            compositeDisposable.add(getApi().setSetting(new SetSettingInput(changedSettings)).subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<SetSettingOutput>>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    // Clearing the flag and restoring the button lets done be pressed again;
                    // changedSettings is kept, so a retry resends the same values.
                    isSaving = false;
                    animateProgress(false);
                }

                @Override
                public void onNext(MessangerOutput<SetSettingOutput> setSettingOutputMessangerOutput) {
                    // On success the changes are copied into the local settings and saved to the
                    // store before the screen closes.
                    animateProgress(false);
                    applyChangedSettings();
                    finishFragment();
                }
            }));
        }


    }

    /**
     * Copies each recorded value into the matching field of notificationSetting, then saves that
     * object to the settings store so later screens and rebinds see the new values.
     */
    private void applyChangedSettings() {
        for (String key : changedSettings.keySet()) {
            try {
                // valueOf throws on a name with no matching constant; the catch below skips that
                // key and keeps going.
                NotificationSettingObject.ParameterNameEnum whichsetting = NotificationSettingObject.ParameterNameEnum.valueOf(key);
                if (whichsetting == NotificationSettingObject.ParameterNameEnum.user_notification){
                    // Values were stored as Booleans by onSettingToggled, so this cast matches
                    // what the map holds.
                    notificationSetting.user_notification = (Boolean) changedSettings.get(key);
                }else if (whichsetting == NotificationSettingObject.ParameterNameEnum.user_message_preview){
                    notificationSetting.user_message_preview = (Boolean) changedSettings.get(key);
                }else if (whichsetting == NotificationSettingObject.ParameterNameEnum.group_notification){
                    notificationSetting.group_notification = (Boolean) changedSettings.get(key);
                }else if (whichsetting == NotificationSettingObject.ParameterNameEnum.group_message_preview){
                    notificationSetting.group_message_preview = (Boolean) changedSettings.get(key);
                }else if (whichsetting == NotificationSettingObject.ParameterNameEnum.channel_notification){
                    notificationSetting.channel_notification = (Boolean) changedSettings.get(key);
                }else if (whichsetting == NotificationSettingObject.ParameterNameEnum.channel_message_preview){
                    notificationSetting.channel_message_preview = (Boolean) changedSettings.get(key);
                }else if (whichsetting == NotificationSettingObject.ParameterNameEnum.in_app_sound){
                    notificationSetting.in_app_sound = (Boolean) changedSettings.get(key);
                }else if (whichsetting == NotificationSettingObject.ParameterNameEnum.in_app_preview){
                    notificationSetting.in_app_preview = (Boolean) changedSettings.get(key);
                }else if (whichsetting == NotificationSettingObject.ParameterNameEnum.new_contacts){
                    notificationSetting.new_contacts = (Boolean) changedSettings.get(key);
                }


            } catch (Exception e) {
                // A failure on one key only skips that key; the other keys are still applied and
                // the store is still updated.
                continue;
            }
        }

        // Runs once after all keys have been copied.
        getSettingsStore().setNotificationSetting(notificationSetting);
    }

    /**
     * Feeds the list from the row indexes and the settings store; it keeps no data of its own
     * apart from the context used to build cells.
     */
    private class NotificationSettingsAdapter extends RecyclerView2.SelectionAdapter {

        private Context context;

        public NotificationSettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers are checked first, then switches, then footers; any position that matches
            // none of them falls back to a header.
            if (position == messagesHeaderRow || position == groupsHeaderRow || position == channelsHeaderRow || position == inAppHeaderRow || position == eventsHeaderRow) {
                return VIEW_TYPE_HEADER;
            } else if (position == userNotificationRow || position == userPreviewRow ||
                    position == groupNotificationRow || position == groupPreviewRow ||
                    position == channelNotificationRow || position == channelPreviewRow ||
                    position == inAppSoundRow || position == inAppPreviewRow ||
                    position == newContactsRow) {
                return VIEW_TYPE_CHECK;
            } else if (position == userFooterRow || position == groupFooterRow || position == channelFooterRow || position == inAppFooterRow || position == eventsFooterRow) {
                return VIEW_TYPE_DIVIDER;
            }
            return VIEW_TYPE_HEADER;
        }

        @Override
        public int getItemCount() {
            // 18 once assignRowIndexes has run, 0 before.
            return rowCount;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            // Binds by view type; divider rows need no data, so they have no case.
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_HEADER: {
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    if (position == messagesHeaderRow) {
                        headerCell.setText("اعلان های پیام");
                    } else if (position == groupsHeaderRow) {
                        headerCell.setText("اعلان های گروه");
                    } else if (position == channelsHeaderRow) {
                        headerCell.setText("اعلان های کانال");
                    } else if (position == inAppHeaderRow) {
                        headerCell.setText("اعلان های درون برنامه ای");
                    } else if (position == eventsHeaderRow) {
                        headerCell.setText("رویدادها");
                    }

                    break;
                }
                case VIEW_TYPE_CHECK: {
                    TextSwitchCell checkCell = (TextSwitchCell) holder.itemView;
                    // Values come from the settings store on every bind, which is why loadSettings
                    // and applyChangedSettings write to the store before refreshing.
                    notificationSetting = getSettingsStore().getNotificationSetting();
                    if (position == userNotificationRow) {
                        checkCell.bind("نمایش اعلان ها", notificationSetting.user_notification,true);
                    } else if (position == userPreviewRow) {
                        checkCell.bind("پیش نمایش پیام", notificationSetting.user_message_preview,true);
                    } else if (position == groupNotificationRow) {
                        checkCell.bind("نمایش اعلان ها", notificationSetting.group_notification,true);
                    } else if (position == groupPreviewRow) {
                        checkCell.bind("پیش نمایش پیام", notificationSetting.group_message_preview,true);
                    } else if (position == channelNotificationRow) {
                        checkCell.bind("نمایش اعلان ها", notificationSetting.channel_notification,true);
                    } else if (position == channelPreviewRow) {
                        checkCell.bind("پیش نمایش پیام", notificationSetting.channel_message_preview,true);
                    } else if (position == inAppSoundRow) {
                        checkCell.bind("صداهای درون برنامه", notificationSetting.in_app_sound,true);
                    } else if (position == inAppPreviewRow) {
                        checkCell.bind("پیش نمایش درون برنامه", notificationSetting.in_app_preview,false);
                    }
                    else if (position == newContactsRow) {
                        // The event label puts the app's localized name, read from resources, into
                        // the text.
                        checkCell.bind("مخاطب به " + StringResources.getString(R.string.AppNameFarsi) + " پیوست", notificationSetting.new_contacts,true );


                    }
                    break;
                }
            }
        }


        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            // Positions 0, 4, 8 and 12 are the first four section headers as numbered by
            // assignRowIndexes, so they cannot be selected; these numbers must change if the row
            // order changes.
            int position = holder.getAdapterPosition();
            return position != 0 && position != 4 && position != 8 && position != 12;
        }

        /**
         * Picks the cell class from the view type; header and switch cells get a white background
         * so they stand out from the gray screen behind the list.
         */
        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    view = new HeaderCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case VIEW_TYPE_CHECK:
                    view = new TextSwitchCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case VIEW_TYPE_DIVIDER:
                    // Divider cells keep no background of their own, so the gray window shows
                    // between sections.
                    view = new cells.ShadowSectionCell(context);
                    break;
                default:
                    view = new cells.TextInfoPrivacyCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }
            return new RecyclerView2.Holder(view);
        }
    }
}
