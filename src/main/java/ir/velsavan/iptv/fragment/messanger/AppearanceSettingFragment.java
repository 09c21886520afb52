/*
 * Settings screen for chat appearance. It is a list with a wallpaper entry, a font-size slider
 * with a live message preview, a theme picker, and switches for auto night mode and media
 * auto-play. createView builds the list and assigns row positions, then fetches themes and the
 * saved setting from the messenger API into MessengerPreferences. Each change is written to local
 * preferences and recorded in pendingSettings, which saveSettings sends to every valid account
 * slot and merges back on success. Toggles and the font dialog save at once, while slider moves
 * only set pendingSave and are sent in onPause. The adapter and the preview view read and write
 * the same fragment fields: row indexes, pendingFontSize and pendingSettings.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.AppearanceSettingObject;
import ir.velsavan.iptv.model.messenger.GetAppearanceSettingOutput;
import ir.velsavan.iptv.model.messenger.GetSettingInput;
import ir.velsavan.iptv.model.messenger.GetThemesOutput;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.messenger.SetSettingOutput;
import ir.ralbefen.messenger.manager.MessengerPreferences;
import localization.StringResources;
import disposable.DisposableContainer;

import java.util.HashMap;
import java.util.Map;

import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * Listens for the new-wallpaper notification between onFragmentCreate and onFragmentDestroy so the
 * list can redraw its wallpaper preview.
 */
public class AppearanceSettingFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Font size chosen in this screen that a server reload has not yet replaced. 0 means none, and
     * then the size row shows the stored value instead.
     */
    private int pendingFontSize;
    /**
     * Set by the font slider, whose moves are not sent right away; onPause calls saveSettings when
     * it is true.
     */
    private boolean pendingSave;
    /**
     * Changes waiting to be sent, keyed by AppearanceSettingObject.ParameterNameEnum names with
     * Integer or Boolean values. saveSettings does not empty it, so each save resends every key
     * set so far in this screen.
     */
    Map<String, Object> pendingSettings = new HashMap<>();
    /**
     * Row positions are filled in by assignRowIndexes. A value of -1 marks a row that is not in
     * the list, so no adapter position ever matches it.
     */
    private int fontSizeRow;
    private int headerRow;
    private int autoPlayHeaderRow;
    private int autoPlayMediaRow;
    private int colorThemeHeaderRow = -1;
    private int themesRow = -1;
    private int textSizeHeaderRow;
    private int wallpaperRow;
    private int fontPreviewRow;
    private int largeEmojiRow = -1;
    private int topShadowRow = -1;
    private int bottomShadowRow = -1;
    /**
     * Number of adapter rows; the last position is a blank filler row.
     */
    private int rowCount;
    private int settingsHeaderRow = -1;
    private int autoNightModeRow = -1;
    /**
     * Scroll position of the theme list, saved before a theme change rebuilds the adapter. The
     * next bind of the theme row uses it once and then resets it to -1.
     */
    private int scrollPositionToRestore = -1;

    private ActionBarMenuItem menuItem;
    private CheckProgressView loadingView;
    /**
     * The running done/loading swap. It is kept so a new swap can cancel the old one, and so
     * listener callbacks can tell whether they belong to the current one.
     */
    private AnimatorSet animatorSet;

    private SettingsAdapter adapter;
    private RecyclerView2 recyclerView;
    private HorizontalLayoutManager layoutManager;

    /**
     * True while a save started from the done item is in flight; it blocks a second tap from
     * starting another save.
     */
    private boolean isSaving;

    /**
     * Holds the per-account save requests. saveSettings disposes it and creates a fresh one each
     * time, so a new save cancels any unfinished one.
     */
    private DisposableContainer disposables = new DisposableContainer();

    public AppearanceSettingFragment() {
        super();
        fragmentType = FragmentType.Messenger;
        fragmentName = "AppearanceSettingActivity";
    }

    /**
     * Fires two independent requests on the screen's compositeDisposable: one for the theme list
     * and one for the stored appearance setting. Each success writes into MessengerPreferences,
     * clears pendingFontSize and refreshes every row to show the server values. Errors are
     * ignored, which leaves the cached values in place.
     */
    private void loadSettings(){

        compositeDisposable.add( getMessengerApi().getThemes().subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<GetThemesOutput>>() {
            @Override
            public void onNext(MessangerOutput<GetThemesOutput> up) {
                // Updates ThemeUtils' theme list before the adapter refresh so the theme row binds
                // the new entries; the output is also cached for the current account.
                ThemeUtils.setThemes(up.data.themes);
                MessengerPreferences.getInstance(currentAccount).setThemesOutput(up.data);
                if(adapter!=null) {
                    pendingFontSize = 0;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e2) {

            }

            @Override
            public void onComplete() {

            }
        }));
        compositeDisposable.add( getMessengerApi().getSetting(new GetSettingInput()).subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<GetAppearanceSettingOutput>>() {
            @Override
            public void onNext(MessangerOutput<GetAppearanceSettingOutput> up) {
                // A response with no data or no setting is skipped rather than overwriting the
                // cached object.
                if (up != null && up.data != null && up.data.appearance_setting != null) {
                    getMessengerPreferences().setAppearanceSetting(up.data.appearance_setting);
                    // Reloads theme resources so sizes and colours derived from the new setting
                    // take effect.
                    ThemeUtils.reloadResources();
                    if(adapter!=null) {
                        pendingFontSize = 0;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable e2) {

            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Sends the whole pendingSettings map to each valid account slot from 0 to 2. On each success
     * it copies the known keys into that account's stored setting. A null or empty map ends the
     * save at once and clears isSaving so the done item works again.
     */
    private void saveSettings() {
        if(pendingSettings==null||pendingSettings.isEmpty())
        {
            isSaving = false;
            return;
        }

        SetSettingInput input = new SetSettingInput(pendingSettings);

        // Disposing the old container drops replies from an earlier save still in flight, so only
        // the newest request per account updates the screen and preferences.
        disposables.dispose();
        disposables = new DisposableContainer();
        for (int account = 0; account < 3; account++) {
            if (UserConfig.isValidAccount(account)) {
                // Captured so each callback writes to the preferences of the account its request
                // went to.
                final int accountIndex = account;
                io.reactivex.observers.DisposableObserver<MessangerOutput<SetSettingOutput>> observer = ApiMessangerClient.getInstance(account).setSetting(input).subscribeWith(new io.reactivex.observers.DisposableObserver<MessangerOutput<SetSettingOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<SetSettingOutput> setSettingOutput) {
                        // The first account reply to arrive resets isSaving and hides the loader;
                        // replies from other accounts repeat the same reset.
                        isSaving = false;
                        animateLoadingView(false);
                        AppearanceSettingObject appearanceSettingObject = MessengerPreferences.getInstance(accountIndex).getAppearanceSetting();
                        // Values are unboxed by key: font size as int, the other three as boolean.
                        // Keys not named here are still sent to the server but are not merged
                        // locally.
                        for (String key : pendingSettings.keySet()) {
                            if (key.equals(AppearanceSettingObject.ParameterNameEnum.android_font_size.name())) {
                                appearanceSettingObject.android_font_size = (int) pendingSettings.get(key);
                            } else if (key.equals(AppearanceSettingObject.ParameterNameEnum.large_emoji.name())) {
                                appearanceSettingObject.large_emoji = (boolean) pendingSettings.get(key);
                            }
                            else if (key.equals(AppearanceSettingObject.ParameterNameEnum.gif_auto_play.name())) {
                                appearanceSettingObject.gif_auto_play = (boolean) pendingSettings.get(key);
                            }
                            else if (key.equals(AppearanceSettingObject.ParameterNameEnum.auto_night_mode.name())) {
                                appearanceSettingObject.auto_night_mode = (boolean) pendingSettings.get(key);
                            }
                        }
                        MessengerPreferences.getInstance(accountIndex).setAppearanceSetting(appearanceSettingObject);
                        ThemeUtils.reloadResources();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure nothing is merged; local values written before the save stay
                        // as they are.
                        animateLoadingView(false);
                        isSaving = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                // The observer is kept in this screen's own save container (replaced by the next
                // save), not in the screen's, so a save finishes after the screen closes.
                disposables.add(observer);
            }
        }
    }



    /**
     * Adds the done item to the action bar menu and builds the progress view, which stays hidden
     * until a save animation shows it.
     */
    private void initActionBarAndLoadingView() {
        actionBar.createMenu().addDoneItem();

        loadingView = new CheckProgressView(ApplicationLoader.applicationContext, 1);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Cross-fades the done icon and the progress view over 150 ms. Showing shrinks the icon to 0.1
     * scale and fades it out while the loader grows to full size; hiding does the reverse. Does
     * nothing while menuItem is null.
     */
    private void animateLoadingView(final boolean show) {
        if (menuItem == null) {
            return;
        }
        if (animatorSet != null) {
            // Cancelling first stops two swaps from animating the same properties at once; the
            // cancelled set's listener then sees that it is no longer current.
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            menuItem.setEnabled(false);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(menuItem.getImageView(), "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(menuItem.getImageView(), "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(menuItem.getImageView(), "alpha", 0.0f),
                    ObjectAnimator.ofFloat(loadingView, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(loadingView, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(loadingView, "alpha", 1.0f));
        } else {
            menuItem.getImageView().setVisibility(View.VISIBLE);
            menuItem.setEnabled(true);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(loadingView, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(loadingView, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(loadingView, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(menuItem.getImageView(), "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(menuItem.getImageView(), "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(menuItem.getImageView(), "alpha", 1.0f));
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the current set hides the view that just faded out. A stale set ending late
                // would otherwise hide the view a newer swap is showing.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!show) {
                        loadingView.setVisibility(View.INVISIBLE);
                    } else {
                        menuItem.getImageView().setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }
        });
        animatorSet.setDuration(150);
        animatorSet.start();
    }


    @Override
    protected void onDialogDismissed(Dialog dialog) {

    }

    /**
     * Builds the action bar, the list and its click handling, then numbers the rows and starts
     * loading settings from the server. Until assignRowIndexes runs, the adapter reports the
     * rowCount of 4 set in onFragmentCreate.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setTitle("تنظیمات ظاهری");
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false);
        }
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button. 1 is handled as the done item, and the isSaving guard
                // makes repeated taps start only one save.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (isSaving) {
                        return;
                    }
                    isSaving = true;
                    saveSettings();
                }
            }
        });

        initActionBarAndLoadingView();


        adapter = new SettingsAdapter(context);

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        recyclerView=new RecyclerView2(context);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(layoutManager = new HorizontalLayoutManager(context, 1, false));
     frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));

        recyclerView.setAdapter(adapter);

        recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows are matched by the positions assignRowIndexes gave. fontSizeRow and
                // largeEmojiRow are -1 there, so those branches run only if the layout includes
                // those rows.
                if (position == wallpaperRow) {
                    presentFragment(new WallpapersActivity());

                } else if (position == fontSizeRow) {
                    if (getParentActivity() == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setTitle("اندازه متن پیام");
                    final NumberPicker numberPicker = new NumberPicker(getParentActivity());
                    // The range 12 to 30 matches the slider's minFontSize and maxFontSize.
                    numberPicker.setMinValue(12);
                    numberPicker.setMaxValue(30);
                    numberPicker.setValue(getMessengerPreferences().getAppearanceSetting().android_font_size);
                    builder.setView(numberPicker);
                    builder.setPositiveButton("تایید", (dialog, which) ->onFontSizePicked(numberPicker, position, dialog, which));
                    showDialog(builder.create());
                } else if (position == largeEmojiRow) {
                    TextSwitchCell cell = (TextSwitchCell) view;
                    if (pendingSettings == null) {
                        pendingSettings = new HashMap<>();
                    }
                    // The switch is flipped first, and its new state is the value that gets queued
                    // and sent.
                    cell.setChecked(!cell.isChecked());
                    pendingSettings.put(AppearanceSettingObject.ParameterNameEnum.large_emoji.name(), cell.isChecked());
                    saveSettings();
                }
                else if (position == autoPlayMediaRow) {
                    TextSwitchCell cell = (TextSwitchCell) view;
                    if (pendingSettings == null) {
                        pendingSettings = new HashMap<>();
                    }
                    cell.setChecked(!cell.isChecked());
                    // Auto-play is written locally to every valid account before the save, so the
                    // change holds on this device even if the request fails.
                    for (int account = 0; account < 3; account++) {
                        if (UserConfig.isValidAccount(account)) {
                            AppearanceSettingObject appearanceSettingObject = MessengerPreferences.getInstance(account).getAppearanceSetting();
                            appearanceSettingObject.gif_auto_play = cell.isChecked();
                            MessengerPreferences.getInstance(account).setAppearanceSetting(appearanceSettingObject);
                        }
                    }
                    pendingSettings.put(AppearanceSettingObject.ParameterNameEnum.gif_auto_play.name(), cell.isChecked());
                    saveSettings();
                }
                else if (position == autoNightModeRow) {
                    TextSwitchCell cell = (TextSwitchCell) view;
                    cell.setChecked(!cell.isChecked());
                    boolean autoNightMode = cell.isChecked();
                    setAutoNightMode(autoNightMode);
                }
            }

            // Applies the picked size in several places: the row shows it through pendingFontSize,
            // every valid account's stored setting gets it, theme resources are reloaded, and the
            // save is sent. An exception while writing or reloading is swallowed so the save still
            // runs.
            private void onFontSizePicked(final NumberPicker numberPicker, final int position, DialogInterface dialog, int which) {
                if (pendingSettings == null) {
                    pendingSettings = new HashMap<>();
                }
                pendingFontSize = numberPicker.getValue();
                pendingSettings.put(AppearanceSettingObject.ParameterNameEnum.android_font_size.name(), pendingFontSize);
                if (adapter != null) {
                    adapter.notifyItemChanged(position);


                }

                try {
                    for (int account = 0; account < 3; account++) {
                        if (UserConfig.isValidAccount(account)) {
                            AppearanceSettingObject appearanceSettingObject = MessengerPreferences.getInstance(account).getAppearanceSetting();
                            appearanceSettingObject.android_font_size = pendingFontSize;
                            MessengerPreferences.getInstance(account).setAppearanceSetting(appearanceSettingObject);
                        }
                    }
                    ThemeUtils.reloadResources();
                } catch (Exception e) {
                }
                saveSettings();
            }
        });

        frameLayout.addView(actionBar);
        // Row positions are set before loading, so responses that refresh the adapter bind against
        // the final layout.
        assignRowIndexes();
        loadSettings();
        return fragmentView;
    }

    /**
     * Refreshes the list after a new wallpaper is set, but only once a cached wallpaper exists to
     * draw.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didSetNewWallpaper) {
            if (ThemeUtils.getCachedWallpaper() != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Numbers the rows in display order. Header 0, wallpaper 1, text-size header 2, font preview
     * 3, top shadow 4, theme header 5, themes 6, bottom shadow 7, settings header 8, auto night
     * mode 9, auto-play 10, blank 11, so rowCount ends at 12.
     */
    private void assignRowIndexes() {
        rowCount = 0;
        headerRow = rowCount++;
        wallpaperRow = rowCount++;
        // -1 keeps the font-size dialog row out of the list; the font preview row carries the
        // slider instead.
        fontSizeRow = -1;
        textSizeHeaderRow = rowCount++;
        fontPreviewRow = rowCount++;
        topShadowRow = rowCount++;
        colorThemeHeaderRow = rowCount++;
        themesRow = rowCount++;
        bottomShadowRow = rowCount++;
        settingsHeaderRow = rowCount++;
        autoNightModeRow = rowCount++;
        autoPlayMediaRow = rowCount++;
        // trailing empty row
        rowCount++;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes auto night mode into every valid account's stored setting, queues it and saves at
     * once. A theme pick also calls it to switch the mode off.
     */
    private void setAutoNightMode(boolean autoNightModeSetting)
    {
        if (pendingSettings == null) {
            pendingSettings = new HashMap<>();
        }
        for (int account = 0; account < 3; account++) {
            if (UserConfig.isValidAccount(account)) {
                AppearanceSettingObject appearanceSettingObject = MessengerPreferences.getInstance(account).getAppearanceSetting();
                appearanceSettingObject.auto_night_mode = autoNightModeSetting;
                MessengerPreferences.getInstance(account).setAppearanceSetting(appearanceSettingObject);
            }
        }
        pendingSettings.put(AppearanceSettingObject.ParameterNameEnum.auto_night_mode.name(), autoNightModeSetting);
        saveSettings();
    }

    /**
     * Registers for wallpaper changes. The rowCount of 4 stands only until createView calls
     * assignRowIndexes.
     */
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        getNotificationCenter().addObserver(this, NotificationCenter.didSetNewWallpaper);
        rowCount = 4;
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Pairs with the registration in onFragmentCreate.
        getNotificationCenter().removeObserver(this, NotificationCenter.didSetNewWallpaper);
        super.onFragmentDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Slider changes only set pendingSave, so leaving the screen is when they are sent.
        if(pendingSave)
        {
            saveSettings();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return, so each one rereads preferences in onBindViewHolder.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps fragment row positions to view types and binds each row from the stored appearance
     * setting; it holds no row data of its own.
     */
    private class SettingsAdapter extends RecyclerView2.SelectionAdapter {
        private Context context;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return position == wallpaperRow || position == fontSizeRow || position == largeEmojiRow || position == autoPlayMediaRow ||
                    position == themesRow || position == autoNightModeRow;
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types are 0 blank, 1 text row, 2 header, 3 switch, 4 shadow, 8 font preview and
            // 11 theme list. Backgrounds are themed here, so a theme change reaches them only when
            // holders are created again.
            View view = null;
            switch (viewType) {
                case 0:
                    view = new ir.jallavan.rghapp.EmptyCell(context);
                    break;
                case 1:
                    view = new TextSettingsCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 2:
                    view = new HeaderCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 3:
                    view = new TextSwitchCell(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 4:
                    view = new cells.ShadowSectionCell(context);
                    view.setBackgroundDrawable(ThemeUtils.getThemedDrawable(context, R.drawable.greydivider, "windowBackgroundGrayShadow"));
                    break;
                case 8:
                    view = new FontSizePreviewView(context);
                    view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
                    break;
                case 11:
                    ThemesListCell themeSelectorCell = new ThemesListCell(context) {
                        @Override
                        protected void showOptionsForTheme(ThemeUtils.ThemeInfo currentTheme) {

                        }

                        @Override
                        protected void presentNewTheme() {

                        }

                        @Override
                        void setTheme(ThemeUtils.ThemeInfo theme) {
                            // Saved before the adapter is reset, because rebuilding the rows
                            // recreates this theme list.
                            scrollPositionToRestore = getScrollPos();
                            ThemeUtils.applyTheme(theme, true, false);
                            // Detaching and re-attaching the adapter discards every holder, so
                            // onCreateViewHolder recreates them with the new theme colours.
                            recyclerView.setAdapter(null);
                            recyclerView.setAdapter(adapter);
                            applyActionBarTheme(actionBar);
                            fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
                            // Picking a theme by hand turns auto night mode off, and
                            // setAutoNightMode also saves that change.
                            if(getMessengerPreferences().getAppearanceSetting().auto_night_mode)
                            {
                                setAutoNightMode(false);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    };
                    themeSelectorCell.setDrawDivider(false);
                    themeSelectorCell.setFocusable(false);
                    // Fixed 148 dp height. The early return keeps the generic WRAP_CONTENT params
                    // below from replacing it.
                    themeSelectorCell.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(148)));
                    return new RecyclerView2.Holder(themeSelectorCell);
            }
            view.setLayoutParams(new BaseRecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView2.Holder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            // Reloads preferences on every bind so each row reflects the latest stored setting.
            getMessengerPreferences().reload();
            AppearanceSettingObject object = getMessengerPreferences().getAppearanceSetting();

            switch (holder.getItemViewType()) {
                case 1:
                    TextSettingsCell textSettingsCell = (TextSettingsCell) holder.itemView;
                    textSettingsCell.setTextColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
                    if (position == wallpaperRow) {
                        textSettingsCell.setText("تغییر پس زمینه گفتگو", true);
                    } else if (position == fontSizeRow) {
                        // A pending pick wins over the stored value until a server reload resets
                        // pendingFontSize to 0.
                        if(pendingFontSize != 0)
                            textSettingsCell.setTextAndValue("اندازه متن پیام", "" + pendingFontSize, true);
                        else
                            textSettingsCell.setTextAndValue("اندازه متن پیام", "" + object.android_font_size, true);

                    }
                    break;
                case 3: {
                    TextSwitchCell checkCell = (TextSwitchCell) holder.itemView;

                    if (position == largeEmojiRow) {
                        // Switches default to on when no setting object is available.
                        boolean largeEmoji = true;
                        if (object != null) {
                            largeEmoji = object.large_emoji;
                        }
                        checkCell.bind("کشیدن ایموجی بزرگ تکی", largeEmoji, true);
                    } else if (position == autoPlayMediaRow) {
                        boolean autoPlayMedia = true;
                        if (object != null) {
                            autoPlayMedia = object.gif_auto_play;
                        }
                        checkCell.bind(StringResources.getText(R.string.AutoPlayMedia).toString(), autoPlayMedia, true);
                    } else if (position == autoNightModeRow) {
                        boolean autoNightMode = true;
                        if (object != null) {
                            autoNightMode = object.auto_night_mode;
                        }
                        checkCell.bind(StringResources.getText(R.string.AutoNightMode).toString(), autoNightMode, true);
                    }
                    break;
                }
                case 2:
                    HeaderCell headerCell = (HeaderCell) holder.itemView;
                    if (position == headerRow) {
                        headerCell.setText("تنظیمات ظاهری");
                    } else if (position == textSizeHeaderRow) {
                        headerCell.setText(StringResources.getString("TextSizeHeader", R.string.TextSizeHeader));
                    } else if (position == autoPlayHeaderRow) {
                        headerCell.setText(StringResources.getText(R.string.AutoPlayMedia).toString());
                    } else if (position == colorThemeHeaderRow) {
                        headerCell.setText(StringResources.getText(R.string.ColorTheme).toString());
                    } else if (position == settingsHeaderRow) {
                        headerCell.setText(StringResources.getText(R.string.Settings).toString());
                    }
                    break;
                case 4:
                case 8:
                    FontSizePreviewView cell = (FontSizePreviewView) holder.itemView;
                    // Zeroing lastWidth makes the next onMeasure move the slider to the stored
                    // size again.
                    cell.lastWidth = 0;
                    cell.requestLayout();
                    cell.applyFontSize(getMessengerPreferences().getAppearanceSetting().android_font_size + 1);
                    break;
                case 11:
                    ThemesListCell themeSelectorCell = (ThemesListCell) holder.itemView;
                    // A negative value means nothing to restore, so the list scrolls to the active
                    // theme. Otherwise the saved position is used once and then cleared.
                    if (scrollPositionToRestore < 0) {
                        themeSelectorCell.scrollToCurrentTheme();
                    } else {
                        themeSelectorCell.getLayoutManager().scrollToPosition(scrollPositionToRestore);
                        scrollPositionToRestore = -1;
                    }
                    themeSelectorCell.refresh(0);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The blank filler row and both shadow rows use the empty cell type.
            if (position == rowCount - 1 || position == topShadowRow || position == bottomShadowRow ) {
                return 0;
            } else if (position == headerRow || position == textSizeHeaderRow || position == autoPlayHeaderRow || position == colorThemeHeaderRow || position == settingsHeaderRow) {
                return 2;
            } else if (position == fontPreviewRow) {
                return 8;
            }else if (position == largeEmojiRow || position == autoPlayMediaRow || position == autoNightModeRow) {
                return 3;
            } else if (position == themesRow) {
                return 11;
            }else {
                return 1;
            }
        }

        @Override
        public void onViewRecycled(BaseRecyclerView.ViewHolder holder) {
        }
    }

    /**
     * Row holding the font-size slider, the current size drawn as text beside it, and two sample
     * message cells over the chat wallpaper. The samples relayout as the size changes. Moving the
     * slider updates the current account's setting and queues a save for onPause.
     */
    private class FontSizePreviewView extends FrameLayout {

        private TextPaint textPaint;
        private SeekBarView fontSlider;
        /**
         * Index 0 is the outgoing message being replied to; index 1 is the reply that quotes it.
         */
        private ChatFragment.MessageCell[] previewViews = new ChatFragment.MessageCell[2];
        private LinearLayout previewContainer;
        /**
         * Width at the last slider sync; onMeasure repositions the slider only when the width
         * differs.
         */
        private int lastWidth;
        private Drawable dividerDrawable;
        /**
         * Slider bounds. A position p in 0..1 maps to round(12 + 18p), so p = 0.5 gives 21.
         */
        private    int minFontSize = 12;
        private   int maxFontSize = 30;

        public FontSizePreviewView(Context context) {
            super(context);



            // Needed for onDraw to run, since a ViewGroup skips its own drawing by default.
            setWillNotDraw(false);

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(AndroidUtilities.dp(16));

            dividerDrawable = ThemeUtils.getThemedDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow");

            fontSlider = new SeekBarView(context);
            // Reports every move rather than only the final one, so the preview follows the drag.
            fontSlider.setReportChanges(true);
            getMessengerPreferences().getAppearanceSetting();
            fontSlider.setDelegate(this::onFontSliderChanged);

            // The slider spans the top 38 dp with a 43 dp right margin, leaving room for the size
            // number drawn in onDraw.
            addView(fontSlider, LayoutHelper.createFrameWithMargins(-1, 38, Gravity.LEFT | Gravity.TOP, 9, 5, 43, 0));

            previewContainer = new LinearLayout(context) {
                private Drawable currentDrawable;
                private Drawable previousDrawable;

                // Every touch method returns false, so the sample messages cannot be tapped or
                // pressed.
                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    return false;
                }

                @Override
                public boolean onInterceptTouchEvent(MotionEvent ev) {
                    return false;
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    return false;
                }

                @Override
                protected void dispatchSetPressed(boolean pressed) {

                }

                // Draws the wallpaper behind the samples, cross-fading from the previous one while
                // a theme colour animation runs, then draws the bottom divider over it.
                @Override
                protected void onDraw(Canvas canvas) {
                    Drawable newDrawable = ThemeUtils.getCachedWallpaper();
                    // A new cached wallpaper replaces the current one. The old one is kept for
                    // fading only during a colour animation, and a null wallpaper leaves the last
                    // one in place.
                    if (newDrawable != currentDrawable) {
                        if (newDrawable != null) {
                            if(ThemeUtils.isAnimatingColor())
                                previousDrawable=currentDrawable;
                            currentDrawable = newDrawable;
                        }
                    }

                    // Theme animation progress, used as the fade-in fraction of the new wallpaper.
                    float a = ThemeUtils.getThemeAnimationValue();

                    for (int b = 0; b < 2; b++) {
                        Drawable drawable = null;
                        if (b == 0) {
                            drawable = previousDrawable;
                        }
                        else {
                            drawable = currentDrawable;
                        }
                        if (drawable == null) {
                            continue;
                        }
                        // The new wallpaper fades in at 255 × progress only while an old one is
                        // drawn beneath it; for example, progress 0.4 gives alpha 102.
                        if (b == 1&&previousDrawable!=null) {
                            drawable.setAlpha((int) (255 * a));
                        }
                        else {
                            drawable.setAlpha(255);
                        }

                        if (drawable instanceof ColorDrawable) {
                            drawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                            drawable.draw(canvas);
                        }
                        else if (drawable instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            // Tiled wallpapers are drawn on a canvas scaled by 2/density. At
                            // density 3 that is about 0.667, so the bounds grow by 1.5 to still
                            // fill the view.
                            if (bitmapDrawable.getTileModeX() == Shader.TileMode.REPEAT) {
                                canvas.save();
                                float scale = 2.0f / AndroidUtilities.density;
                                canvas.scale(scale, scale);
                                drawable.setBounds(0, 0, (int) Math.ceil(getMeasuredWidth() / scale), (int) Math.ceil(getMeasuredHeight() / scale));
                                drawable.draw(canvas);
                                canvas.restore();
                            } else {
                                // Other bitmaps are scaled to cover the view, using the larger of
                                // the two ratios and centring the result. For example, a 720×1280
                                // image in a 1080×600 view gives ratios 1.5 and about 0.47. The
                                // scale is 1.5, so the size is 1080×1920 with x offset 0 and y
                                // offset -660.
                                int vH = getMeasuredHeight();

                                float scaleX = (float) getMeasuredWidth() / (float) drawable.getIntrinsicWidth();
                                float scaleY = (float) (vH) / (float) drawable.getIntrinsicHeight();
                                float scale = scaleX < scaleY ? scaleY : scaleX;
                                int width = (int) Math.ceil(drawable.getIntrinsicWidth() * scale);
                                int height = (int) Math.ceil(drawable.getIntrinsicHeight() * scale);
                                int x = (getMeasuredWidth() - width) / 2;
                                int y = (vH - height) / 2;
                                canvas.save();
                                canvas.clipRect(0, 0, width, getMeasuredHeight());
                                drawable.setBounds(x, y, x + width, y + height);
                                drawable.draw(canvas);
                                canvas.restore();
                            }

                        }

                        // Once the animation reaches 1, the old wallpaper is dropped and later
                        // frames draw only the current one.
                        if (b == 0&&previousDrawable!=null && a >= 1.0f) {
                            previousDrawable = null;
                        }
                    }

                    dividerDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    dividerDrawable.draw(canvas);
                }
            };
            previewContainer.setOrientation(LinearLayout.VERTICAL);
            previewContainer.setWillNotDraw(false);
            previewContainer.setPadding(0, AndroidUtilities.dp(11), 0, AndroidUtilities.dp(11));
            addView(previewContainer, LayoutHelper.createFrameWithMargins(-1, -2, Gravity.LEFT | Gravity.TOP, 0, 53, 0, 0));

            // Sample timestamps start an hour ago, in seconds, and the reply comes 90 seconds
            // after the quoted message.
            int date = (int) (System.currentTimeMillis() / 1000) - 60 * 60;

            RGHMessage message2 = new RGHMessage();
            message2.text = (String) StringResources.getString("FontSizePreviewReply", R.string.FontSizePreviewReply);
            message2.time = date + 60;
            message2.message_id = 1;
            message2.author_type = RGHMessage.AuthorTypeEnum.User;
            message2.type = RGHMessage.MessageTypeEnum.Text;
            message2.out = true;

            RGHMessage message = new RGHMessage();
            message.text = (String) StringResources.getString("FontSizePreviewName", R.string.FontSizePreviewName);
            message.time = date + 60 + 90;
            message.message_id = 2;
            message.author_type = RGHMessage.AuthorTypeEnum.User;
            message.type = RGHMessage.MessageTypeEnum.Text;

            // The reply is attributed to the signed-in user, so a current user must be set here.
            message.author_object_guid = getUserConfig().getCurrentUser().user_guid;
            message.reply = message2;
            message.reply_to_message_id = message2.message_id;
            // The quoted message's author object must exist before the display name is set on it
            // through message.reply.
            message2.auhtorAbsObject = new ChatAbsObject();
            message.reply.auhtorAbsObject.first_name = "بابک";


            // Both samples are wrapped as MessageItem and linked, so the second cell renders a
            // quote of the first.
            MessageItem messageObject = new MessageItem(currentAccount, "", ChatObject.ChatType.User, message2);
            MessageItem currentMessageObject = new MessageItem(currentAccount, "", ChatObject.ChatType.User, message);
            currentMessageObject.replyMessageObject = messageObject;
            currentMessageObject.replyName = "بابک";


            for (int a = 0; a < previewViews.length; a++) {
                previewViews[a] = new ChatFragment.MessageCell(context, false, false, false,null);
                previewViews[a].setMessageObject(a == 0 ? messageObject : currentMessageObject, false, false);
                previewContainer.addView(previewViews[a], LayoutHelper.createLinear(-1, -2));
            }
        }

        /**
         * Sets the shared chat text size and regenerates both sample layouts. The outer list's
         * first visible row and its top offset are saved first and restored afterwards, so the
         * relayout does not make the list jump.
         */
        private void applyFontSize(int value) {
            ThemeUtils.chatMessageTextPaint.setTextSize(AndroidUtilities.dp(value));
            ThemeUtils.reloadResources();
            int position = layoutManager.findFirstVisibleItemPosition();
            View view = position != -1 ? layoutManager.findViewByPosition(position) : null;
            int top = view != null ? view.getTop() : 0;
            for (int a = 0; a < previewViews.length; a++) {
                previewViews[a].getMessageObject().generateLayout();
                previewViews[a].requestLayout();
            }
            if (view != null) {
                layoutManager.scrollToPositionWithOffset(position, top);
            }
        }

        /**
         * Converts the slider position to a whole size. Nothing happens until the rounded value
         * changes, so small drags within one step cause no writes. The size is stored for the
         * current account only, and the send waits for onPause through pendingSave.
         */
        private void onFontSliderChanged(float position) {
            int sizeVal = Math.round(minFontSize + (maxFontSize - minFontSize) * position);


            if(sizeVal!=getMessengerPreferences().getAppearanceSetting().android_font_size)
            {
                getMessengerPreferences().getAppearanceSetting().android_font_size=sizeVal;
                // The object is changed in place and then passed back to setAppearanceSetting to
                // store it.
                getMessengerPreferences().setAppearanceSetting(getMessengerPreferences().getAppearanceSetting());


                if (pendingSettings == null) {
                    pendingSettings = new HashMap<>();
                }
                pendingFontSize = sizeVal;
                pendingSettings.put(AppearanceSettingObject.ParameterNameEnum.android_font_size.name(), pendingFontSize);
                pendingSave = true;

                applyFontSize(sizeVal);
            }
        }

        @Override
        public void invalidate() {
            super.invalidate();
            previewContainer.invalidate();
            fontSlider.invalidate();
            for (int a = 0; a < previewViews.length; a++) {
                previewViews[a].invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws the stored size as text 39 dp from the right edge, in the gap left by the
            // slider's right margin.
            textPaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteValueText"));
            canvas.drawText("" + getMessengerPreferences().getAppearanceSetting().android_font_size, getMeasuredWidth() - AndroidUtilities.dp(39), AndroidUtilities.dp(28), textPaint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);


            // Maps the stored size back to a 0..1 position; for example, 21 gives (21 - 12) / 18 =
            // 0.5.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (lastWidth != width) {
                fontSlider.setProgress((float)( getMessengerPreferences().getAppearanceSetting().android_font_size- minFontSize)/(float)(maxFontSize-minFontSize));
                lastWidth = width;
            }
        }
    }
}
