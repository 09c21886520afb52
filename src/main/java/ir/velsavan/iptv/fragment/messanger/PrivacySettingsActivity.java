/*
 * Builds the messenger privacy and security screen as a list of header, setting and info rows, and
 * keeps it in step with the server's privacy settings. onFragmentCreate starts the settings
 * request and numbers the rows with buildRows. createView then wires PrivacyAdapter, which reads
 * those row indexes and the shared privacySetting field to pick cell types and labels. Until the
 * request replies, privacySetting is null, value cells show a loading label and the rows that open
 * PrivacyControlFragment do nothing. Clicks go through onRowClick to child fragments or, for the
 * delete-account row, to a months picker; saveDeleteAccountMonths sends the choice to the server
 * and mirrors it locally.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import cells.TextInfoPrivacyCell;

import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.messenger.PasscodeConfig;
import ir.jallavan.rghapp.EmptyCell;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GetPrivacySettingOutput;
import ir.velsavan.iptv.model.messenger.GetSettingInput;
import ir.velsavan.iptv.model.messenger.PrivacySettingObject;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.messenger.SetSettingOutput;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localization.StringResources;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PrivacySettingsActivity extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Created in createView, so it can still be null when the settings request replies; the
     * callbacks that may run that early check for null before notifying.
     */
    PrivacyAdapter adapter;
    RecyclerView2 recyclerView;

    /**
     * Server copy of the privacy values, null until loadPrivacySettings gets a reply carrying
     * data. The same instance is passed to each PrivacyControlFragment opened from this screen.
     */
    PrivacySettingObject privacySetting;

    /**
     * Called with the index of the item picked in the delete-account dialog built in onRowClick.
     * Example: index 2 gives 12, which is sent as the string "12" under the
     * delete_account_not_active_months parameter name; an index outside 0..3 would send 0.
     */
    private void saveDeleteAccountMonths(final DialogInterface dialogInterface, final int i) {
        // maps the chosen option index to the number of inactive months
        int selected=3;
        if (i==0){
            selected = 3;
        }else if (i==1){
            selected = 6;
        }else if (i==2){
            selected = 12;
        }else if (i==3){
            selected = 24;
        }else {
            selected = 0;
        }
            // The progress dialog ignores touches outside but can still be cancelled. Cancelling
            // disposes the request through the listener registered below, so onNext and the local
            // update never run.
            final AlertDialog progressDialog = new AlertDialog(getParentActivity(), 1);
            progressDialog.setMessage(StringResources.getLocalizedString("Loading", R.string.Loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
            // The map carries only the one parameter being changed, keyed by the enum constant's
            // name().
            Map<String, String> data = new HashMap<>();
            data.put(PrivacySettingObject.ParameterNameEnum.delete_account_not_active_months.name(), ""+selected);
            SetSettingInput setSettingInput = new SetSettingInput(data);
            // Copied into a final local because the anonymous observer can only capture
            // effectively final values, and selected is reassigned above.
            final int finalMonth = selected;
            // The 300 ms delay holds the reply back before it is delivered on the AndroidSchedulers.mainThread()
            // scheduler, where the dialog and adapter are touched.
            final DisposableObserver<MessangerOutput<SetSettingOutput>> disposable = getApi().setSetting(setSettingInput).delay(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<MessangerOutput<SetSettingOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<SetSettingOutput> setSettingOutputMessangerOutput) {
                            progressDialog.dismiss();
                            // The delete-account row can be clicked before loadPrivacySettings
                            // has replied. In that case privacySetting is still null here and
                            // the local update is skipped.
                            if (privacySetting != null) {
                                privacySetting.delete_account_not_active_months = finalMonth;
                            }
                            // Rebinds every row so deleteAccountRow shows the new month count.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            // Registered after subscribing because it needs the disposable. Cancelling before the
            // delayed reply arrives drops that reply, so privacySetting keeps its old month value.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    disposable.dispose();
                }
            });

    }

    /**
     * Tags the fragment as Messenger under a fixed name; no view or data is created here.
     */
    public PrivacySettingsActivity() {
        super();
        this.fragmentType = FragmentType.Messenger;
        this.fragmentName = "PrivacySettingsActivity";
    }

    /**
     * Row positions assigned by buildRows. Every one of them stays 0 until buildRows runs, so it
     * must run before the adapter is queried.
     */
    int rowCount;
    int profilePhotoRow;
    int forwardRow;
    int callsRow;
    int groupInviteRow;
    int phoneVisibilityRow;
    int blockedUsersRow;
    int activeSessionsRow;
    int securityHeaderRow;
    int securityInfoRow;
    int twoStepVerificationRow;
    int passcodeRow;
    int privacyHeaderRow;
    int sessionsInfoRow;
    int lastOnlineRow;
    int deleteHeaderRow;
    int deleteAccountRow;
    int deleteInfoRow;
    int phoneHeaderRow;
    int changePhoneRow;
    int changePhoneInfoRow;

    /**
     * Dispatches a click by comparing position against each row index in turn, after ignoring
     * disabled views. The first PrivacyControlFragment argument picks the setting for that row,
     * e.g. 5 for lastOnlineRow and 1 for groupInviteRow. These rows return without action while
     * privacySetting is still null.
     */
    private void onRowClick(View view,int position){
        if (!view.isEnabled()) {
            return;
        }
        if (position==blockedUsersRow){
            presentFragment(new BlockedUsersFragment());
        }else if (position== activeSessionsRow){
            presentFragment(new ActiveSessionsFragment(0));
        }else if (position == deleteAccountRow) {
            // The dialog builder needs the host activity; without one the click is dropped.
            if (getParentActivity() == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(StringResources.getLocalizedString("DeleteAccountTitle", R.string.DeleteAccountTitle));

            // The item order must match the index mapping in saveDeleteAccountMonths: items 0 to 3
            // stand for 3, 6, 12 and 24 months.
            builder.setItems(new CharSequence[]{
                            StringResources.formatString(R.string.Months,3),
                            StringResources.formatString(R.string.Months,6),
                            StringResources.formatString(R.string.Months,12),
                            StringResources.formatString(R.string.Months,24)
                    },
                    (dialogInterface, i) -> saveDeleteAccountMonths(dialogInterface,i));
            builder.setNegativeButton(StringResources.getLocalizedString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        } else if (position==changePhoneRow) {
            presentFragment(new ChangePhoneFragment(3));
        } else if (position==phoneVisibilityRow) {
            if (privacySetting == null) {
                return;
            }
            presentFragment(new PrivacyControlFragment(0, privacySetting));
        }else if (position==lastOnlineRow) {
            if (privacySetting == null) {
                return;
            }
            presentFragment(new PrivacyControlFragment(5, privacySetting));
        }else if (position==profilePhotoRow) {
            if (privacySetting == null) {
                return;
            }
            presentFragment(new PrivacyControlFragment(2, privacySetting));
        }else if (position==forwardRow) {
            if (privacySetting == null) {
                return;
            }
            presentFragment(new PrivacyControlFragment(3, privacySetting));
        }else if (position==callsRow) {
            if (privacySetting == null) {
                return;
            }
            presentFragment(new PrivacyControlFragment(4, privacySetting));
        }else if (position==groupInviteRow) {
            if (privacySetting == null) {
                return;
            }
            presentFragment(new PrivacyControlFragment(1, privacySetting));
        }else if (position==twoStepVerificationRow) {
            presentFragment(new TwoStepVerificationFragment(0));
        }else if (position==passcodeRow) {
            // A non-empty stored hash opens PasscodeFragment with 2; an empty one opens it with 0.
            if (PasscodeConfig.passcodeHash.length() > 0) {
                presentFragment(new PasscodeFragment(2));
            } else {
                presentFragment(new PasscodeFragment(0));
            }
        }
    }


    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // The request starts before the rows are numbered. Its callback only rebinds, and the
        // adapter does not exist yet at this point, so the order is harmless.
        loadPrivacySettings();
        buildRows();
        onRowsUpdated();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows when the screen comes back, for example from a child fragment, so
        // labels reflect the current privacySetting. The adapter is null until createView has run.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    void onRowsUpdated(){

    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("حریم خصوصی و امنیت");

        actionBar.getTitleTextView().setPadding(0,0,0,0);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, and it closes this fragment.
                if (id == -1) {
                    finishFragment();
                }

            }
        });

        // Built before the list so that setAdapter below can attach it.
        adapter = new PrivacyAdapter(context);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        recyclerView = new RecyclerView2(context);
        // Predictive item animations are turned off and the item and layout animators are removed.
        // As a result the frequent notifyDataSetChanged calls rebind rows in place without
        // animating them.
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false) {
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

        // Clicks reach onRowClick with the adapter position, which is compared against the
        // buildRows indexes.
        recyclerView.setOnItemClickListener((view, position) -> onRowClick(view,position));

        return fragmentView;
    }

    /**
     * Maps the three known access levels to Persian labels by identity comparison. Any other
     * value, including null, falls through to the "unknown" text.
     */
    String accessLevelToString(PrivacySettingObject.AccessLevelEnum accessLevelEnum) {
        if (accessLevelEnum == PrivacySettingObject.AccessLevelEnum.Nobody) {
            return "هیچ کس";
        } else if (accessLevelEnum == PrivacySettingObject.AccessLevelEnum.Everybody) {
            return "همه";

        } else if (accessLevelEnum == PrivacySettingObject.AccessLevelEnum.MyContacts) {
            return "مخاطبین من";

        } else {
            return "unknown";

        }
    }
    /**
     * Requests the privacy settings and stores the result in privacySetting; the subscription is
     * kept in compositeDisposable. A reply that is null or has null data leaves privacySetting as
     * it was, so the value rows keep showing the loading label.
     */
    public void loadPrivacySettings() {
        GetSettingInput getSettingInput = new GetSettingInput();
        compositeDisposable.add(getApi().getPrivacySetting(getSettingInput)
                .subscribeWith(new DisposableObserver<MessangerOutput<GetPrivacySettingOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetPrivacySettingOutput> getPrivacySettingOutputMessangerOutput) {
                        if (getPrivacySettingOutputMessangerOutput != null && getPrivacySettingOutputMessangerOutput.data != null) {
                            privacySetting = getPrivacySettingOutputMessangerOutput.data.privacy_setting;
                            // If the reply arrives before createView, the first bind reads
                            // privacySetting directly, so skipping the notify loses nothing.
                            if (adapter != null) {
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

    /**
     * Assigns consecutive positions in display order. The privacy section takes 0–8 (header 0,
     * blocked users 1, six setting rows 2–7, info 8), security takes 9–13, change phone 14–16 and
     * delete account 17–19, leaving rowCount at 20. Reordering these lines reorders the screen,
     * because every other method compares against the fields rather than fixed numbers.
     */
    void buildRows() {
        rowCount = 0;
        privacyHeaderRow = rowCount++;
        blockedUsersRow = rowCount++;

        phoneVisibilityRow=rowCount++;
        lastOnlineRow= rowCount++;
        profilePhotoRow= rowCount++;
        callsRow = rowCount++;
        forwardRow = rowCount++;
        groupInviteRow = rowCount++;
        securityInfoRow = rowCount++;

        securityHeaderRow = rowCount++;
        twoStepVerificationRow = rowCount++;
        passcodeRow = rowCount++;
        activeSessionsRow = rowCount++;
        sessionsInfoRow = rowCount++;

        phoneHeaderRow=rowCount++;
        changePhoneRow=rowCount++;
        changePhoneInfoRow=rowCount++;

        deleteHeaderRow=rowCount++;
        deleteAccountRow=rowCount++;
        deleteInfoRow=rowCount++;

        // Null when called from onFragmentCreate, which runs before createView; only a later call
        // would rebind here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer row indexes and privacySetting on every call and keeps no row state of its
     * own, so notifyDataSetChanged is enough to refresh it.
     */
    class PrivacyAdapter extends RecyclerView2.SelectionAdapter {

        Context context;

        public PrivacyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            // Only the twelve rows that onRowClick acts on are reported as enabled. Headers and
            // the four info rows return false.
            int pos = holder.getAdapterPosition();
            return (pos== twoStepVerificationRow || pos== blockedUsersRow || pos== activeSessionsRow || pos== groupInviteRow
                    || pos== phoneVisibilityRow
                    ||pos==deleteAccountRow
                    ||pos==changePhoneRow
                    || pos==lastOnlineRow
                    || pos==profilePhotoRow
                    || pos==passcodeRow
                    || pos==forwardRow
                    || pos==callsRow
            );
        }

        @Override
        public int getItemCount() {
            // 20 after buildRows; 0 before it, which shows an empty list.
            return rowCount;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            // Switches on the type from getItemViewType, so the cast in each case matches the cell
            // built by onCreateViewHolder for that type.
            switch (holder.getItemViewType()) {
                case 0:
                    TextSettingsCell cell = (TextSettingsCell) holder.itemView;
                    if (position == blockedUsersRow) {
                        cell.setText("کاربران مسدود", true);
                    } else if (position== activeSessionsRow) {
                        String text = "دستگاه های فعال";
                        cell.setText(text, false);
                    } else if (position == twoStepVerificationRow) {
                        String text = "تایید دو مرحله ای";
                        cell.setText(text, true);
                    } else if (position == passcodeRow) {
                        String text = "گذرواژه";
                        cell.setText(text, true);
                    } else if (position == phoneVisibilityRow) {
                        // Value rows show the access level's label once settings have arrived and
                        // the localized loading text before then.
                        String text = privacySetting != null ? accessLevelToString(privacySetting.show_my_phone_number) : StringResources.getLocalizedString("Loading", R.string.Loading);
                        cell.setTextAndValue("نمایش شماره موبایل من", text, true);
                    } else if (position == lastOnlineRow) {
                        String text = privacySetting != null ? accessLevelToString(privacySetting.show_my_last_online) : StringResources.getLocalizedString("Loading", R.string.Loading);
                        cell.setTextAndValue("نمایش آخرین بازدید و آنلاین بودن", text, true);
                    } else if (position == profilePhotoRow) {
                        String text = privacySetting != null ? accessLevelToString(privacySetting.show_my_profile_photo) : StringResources.getLocalizedString("Loading", R.string.Loading);
                        cell.setTextAndValue("نمایش عکس پروفایل من", text, true);
                    } else if (position == callsRow) {
                        String text = privacySetting != null ? accessLevelToString(privacySetting.can_called_by) : StringResources.getLocalizedString("Loading", R.string.Loading);
                        cell.setTextAndValue("تماس با من", text, true);
                    } else if (position == forwardRow) {
                        String text = privacySetting != null ? accessLevelToString(privacySetting.link_forward_message) : StringResources.getLocalizedString("Loading", R.string.Loading);
                        cell.setTextAndValue(StringResources.getString(R.string.ForwardedMessages)+"", text, true);
                    } else if (position == groupInviteRow) {
                        String text = privacySetting != null ? accessLevelToString(privacySetting.can_join_chat_by) : StringResources.getLocalizedString("Loading", R.string.Loading);
                        cell.setTextAndValue("پیوستن به گروه ها و کانال ها", text, false);
                    } else if (position == deleteAccountRow) {
                        // With delete_account_not_active_months 6, the value is R.string.Months
                        // formatted with the string "6". The picker items in onRowClick pass the
                        // month count as an int instead.
                        String text = privacySetting != null ? ""+StringResources.formatString(R.string.Months,
                                ""+privacySetting.delete_account_not_active_months) : StringResources.getLocalizedString("Loading", R.string.Loading);
                        cell.setTextAndValue("اگر برای این مدت نبودید", text, false);
                    } else if (position == changePhoneRow) {
                        // The change-phone row has no value, so it is given an empty string.
                        String text =  "";
                        cell.setTextAndValue("تغییر شماره تلفن", text, false);
                    }
                    break;
                case 1:
                    // All four info rows get the same themed greydivider background, tinted by the
                    // windowBackgroundGrayShadow key.
                    TextInfoPrivacyCell textHelperCell = (TextInfoPrivacyCell) holder.itemView;
                    if (position == securityInfoRow) {
                        textHelperCell.setText("مشخص کنید چه کسانی می توانند شما را به گروه ها و کانال ها اضافه کنند");
                        textHelperCell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context,R.drawable.greydivider,"windowBackgroundGrayShadow"));
                    } else if (position == sessionsInfoRow) {
                        textHelperCell.setText("دیگر دستگاه های فعال با حساب کاربری خود را کنترل کنید");
                        textHelperCell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context,R.drawable.greydivider,"windowBackgroundGrayShadow"));
                    }else if (position == deleteInfoRow) {
                        // The deleteAccountInfo text is formatted with the app's Farsi name
                        // resource.
                        textHelperCell.setText(StringResources.formatString(R.string.deleteAccountInfo,StringResources.getString(R.string.AppNameFarsi)));
                        textHelperCell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context,R.drawable.greydivider,"windowBackgroundGrayShadow"));
                    }
                    else if (position == changePhoneInfoRow) {
                        textHelperCell.setText("شما میتوانید شماره تلفن خود را تغییر دهید. حساب کاربری شما و تمام داده های شما به شماره جدید انتقال خواهد یافت.");
                        textHelperCell.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context,R.drawable.greydivider,"windowBackgroundGrayShadow"));
                    }
                    break;
                case 2:
                    // Header text is chosen by comparing the position with the four header row
                    // indexes.
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    if (position == privacyHeaderRow) {
                        headerCell.setText("حریم خصوصی");
                    } else if (position == securityHeaderRow) {
                        headerCell.setText("امنیت");
                    } else if (position == deleteHeaderRow) {
                        headerCell.setText("حذف حساب کاربری من");
                    } else if (position == phoneHeaderRow) {
                        headerCell.setText("شماره موبایل");
                    }
                    break;
            }
        }


        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = new TextSettingsCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 1:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 2:
                    view = new HeaderCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 3:
                default:
                    view = new EmptyCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }
            return new RecyclerView2.Holder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is TextSettingsCell, 1 is TextInfoPrivacyCell and 2 is HeaderCell. Any position not
            // listed falls back to 0. This is how profilePhotoRow, callsRow, forwardRow and
            // passcodeRow end up bound as TextSettingsCell.
            if (position == phoneVisibilityRow
                    || position == lastOnlineRow
                    || position == blockedUsersRow
                    || position == activeSessionsRow
                    || position == twoStepVerificationRow
                    ||position==deleteAccountRow
                    ||position==changePhoneRow
                    ||position==groupInviteRow) {
                return 0;
            } else if (position == securityInfoRow
                    || position == sessionsInfoRow
                    || position == deleteInfoRow
                    ||position==changePhoneInfoRow) {
                return 1;
            } else if (position == securityHeaderRow
                    || position == privacyHeaderRow
                    ||position==deleteHeaderRow
                    ||position==phoneHeaderRow) {
                return 2;
            }
            return 0;
        }
    }

}
