/*
 * Shows and edits the auto-download rules of one media type for two networks, mobile data and
 * Wi-Fi, as a list whose row positions are numbered in onFragmentCreate, which must run before the
 * adapter is asked for rows. The inner adapter draws each row from the stored DataSettingObject,
 * picking the type's field through getAutoDownloadSetting. Flipping a switch or changing a
 * max-size cell puts the edited AutoDownloadSettingObject into pendingSettings under a
 * ParameterNameEnum name, so the store is not updated while the user edits. Done sends
 * pendingSettings to the server; on success buildSettingObject merges them into the stored object,
 * the store is updated and the screen closes, while an error keeps the edits and re-enables Done.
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

import androidx.recyclerview.widget.RecyclerView;

import cells.ShadowSectionCell;
import io.reactivex.observers.DisposableObserver;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.AutoDownloadSettingObject;
import ir.velsavan.iptv.model.messenger.DataSettingObject;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.messenger.SetSettingOutput;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataAutoDownloadSettings extends ActionBarHost {

    /**
     * Row indexes, assigned in order by onFragmentCreate; a max-size row holds -1 when the photo
     * layout leaves it out.
     */
    private int mobileDataHeaderRow;
    private int cellularContactsRow;
    private int cellularOtherUsersRow;
    private int cellularGroupsRow;
    private int cellularChannelsRow;
    private int cellularMaxSizeRow;
    private int cellularDividerTopRow;
    private int wifiHeaderRow;
    private int wifiContactsRow;
    private int wifiOtherUsersRow;
    private int wifiGroupsRow;
    private int wifiChannelsRow;
    private int wifiMaxSizeRow;
    private int bottomDividerRow;
    // the roaming and alt rows are never assigned and stay 0
    private int roamingHeaderRow;
    /**
     * Because these hold 0 they equal mobileDataHeaderRow, and every check that tests them either
     * tests row 0 as the mobile data header first or runs only for rows that are never 0, so they
     * change no result.
     */
    private int altContactsRow;
    private int altOtherUsersRow;
    private int altGroupsRow;
    private int altChannelsRow;
    private int altMaxSizeRow;
    private int altRoamingRow;
    /**
     * Number of list rows and the adapter's item count: 12 for photo, which has no size rows, and
     * 14 for every other type.
     */
    private int rowCount;

    /**
     * Fallback size handed to every max-size cell with the current value; 50 * 1024 * 1024 is
     * 52,428,800 bytes and fits in int arithmetic.
     */
    private long defaultMaxDownloadSize;
    private RecyclerView2 recyclerView;
    private AutoDownloadAdapter adapter;
    private ActionBarMenuItem doneItem;
    private CheckProgressView progressView;
    /**
     * Progress animation now running, or null; the listeners compare against it so callbacks from
     * a replaced set do nothing.
     */
    private AnimatorSet animatorSet;
    /**
     * Edits not yet sent, keyed by a ParameterNameEnum name and holding AutoDownloadSettingObject
     * values; null until the first edit and cleared after a successful save.
     */
    private Map<String, Object> pendingSettings;
    /**
     * Set when Done starts a save and reset on success or error, so repeated taps on Done do not
     * send a second request.
     */
    private boolean isSaving;

    /**
     * One of the TYPE_ values below; it picks the title, the DataSettingObject fields that are
     * read and the keys that edits are stored under.
     */
    private int settingType;
    public static int TYPE_PHOTO = 2;
    public static int TYPE_VIDEO = 3;
    public static int TYPE_FILE = 4;
    public static int TYPE_GIF = 5;
    public static int TYPE_MUSIC = 6;

    /**
     * A type outside TYPE_PHOTO to TYPE_MUSIC leaves the title unset, makes getAutoDownloadSetting
     * return fresh default objects and makes switch taps record nothing.
     */
    public DataAutoDownloadSettings(int type) {
        settingType = type;
        defaultMaxDownloadSize = 50 * 1024 * 1024;
        fragmentType = FragmentType.Messenger;
        fragmentName = "DataAutoDownloadActivity";
    }

    /**
     * Numbers the rows top to bottom with rowCount as the counter. For TYPE_VIDEO this gives
     * header 0, switches 1 to 4, size 5, divider 6, Wi-Fi header 7, switches 8 to 11, size 12 and
     * bottom divider 13; for TYPE_PHOTO both size rows become -1, so the Wi-Fi switches shift down
     * to 7 to 10 and the bottom divider to 11.
     */
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();

        rowCount = 0;
        mobileDataHeaderRow = rowCount++;
        cellularContactsRow = rowCount++;
        cellularOtherUsersRow = rowCount++;
        cellularGroupsRow = rowCount++;
        cellularChannelsRow = rowCount++;
        // Photo settings have no max-size row; -1 matches no adapter position, so the size checks
        // in the adapter never fire for photo.
        if (settingType != TYPE_PHOTO) {
            cellularMaxSizeRow = rowCount++;
        } else {
            cellularMaxSizeRow = -1;
        }
        cellularDividerTopRow = rowCount++;
        wifiHeaderRow = rowCount++;
        wifiContactsRow = rowCount++;
        wifiOtherUsersRow = rowCount++;
        wifiGroupsRow = rowCount++;
        wifiChannelsRow = rowCount++;
        if (settingType != TYPE_PHOTO) {
            wifiMaxSizeRow = rowCount++;
        } else {
            wifiMaxSizeRow = -1;
        }
        bottomDividerRow = rowCount++;

        return true;
    }

    /**
     * Rebinds every row when the screen comes back so switches and sizes reflect the stored
     * settings; adapter is still null if createView has not run.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the pending edits and closes the screen only after the server answers with success;
     * with nothing pending it closes at once without a request.
     */
    private void saveSettings() {
        // An empty map can reach this point because the Done handler only checks for null.
        if (pendingSettings == null || pendingSettings.isEmpty()) {
            finishFragment();
            return;
        }
        // Swaps the Done icon for the progress view while the request runs; animateProgress also
        // disables the Done item.
        animateProgress(true);
        // The subscription is added to the inherited compositeDisposable, and the whole
        // pendingSettings map is sent in one SetSettingInput.
        compositeDisposable.add(getApi().setSetting(new SetSettingInput(pendingSettings)).subscribeWith(new DisposableObserver<MessangerOutput<SetSettingOutput>>() {
            @Override
            public void onComplete() {

            }

            // Hides the progress view and clears isSaving but keeps pendingSettings, so tapping
            // Done again retries the same edits.
            @Override
            public void onError(Throwable e1) {
                animateProgress(false);
                isSaving = false;
            }

            // buildSettingObject must run before pendingSettings.clear(), because it reads the
            // pending entries to merge them into the stored object.
            @Override
            public void onNext(MessangerOutput<SetSettingOutput> messangerOutput) {

                DataSettingObject settingObject = buildSettingObject();
                getSettingsStore().setDataSetting(settingObject);

                // Clearing means a later Done with no new edits finds an empty map and simply
                // closes the screen.
                pendingSettings.clear();


                animateProgress(false);
                isSaving = false;
                finishFragment();
            }
        }));

    }

    /**
     * Starts from the object the store returns and overwrites one field for each pending key that
     * matches a ParameterNameEnum name, leaving the other fields as they were. With
     * pendingSettings null that object is returned unchanged.
     */
    private DataSettingObject buildSettingObject() {
        DataSettingObject settingObject = getSettingsStore().getDataSetting();

        if (pendingSettings == null)
            return settingObject;

        // Any exception while copying, such as a failed cast or a null stored object, ends the
        // loop silently; fields assigned before it stay set and the object is still returned.
        try {
            Set<String> keys = pendingSettings.keySet();
            // Keys are compared by exact enum name; a key matching none of the ten branches is
            // skipped.
            for (String key : keys) {
                if (key.equals(DataSettingObject.ParameterNameEnum.cellular_file_auto_download.name())) {
                    settingObject.cellular_file_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                } else if (key.equals(DataSettingObject.ParameterNameEnum.cellular_photo_auto_download.name())) {
                    settingObject.cellular_photo_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                } else if (key.equals(DataSettingObject.ParameterNameEnum.cellular_video_auto_download.name())) {
                    settingObject.cellular_video_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                } else if (key.equals(DataSettingObject.ParameterNameEnum.wifi_file_auto_download.name())) {
                    settingObject.wifi_file_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                } else if (key.equals(DataSettingObject.ParameterNameEnum.wifi_video_auto_download.name())) {
                    settingObject.wifi_video_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                } else if (key.equals(DataSettingObject.ParameterNameEnum.wifi_photo_auto_download.name())) {
                    settingObject.wifi_photo_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                } else if (key.equals(DataSettingObject.ParameterNameEnum.wifi_gif_auto_download.name())) {
                    settingObject.wifi_gif_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                } else if (key.equals(DataSettingObject.ParameterNameEnum.cellular_gif_auto_download.name())) {
                    settingObject.cellular_gif_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                }else if (key.equals(DataSettingObject.ParameterNameEnum.wifi_music_auto_download.name())) {
                    settingObject.wifi_music_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                } else if (key.equals(DataSettingObject.ParameterNameEnum.cellular_music_auto_download.name())) {
                    settingObject.cellular_music_auto_download = (AutoDownloadSettingObject) pendingSettings.get(key);
                }

            }
        } catch (Exception e) {

        }

        return settingObject;
    }

    /**
     * Reads the stored field for the current type and the given network. When the store has no
     * object, the field is null or the type is unknown, it returns a new default
     * AutoDownloadSettingObject that is not saved anywhere, so changes to it last only if it is
     * put into pendingSettings.
     */
    public AutoDownloadSettingObject getAutoDownloadSetting(boolean isCellular) {
        DataSettingObject settingObject = getSettingsStore().getDataSetting();
        AutoDownloadSettingObject autoDownloadSettingObject = null;
        if (settingObject != null) {

            if (settingType == TYPE_PHOTO) {
                if (isCellular)
                    autoDownloadSettingObject = settingObject.cellular_photo_auto_download;
                else
                    autoDownloadSettingObject = settingObject.wifi_photo_auto_download;

            } else if (settingType == TYPE_VIDEO) {
                if (isCellular)
                    autoDownloadSettingObject = settingObject.cellular_video_auto_download;
                else
                    autoDownloadSettingObject = settingObject.wifi_video_auto_download;
            } else if (settingType == TYPE_FILE) {
                if (isCellular)
                    autoDownloadSettingObject = settingObject.cellular_file_auto_download;
                else
                    autoDownloadSettingObject = settingObject.wifi_file_auto_download;
            }else if (settingType == TYPE_GIF) {
                if (isCellular)
                    autoDownloadSettingObject = settingObject.cellular_gif_auto_download;
                else
                    autoDownloadSettingObject = settingObject.wifi_gif_auto_download;
            } else if (settingType == TYPE_MUSIC) {
                if (isCellular)
                    autoDownloadSettingObject = settingObject.cellular_music_auto_download;
                else
                    autoDownloadSettingObject = settingObject.wifi_music_auto_download;
            }
        }

        if (autoDownloadSettingObject != null) {
            return autoDownloadSettingObject;
        } else {
            return new AutoDownloadSettingObject();
        }
    }


    /**
     * Returns the pending object under key if there is one, so repeated taps on the same network
     * keep adding to one object; otherwise it falls back to getAutoDownloadSetting, which never
     * returns null. The caller must pass an isCellular value that matches the key's network.
     */
    private AutoDownloadSettingObject getEditableSetting(String key, boolean isCellular) {
        Object pending = pendingSettings != null ? pendingSettings.get(key) : null;
        if (pending instanceof AutoDownloadSettingObject)
            return (AutoDownloadSettingObject) pending;
        return getAutoDownloadSetting(isCellular);
    }

    /**
     * Builds the action bar with a Done item carrying a hidden progress view, and a FrameLayout
     * holding the list with the action bar added last.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);

        // Title per media type; an unknown type leaves whatever title the action bar already has.
        if (settingType == TYPE_PHOTO) {
            actionBar.setTitle("تصاویر");
        } else if (settingType == TYPE_VIDEO) {
            actionBar.setTitle("فیلم");
        } else if (settingType == TYPE_FILE) {
            actionBar.setTitle("فایل");
        }else if (settingType == TYPE_GIF) {
            actionBar.setTitle("گیف");
        } else if (settingType == TYPE_MUSIC) {
            actionBar.setTitle("موسیقی");
        }
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        // On tablets the action bar does not reserve space for the status bar.
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false);
        }
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ir.jallavan.ui.ActionBar.ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button and leaves without saving; 1 is the Done item created
                // below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // Ignores Done while a request is still running.
                    if (isSaving) {
                        return;
                    }
                    // No edit has been made since the screen opened, so there is nothing to send;
                    // an empty but non-null map goes through saveSettings, which closes the screen
                    // itself.
                    if (pendingSettings == null) {
                        finishFragment();
                    } else {
                        isSaving = true;
                        saveSettings();
                    }
                }
            }
        });
        // Menu id 1 here is the id the click handler above tests for Done.
        doneItem = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56.0f));
        // The progress view fills the Done item and stays invisible until animateProgress(true)
        // shows it.
        progressView = new CheckProgressView(context, 1);
        doneItem.addView(progressView, LayoutHelper.createFrame(-1, -1));
        progressView.setVisibility(View.INVISIBLE);

        // The adapter reads the row fields, so onFragmentCreate must already have numbered the
        // rows.
        adapter = new AutoDownloadAdapter(context);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        recyclerView = new RecyclerView2(context);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1, 51));
        recyclerView.setAdapter(adapter);
        // Only switch rows are handled; a tap flips the switch and records the change in
        // pendingSettings under the key for this row's network and the current type.
        recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Headers, dividers and size cells are not TextSwitchCell, so taps on them are
                // ignored here as well as by isEnabled.
                if (!(view instanceof TextSwitchCell))
                    return;

                int currentValue = getCheckedValue(position);
                TextSwitchCell textCheckCell = (TextSwitchCell) view;
                // The new state is the opposite of what the switch shows now, not of the stored
                // value.
                boolean isEnable = !textCheckCell.isChecked();
                int value;

                if (isEnable)
                    value = currentValue | settingType;
                else
                    value = currentValue & (~settingType);//remove flag

                setCheckedValue(position, value);
                textCheckCell.setChecked(isEnable);

                // Created lazily so that pendingSettings stays null while no edit has been made,
                // which the Done handler checks.
                if (pendingSettings == null)
                    pendingSettings = new HashMap<>();

                // Edits go onto the object already pending for this network and type, else onto the
                // object held in the store when one exists, and that same object is put into
                // pendingSettings under the key. When neither exists, a new object is created.
                DataSettingObject settingObject = getSettingsStore().getDataSetting();
                String key = null;
                AutoDownloadSettingObject autoDownloadSettingObject = null;
                // The four cellular switches are contiguous, 1 to 4 in every layout, so a range
                // test picks the network and the exact position then picks the field.
                if (position >= cellularContactsRow && position <= cellularChannelsRow) {
                    if (settingType == TYPE_PHOTO) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.cellular_photo_auto_download.name(), true);
                        key = DataSettingObject.ParameterNameEnum.cellular_photo_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == cellularContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == cellularGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == cellularChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == cellularOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }

                    } else if (settingType == TYPE_VIDEO) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.cellular_video_auto_download.name(), true);
                        key = DataSettingObject.ParameterNameEnum.cellular_video_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == cellularContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == cellularGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == cellularChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == cellularOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }
                    } else if (settingType == TYPE_FILE) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.cellular_file_auto_download.name(), true);
                        key = DataSettingObject.ParameterNameEnum.cellular_file_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == cellularContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == cellularGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == cellularChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == cellularOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }
                    } else if (settingType == TYPE_GIF) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.cellular_gif_auto_download.name(), true);
                        key = DataSettingObject.ParameterNameEnum.cellular_gif_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == cellularContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == cellularGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == cellularChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == cellularOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }
                    } else if (settingType == TYPE_MUSIC) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.cellular_music_auto_download.name(), true);
                        key = DataSettingObject.ParameterNameEnum.cellular_music_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == cellularContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == cellularGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == cellularChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == cellularOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }
                    }
                } else if (position >= wifiContactsRow && position <= wifiChannelsRow) {
                    // Example: with TYPE_VIDEO, tapping position 9 lands here because the Wi-Fi
                    // switches are 8 to 11; the key becomes wifi_video_auto_download and, as 9 is
                    // wifiOtherUsersRow, other_users receives the new state.
                    autoDownloadSettingObject = null;
                    if (settingType == TYPE_PHOTO) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.wifi_photo_auto_download.name(), false);
                        key = DataSettingObject.ParameterNameEnum.wifi_photo_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == wifiContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == wifiGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == wifiChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == wifiOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }

                    } else if (settingType == TYPE_VIDEO) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.wifi_video_auto_download.name(), false);
                        key = DataSettingObject.ParameterNameEnum.wifi_video_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == wifiContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == wifiGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == wifiChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == wifiOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }
                    } else if (settingType == TYPE_FILE) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.wifi_file_auto_download.name(), false);
                        key = DataSettingObject.ParameterNameEnum.wifi_file_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == wifiContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == wifiGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == wifiChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == wifiOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }
                    } else if (settingType == TYPE_GIF) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.wifi_gif_auto_download.name(), false);
                        key = DataSettingObject.ParameterNameEnum.wifi_gif_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == wifiContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == wifiGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == wifiChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == wifiOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }
                    } else if (settingType == TYPE_MUSIC) {
                        autoDownloadSettingObject = getEditableSetting(DataSettingObject.ParameterNameEnum.wifi_music_auto_download.name(), false);
                        key = DataSettingObject.ParameterNameEnum.wifi_music_auto_download.name();
                        if (autoDownloadSettingObject == null)
                            autoDownloadSettingObject = new AutoDownloadSettingObject();

                        if (position == wifiContactsRow) {
                            autoDownloadSettingObject.contacts = isEnable;
                        } else if (position == wifiGroupsRow) {
                            autoDownloadSettingObject.groups = isEnable;
                        } else if (position == wifiChannelsRow) {
                            autoDownloadSettingObject.channels = isEnable;
                        } else if (position == wifiOtherUsersRow) {
                            autoDownloadSettingObject.other_users = isEnable;
                        }
                    }
                }

                // key stays null when settingType matches no branch, so nothing is recorded; a
                // repeated put under the same key stores the same object again.
                if (key != null && autoDownloadSettingObject != null)
                    pendingSettings.put(key, autoDownloadSettingObject);


            }
        });
        // Added after the list so the FrameLayout draws the action bar above it.
        frameLayout.addView(actionBar);

        return fragmentView;
    }

    /**
     * Cross-fades between the Done icon and the progress view over 150 ms. Showing disables Done
     * and shrinks and fades the icon while the progress view grows to full size; hiding does the
     * reverse and re-enables Done.
     */
    private void animateProgress(final boolean isShowProgress) {
        // Before createView runs there is no Done item to animate.
        if (doneItem == null) {
            return;
        }
        // Cancelling fires the old set's cancel callback while animatorSet still points to it,
        // which sets the field to null; the new set is assigned only afterwards.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // The progress view is made visible before it animates in; the icon is hidden only in
        // onAnimationEnd.
        if (isShowProgress) {
            progressView.setVisibility(View.VISIBLE);
            doneItem.setEnabled(false);
            animatorSet.playTogether(ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleX", new float[]{0.1f}),
                    ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleY", new float[]{0.1f}),
                    ObjectAnimator.ofFloat(doneItem.getImageView(), "alpha", new float[]{0.0f}),
                    ObjectAnimator.ofFloat(progressView, "scaleX", new float[]{1.0f}),
                    ObjectAnimator.ofFloat(progressView, "scaleY", new float[]{1.0f}),
                    ObjectAnimator.ofFloat(progressView, "alpha", new float[]{1.0f}));
        } else {
            // The icon is made visible before it animates in; the progress view is hidden only in
            // onAnimationEnd.
            doneItem.getImageView().setVisibility(View.VISIBLE);
            doneItem.setEnabled(true);
            animatorSet.playTogether(ObjectAnimator.ofFloat(progressView, "scaleX", new float[]{0.1f}), ObjectAnimator.ofFloat(progressView, "scaleY", new float[]{0.1f}), ObjectAnimator.ofFloat(progressView, "alpha", new float[]{0.0f}), ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleX", new float[]{1.0f}), ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleY", new float[]{1.0f}), ObjectAnimator.ofFloat(doneItem.getImageView(), "alpha", new float[]{1.0f}));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Acts only if this set is still the current one, so an animation that was
                // cancelled or replaced cannot hide a view the newer animation is showing.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!isShowProgress) {
                        progressView.setVisibility(View.INVISIBLE);
                    } else {
                        doneItem.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Returns 1 if the flag for the switch at position is set and 0 otherwise, reading the objects
     * getAutoDownloadSetting returns rather than pendingSettings. Any position that is not a
     * switch gives 0.
     */
    private int getCheckedValue(int position) {
        int val = 0;
        AutoDownloadSettingObject wifi = getAutoDownloadSetting(false);
        AutoDownloadSettingObject cellular = getAutoDownloadSetting(true);

        if (position == cellularContactsRow) {
            val = cellular.contacts ? 1 : 0;
        } else if (position == cellularOtherUsersRow) {
            val = cellular.other_users ? 1 : 0;
        } else if (position == cellularGroupsRow) {
            val = cellular.groups ? 1 : 0;
        } else if (position == cellularChannelsRow) {
            val = cellular.channels ? 1 : 0;
        } else if (position == wifiContactsRow) {
            val = wifi.contacts ? 1 : 0;
        } else if (position == wifiOtherUsersRow) {
            val = wifi.other_users ? 1 : 0;
        } else if (position == wifiGroupsRow) {
            val = wifi.groups ? 1 : 0;
        } else if (position == wifiChannelsRow) {
            val = wifi.channels ? 1 : 0;
        }

        return val;
    }


    /**
     * Writes value == 1 into the flag for the switch at position, on the objects
     * getAutoDownloadSetting returns for the matching network; a position that is not a switch
     * changes nothing.
     */
    private void setCheckedValue(int position, int value) {
        AutoDownloadSettingObject wifi = getAutoDownloadSetting(false);
        AutoDownloadSettingObject cellular = getAutoDownloadSetting(true);

        if (position == cellularContactsRow) {
            cellular.contacts = value == 1;
        } else if (position == cellularOtherUsersRow) {
            cellular.other_users = value == 1;
        } else if (position == cellularGroupsRow) {
            cellular.groups = value == 1;
        } else if (position == cellularChannelsRow) {
            cellular.channels = value == 1;
        } else if (position == wifiContactsRow) {
            wifi.contacts = value == 1;
        } else if (position == wifiOtherUsersRow) {
            wifi.other_users = value == 1;
        } else if (position == wifiGroupsRow) {
            wifi.groups = value == 1;
        } else if (position == wifiChannelsRow) {
            wifi.channels = value == 1;
        }
    }

    /**
     * Maps rows to four view types: 0 divider, 1 switch, 2 header, 3 max-size cell. The type for
     * each position comes from getItemViewType.
     */
    private class AutoDownloadAdapter extends RecyclerView2.Adapter {

        private Context mContext;

        public AutoDownloadAdapter(Context context) {
            mContext = context;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    // Both rows that get view type 0 match this condition and use the
                    // bottom-shadow divider.
                    if (position == cellularDividerTopRow || position == bottomDividerRow) {
                        holder.itemView.setBackgroundDrawable(ThemeUtils.getThemedDrawable(mContext, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
                    } else {
                        holder.itemView.setBackgroundDrawable(ThemeUtils.getThemedDrawable(mContext, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    }
                    break;
                case 1: {
                    TextSwitchCell checkCell = (TextSwitchCell) holder.itemView;
                    // The contacts row tests == 1 and the others test != 0; since getCheckedValue
                    // only returns 0 or 1, both give the same result.
                    if (position == cellularContactsRow || position == wifiContactsRow || position == altContactsRow) {
                        checkCell.bind("مخاطبین", getCheckedValue(position) == 1, true);
                    } else if (position == cellularOtherUsersRow || position == wifiOtherUsersRow || position == altOtherUsersRow) {
                        checkCell.bind("گفتگوهای خصوصی", getCheckedValue(position) != 0, true);
                    } else if (position == cellularChannelsRow || position == wifiChannelsRow || position == altChannelsRow) {
                        // The third argument is false only for photo, whose channels row has no
                        // size row after it because cellularMaxSizeRow is -1.
                        checkCell.bind("کانال ها", getCheckedValue(position) != 0, cellularMaxSizeRow != -1);
                    } else if (position == cellularGroupsRow || position == wifiGroupsRow || position == altGroupsRow) {

                        checkCell.bind("گفتگوهای گروهی", getCheckedValue(position) != 0, true);
                    }
                    break;
                }
                case 2:
                    HeaderCell textCell = (HeaderCell) holder.itemView;
                    // Position 0 is mobileDataHeaderRow and is tested first, so the
                    // roamingHeaderRow branch, which also holds 0, is never reached.
                    if (position == mobileDataHeaderRow) {
                        textCell.setText("هنگام استفاده از داده تلفن همراه");
                    } else if (position == wifiHeaderRow) {
                        textCell.setText("هنگام اتصال به وای فای");
                    } else if (position == roamingHeaderRow) {
                        textCell.setText("WhenRoaming");
                    }
                    break;
                case 3: {
                    // Both objects are read on each bind even though only one is used for a given
                    // row.
                    AutoDownloadSettingObject wifi = getAutoDownloadSetting(false);
                    AutoDownloadSettingObject cellular = getAutoDownloadSetting(true);

                    MaxSizeCell cell = (MaxSizeCell) holder.itemView;
                    if (position == cellularMaxSizeRow) {
                        cell.setSizeValues(cellular.getMaxDownloadSize_in_B(), defaultMaxDownloadSize);
                        // The tag records the network for onMaxSizeChanged: 0 for cellular, 1 for
                        // Wi-Fi; it is set on every bind, so a recycled cell always carries the
                        // tag of its current row.
                        cell.setTag(0);
                    } else if (position == wifiMaxSizeRow) {
                        cell.setSizeValues(wifi.getMaxDownloadSize_in_B(), defaultMaxDownloadSize);
                        cell.setTag(1);
                    }
                    break;
                }
            }
        }

        /**
         * Only view types 0 to 3 are ever requested, since getItemViewType returns no other value.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {

                case 0:
                    view = new ShadowSectionCell(mContext);
                    break;
                case 1:
                    view = new TextSwitchCell(mContext);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 2:
                    view = new HeaderCell(mContext);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 3:
                    // Applies a new size to the object getAutoDownloadSetting returns for the
                    // tagged network and puts that object into pendingSettings under the current
                    // type's key, replacing any entry there. Photo has no branch because its
                    // layout has no size rows.
                    view = new MaxSizeCell(mContext) {
                        @Override
                        protected void onMaxSizeChanged(int maxSize) {
                            AutoDownloadSettingObject wifi = getAutoDownloadSetting(false);
                            AutoDownloadSettingObject cellular = getAutoDownloadSetting(true);
                            if (pendingSettings == null)
                                pendingSettings = new HashMap<>();
                            // Unboxes the tag set in onBindViewHolder to tell cellular (0) from
                            // Wi-Fi (1).
                            Integer integer = (Integer) getTag();
                            if (integer == 0) {
                                cellular.setMaxDownloadSize(maxSize);
                                if (settingType == TYPE_FILE) {
                                    pendingSettings.put(DataSettingObject.ParameterNameEnum.cellular_file_auto_download.name(), cellular);
                                } else if (settingType == TYPE_VIDEO) {
                                    pendingSettings.put(DataSettingObject.ParameterNameEnum.cellular_video_auto_download.name(), cellular);
                                } else if (settingType == TYPE_GIF) {
                                    pendingSettings.put(DataSettingObject.ParameterNameEnum.cellular_gif_auto_download.name(), cellular);
                                } else if (settingType == TYPE_MUSIC) {
                                    pendingSettings.put(DataSettingObject.ParameterNameEnum.cellular_music_auto_download.name(), cellular);
                                }
                            } else if (integer == 1) {
                                wifi.setMaxDownloadSize(maxSize);
                                if (settingType == TYPE_FILE) {
                                    pendingSettings.put(DataSettingObject.ParameterNameEnum.wifi_file_auto_download.name(), wifi);
                                } else if (settingType == TYPE_VIDEO) {
                                    pendingSettings.put(DataSettingObject.ParameterNameEnum.wifi_video_auto_download.name(), wifi);
                                } else if (settingType == TYPE_GIF) {
                                    pendingSettings.put(DataSettingObject.ParameterNameEnum.wifi_gif_auto_download.name(), wifi);
                                } else if (settingType == TYPE_MUSIC) {
                                    pendingSettings.put(DataSettingObject.ParameterNameEnum.wifi_music_auto_download.name(), wifi);
                                }
                            }
                        }
                    };
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
            }
            // Full width and wrap-content height for every row.
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView2.ItemHolder(view);
        }

        /**
         * Only switch rows are clickable; headers, dividers and size rows are excluded, and the
         * roaming and alt rows are 0, which is the header row anyway.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return position != cellularMaxSizeRow &&
                    position != altMaxSizeRow &&
                    position != wifiMaxSizeRow &&
                    position != mobileDataHeaderRow &&
                    position != wifiHeaderRow &&
                    position != roamingHeaderRow &&
                    position != cellularDividerTopRow &&
                    position != bottomDividerRow &&
                    position != altRoamingRow;
        }

        /**
         * Relies on onFragmentCreate having set rowCount before the list is attached.
         */
        @Override
        public int getItemCount() {
            return rowCount;
        }

        /**
         * Dividers are checked first, then headers, then size rows; every remaining position is a
         * switch. A size row of -1 never equals a real position, so photo lists have no type 3
         * rows.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == cellularDividerTopRow || position == bottomDividerRow) {
                return 0;
            } else if (position == mobileDataHeaderRow || position == wifiHeaderRow || position == roamingHeaderRow) {
                return 2;
            } else if (position == wifiMaxSizeRow || position == cellularMaxSizeRow || position == altMaxSizeRow) {
                return 3;
            }
            return 1;
        }
    }
}
