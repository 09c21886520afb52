/*
 * Shows and edits three profile privacy switches for one messenger profile: private page,
 * accepting private messages, and receiving notifications. createView builds the action bar, its
 * busy indicator and the list, then loadProfile fetches fresh profile data. A successful fetch
 * sets profileLoaded, and refreshRows then replaces the single placeholder row with six rows.
 * Tapping a switch flips it at once and sends an update with the progress animation running. The
 * server's reply becomes the new shared profile and is passed on to MelvavioDataManager, while a
 * failed call rebinds the list from the profile it still holds.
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

import cells.TextInfoPrivacyCell;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.EmptyCell;
import cells.ShadowSectionCell;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.InstaGetProfileInfoInput;
import ir.velsavan.iptv.model.InstaGetProfileInfoOutput;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.InstaUpdateProfileInput;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MelvavioProfileObject;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;

import localization.StringResources;

public class ProfilePrivacyFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    private ActionBarMenuItem doneButton;
    private CheckProgressView progressView;
    private AnimatorSet animatorSet;
    private RecyclerView2 listView;
    /**
     * Number of list rows, rebuilt from zero by each refreshRows call; the adapter's getItemCount
     * returns it directly.
     */
    private int rowCount = 0;

    /**
     * Row indices are assigned in refreshRows; a row that is not shown holds -1, which never
     * equals an adapter position, so it matches nothing in the adapter's checks.
     */
    private int privateRow;
    private int privateDescRow;
    private int messageAllowedRow;
    private int publicDescRow;
    private int muteRow;
    private int defaultDescRow;
    private int shadowRow;
    private int reservedRow1, reservedRow2, reservedRow3, reservedRow4, reservedRow5;
    private PrivacyAdapter adapter;
    /**
     * Profile whose settings are shown and edited; it is replaced by the profile returned from
     * each successful fetch or update, and the adapter binds the switch states from it.
     */
    InstaProfileObject profile;
    /**
     * Becomes true only after a fetch returns a non-null profile; until then refreshRows shows
     * just the placeholder shadow row.
     */
    private boolean profileLoaded;


    public ProfilePrivacyFragment(InstaProfileObject profile) {
        this.fragmentType = FragmentType.Melvavio;
        this.profile = profile;
        profileLoaded = false;
    }


    @Override
    public boolean onFragmentCreate() {
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds row indices on every resume; the adapter null check inside refreshRows covers a
        // resume before createView has run.
        refreshRows();
    }


    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(StringResources.formatString(R.string.MelvavioSettings, StringResources.getString(R.string.MelvavioNameFarsi)));
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back button reports id -1, the only menu id handled here.
                if (id == -1) {
                    finishFragment();
                }
            }
        });


        // The busy indicator sits inside this menu item, and both the indicator and the item's
        // icon start invisible; animateProgressView later swaps their scale and alpha.
        doneButton = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56f));
        progressView = new CheckProgressView(context, 1);
        doneButton.addView(progressView, LayoutHelper.createFrame(-1, -1));
        progressView.setVisibility(View.INVISIBLE);
        doneButton.getImageView().setVisibility(View.INVISIBLE);


        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));


        listView = new RecyclerView2(context);
        // With no item animator, the full rebinds from notifyDataSetChanged apply without change
        // animations.
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setLayoutManager(new HorizontalLayoutManager(context, 1, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1));

        listView.setAdapter(adapter = new PrivacyAdapter(context));
        listView.setOnItemClickListener((view, position) -> {

            updatePrivacySetting(context, view, position);

        });
        // The first build runs before loading, so the list starts with one shadow row because
        // profileLoaded is still false.
        refreshRows();

        loadProfile();

        return fragmentView;
    }

    /**
     * Fetches the current profile by its id; with a null profile nothing is requested and the
     * settings rows never appear.
     */
    private void loadProfile() {
        if (profile == null) {
            return;
        }
        InstaGetProfileInfoInput input = new InstaGetProfileInfoInput();
        // The same id is sent as both the requesting and the target profile, so the fetch is for
        // the profile's own information.
        input.target_profile_id = input.profile_id = profile.id;
        MessangerApi.getInstance(currentAccount).getProfileInfo(input, new MessangerApi.MessangerCallback() {
            @Override
            public void onSuccess(Call call, Object response) {
                InstaGetProfileInfoOutput instaGetProfileInfoOutput = (InstaGetProfileInfoOutput) response;
                // A null profile in the response leaves the old object and the placeholder row in
                // place; API errors and failures below are ignored the same way.
                if (instaGetProfileInfoOutput.profile != null) {
                    profile = instaGetProfileInfoOutput.profile;
                    profileLoaded = true;
                    refreshRows();
                }

            }

            @Override
            public void onApiError(MessangerOutput output) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });


    }

    /**
     * Handles a tap on a switch row: the cell is flipped first, one request names the single
     * changed parameter, and the reply or error brings the profile and list back in line.
     */
    private void updatePrivacySetting(Context context, View view, int position) {
        if (getParentActivity() == null) {
            return;
        }
        // Only switch cells react; taps on any other view type do nothing.
        if (view instanceof TextSwitchCell) {

            final TextSwitchCell cell = (TextSwitchCell) view;
            // The flip happens before the request, so isChecked below already holds the new value
            // the user asked for.
            cell.setChecked(!cell.isChecked());
            InstaUpdateProfileInput input = new InstaUpdateProfileInput();
            input.profile_id = profile.id;
            // Only one of these branches can match, because the three switch rows have distinct
            // indices (0, 2 and 4 once loaded).
            if (position == privateRow) {
                if (cell.isChecked()) {
                    input.profile_status = MelvavioProfileObject.ProfileStatusEnum.Private;

                } else {
                    input.profile_status = MelvavioProfileObject.ProfileStatusEnum.Public;

                }
                input.updated_parameters.add(MelvavioProfileObject.UpdatedParameterEnum.status);
            } else if (position == messageAllowedRow) {
                input.is_message_allowed = cell.isChecked();
                input.updated_parameters.add(MelvavioProfileObject.UpdatedParameterEnum.is_message_allowed);
            } else if (position == muteRow) {
                // The switch shows "get notifications", so its meaning is the opposite of is_mute:
                // checked sends is_mute false, and unchecked sends true.
                input.is_mute = !cell.isChecked();
                input.updated_parameters.add(MelvavioProfileObject.UpdatedParameterEnum.is_mute);
            }

            // The spinner appears before the request and is hidden on success, API error and
            // failure alike.
            animateProgressView(true);
            MessangerApi.getInstance(currentAccount).updateProfile(input, new MessangerApi.MessangerCallback() {
                @Override
                public void onSuccess(Call call, Object response) {
                    animateProgressView(false);
                    // The update reply is read as the same output type as the profile fetch, and
                    // its profile replaces the local one.
                    InstaGetProfileInfoOutput instaGetProfileInfoOutput = (InstaGetProfileInfoOutput) response;
                    if (instaGetProfileInfoOutput.profile != null) {
                        profile = instaGetProfileInfoOutput.profile;

                        // Rebuilds the single changed parameter from the tapped position, matching
                        // what was put into input.updated_parameters, for the data manager's
                        // update.
                        Set<MelvavioProfileObject.UpdatedParameterEnum> updated = new HashSet<>();
                        if (position == privateRow) {
                            updated.add(MelvavioProfileObject.UpdatedParameterEnum.status);
                        }
                        if (position == messageAllowedRow) {
                            updated.add(MelvavioProfileObject.UpdatedParameterEnum.is_message_allowed);
                        }
                        if (position == muteRow) {
                            updated.add(MelvavioProfileObject.UpdatedParameterEnum.is_mute);
                        }
                        // The list is not refreshed here; the switch already shows the value that
                        // was just saved.
                        MelvavioDataManager.getInstance(currentAccount).updateProfile(MelvavioProfileObject.createFromOldObject(profile), updated);

                    }
                }

                @Override
                public void onApiError(MessangerOutput output) {
                    ToastHelper.showToast(context, "خطا در تغییر تنظیمات");
                    // As on a failure: the spinner goes and the switches show the unchanged profile.
                    animateProgressView(false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // On failure the profile has not been replaced, so the rebind sets the flipped
                    // switch back to the old stored value.
                    animateProgressView(false);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        }

    }

    /**
     * Cross-fades between the done icon and the progress view over 150 ms; show=true shrinks and
     * fades out the icon while the progress view grows in, and false does the reverse.
     */
    private void animateProgressView(final boolean show) {
        if (doneButton == null) {
            return;
        }
        // Cancelling the running set fires its cancel listener while the field still points to it,
        // so the field is cleared before the new set is assigned.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        if (show) {
            progressView.setVisibility(View.VISIBLE);
            // The item stays disabled while a request is in flight and is enabled again by the
            // hide call.
            doneButton.setEnabled(false);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 0.0f),
                    ObjectAnimator.ofFloat(progressView, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(progressView, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(progressView, "alpha", 1.0f));
        } else {
            doneButton.setEnabled(true);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(progressView, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(progressView, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(progressView, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneButton.getImageView(), "alpha", 1.0f));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Clears the field only if the cancelled set is still the current one, so a newer
                // set is never dropped.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a cancel the field no longer points to the old set, so its end callback
                // skips this block and cannot hide a view the newer animation is showing.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!show) {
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
     * Assigns row positions from the loaded state and rebinds the whole list; it must run after
     * profileLoaded changes for the row count to follow.
     */
    private void refreshRows() {
        // The reserved header rows are all reset to -1, so no position matches them in
        // getItemViewType.
        reservedRow1 = reservedRow2 = reservedRow3 = reservedRow4 = reservedRow5 = -1;
        rowCount = 0;

        // settings rows appear only once the profile has been loaded; until then a single shadow row is shown
        if (profileLoaded) {
            // Once loaded the positions are private 0, its text 1, messages 2, its text 3, mute 4
            // and default text 5, which gives rowCount 6; otherwise shadowRow is 0 and rowCount is
            // 1.
            privateRow = rowCount++;
            privateDescRow = rowCount++;
            messageAllowedRow = rowCount++;
            publicDescRow = rowCount++;
            muteRow = rowCount++;
            defaultDescRow = rowCount++;
            shadowRow = -1;
        } else {
            privateRow = -1;
            privateDescRow = -1;
            messageAllowedRow = -1;
            publicDescRow = -1;
            muteRow = -1;
            defaultDescRow = -1;
            shadowRow = rowCount++;
        }


        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    /**
     * Maps the row indices kept by the fragment to cell types and binds them from the shared
     * profile; it reads the fragment's fields directly, so it holds no row state of its own.
     */
    private class PrivacyAdapter extends RecyclerView2.SelectionAdapter {

        private Context context;

        public PrivacyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * View types: 1 is a switch, 2 a header, 3 an info text, 4 a shadow divider, and 0 any
         * other position. For example, when not loaded, position 0 equals shadowRow and gives 4.
         */
        @Override
        public int getItemViewType(int i) {
            if (i == privateRow || i == messageAllowedRow || i == muteRow) {
                return 1;
            } else if (i == reservedRow1 || i == reservedRow2 || i == reservedRow3 || i == reservedRow4 || i == reservedRow5) {
                return 2;
            } else if (i == defaultDescRow || i == publicDescRow || i == privateDescRow) {
                return 3;
            } else if (i == shadowRow) {
                return 4;
            }
            return 0;
        }

        /**
         * Only the three switch rows are clickable; before loading they are all -1, so no row can
         * be tapped.
         */
        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return position == privateRow || position == messageAllowedRow || position == muteRow;
        }

        /**
         * Each view type from getItemViewType gets its own cell class; types 0 and 1 get a white
         * background and the rest keep their own.
         */
        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new EmptyCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new TextSwitchCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 2:
                    view = new HeaderCell(context);
                    break;
                case 3:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 4:
                    view = new ShadowSectionCell(context);
                    break;
                case 5:
                default:
                    view = new TextSettingsCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }
            return new RecyclerView2.Holder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            // Binding is chosen by the holder's view type first, then by position within that
            // type.
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1: {
                    TextSwitchCell textCell = (TextSwitchCell) holder.itemView;


                    if (position == privateRow) {
                        // A null profile shows every switch as on; otherwise the private switch
                        // follows isPrivate and the message switch follows is_message_allowed.
                        boolean checked = profile == null || profile.isPrivate();
                        textCell.bind("صفحه خصوصی", checked, true);
                    } else if (position == messageAllowedRow) {
                        boolean checked = profile == null || profile.is_message_allowed;
                        textCell.bind("دریافت پیام خصوصی", checked, true);
                    } else if (position == muteRow) {
                        // The notification switch is the inverse of is_mute: a muted profile shows
                        // it off.
                        boolean checked = profile == null || !profile.is_mute;
                        String string = StringResources.formatString(R.string.MelvavioGetNotifications, StringResources.getString(R.string.MelvavioNameFarsi)).toString();
                        textCell.bind(string, checked, true);
                    }
                    break;
                }
                case 3: {
                    TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                    // Each of the three description rows gets its own text with the same grey
                    // divider background.
                    if (position == privateDescRow) {
                        cell.setText("اگر صفحه شما خصوصی باشد، کاربران برای دنبال کردن صفحه شما باید درخواست ارسال کنند و پس از تایید درخواست می توانند عکس ها و فیلم های شما را مشاهده کنند");
                        cell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    } else if (position == publicDescRow) {
                        cell.setText(StringResources.formatString(R.string.MelvavioAccountPrivacyPublic, StringResources.getString(R.string.MelvavioNameFarsi)));
                        cell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    } else if (position == defaultDescRow) {
                        cell.setText(StringResources.formatString(R.string.MelvavioAccountPrivacyDefault, StringResources.getString(R.string.MelvavioNameFarsi)));
                        cell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    }
                    break;
                }
                // The shadow row is the one placeholder shown before the profile loads, drawn with
                // the bottom divider.
                case 4: {
                    ShadowSectionCell cell = (ShadowSectionCell) holder.itemView;
                    cell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    break;
                }
                case 0: {
                    EmptyCell cell = (EmptyCell) holder.itemView;
                    break;
                }
            }
        }
    }
}
