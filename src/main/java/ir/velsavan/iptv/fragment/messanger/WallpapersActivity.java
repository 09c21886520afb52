/*
 * Lets the user choose the chat background for the current theme from a horizontal strip of server
 * wallpapers and colours, or from a gallery image, and previews the choice full screen.
 * onFragmentCreate fetches the catalogue, and buildWallpaperList turns it into the wallpapers list
 * and sets selectedPosition to the background now in force. Adapter position 0 is the gallery
 * tile, so a list index is the adapter position minus one, and a selectedPosition of -1 means a
 * freshly picked image. The done item sends a listed entry as a theme-background setting,
 * re-registers an uploaded wallpaper, or uploads a picked image and then its compressed copy,
 * chaining through fileDidUpload into addWallpaper. A successful answer rewrites the stored
 * appearance settings, and the active account's answer also applies the background and closes the
 * screen, while animateLoading swaps the done icon for a spinner.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.melvavio.main.R;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;

import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenu;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.AlertDialog;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.jallavan.ui.Components.RadialProgressView;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.helper.BitmapUtils;
import ir.velsavan.iptv.helper.ChatCacheHelper;
import ir.velsavan.iptv.messangerUploaderV2.FileUploadOperationMessenger;
import ir.velsavan.iptv.messangerUploaderV2.FileUploader;
import ir.velsavan.iptv.model.ColorObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.AddWallpaperInput;
import ir.velsavan.iptv.model.messenger.AddWallpaperOutput;
import ir.velsavan.iptv.model.messenger.AppearanceSettingObject;
import ir.velsavan.iptv.model.messenger.ChatBackGroundObject;
import ir.velsavan.iptv.model.messenger.GetWallpapersInput;
import ir.velsavan.iptv.model.messenger.SetSettingInput;
import ir.velsavan.iptv.model.messenger.SetSettingOutput;
import ir.velsavan.iptv.model.messenger.TL_WallpaperObject;
import ir.velsavan.iptv.model.messenger.ThemeBackground;
import ir.velsavan.iptv.model.messenger.ThemeBackgroundInput;
import ir.velsavan.iptv.model.messenger.WallpaperCell;
import ir.velsavan.iptv.model.messenger.WallpaperObject;
import ir.velsavan.iptv.model.messenger.WallpapersOutput;
import ir.ralbefen.messenger.manager.MessengerManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import logging.ErrorLogger;

import org.jallavan.messenger.voip.ui.UserConfig;

import io.reactivex.functions.Consumer;

import app.rx.IoScheduler;

import localization.StringResources;

/**
 * Registered as a NotificationCenter delegate for upload and download events from onFragmentCreate
 * until onFragmentDestroy.
 */
public class WallpapersActivity extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerView2 recyclerView;
    private WallpaperAdapter adapter;
    private ImageView previewImage;
    private FrameLayout loadingLayout;
    private View loaderView;
    private ActionBarMenuItem doneItem;
    private AnimatorSet animatorSet;
    private CheckProgressView menuView;
    private int pickerMode;
    private File pickedFile;
    private ImagePickerHelper imagePicker;
    /**
     * Filled either from an existing uploaded wallpaper or from fileDidUpload notifications. A
     * null mainFileId means the main image has not been uploaded yet, so the next matching upload
     * notification is taken as the main image.
     */
    private String mainFileId, mainAccessHash, thumbnailFileId, thumbnailAccessHash;
    /**
     * Id of the upload in flight. Upload notifications with any other id are ignored. It is
     * replaced when the thumbnail upload starts and reset to 0 when a new image is picked.
     */
    private int uploadId;
    private boolean hasNewImage;
    /**
     * Scaled-down copy of the picked image, made when done is pressed and uploaded second as the
     * thumbnail.
     */
    private File compressedFile;
    /**
     * Entry last shown by updatePreviewImage. fileDidLoad compares each downloaded file with its
     * main file.
     */
    private TL_WallpaperObject currentWallpaper;

    public WallpapersActivity() {
        fragmentType = FragmentType.Messenger;
        fragmentName = "WallpapersActivity";
    }

    /**
     * Created once and reused across done presses. Every entry goes under the same
     * theme_background key, so each press overwrites the previous value instead of adding another.
     */
    Map<String, Object> themeSettings = new HashMap<>();
    /**
     * Replaced as a whole by each fetch or reset. The adapter reads it shifted by one because of
     * the gallery tile.
     */
    private ArrayList<TL_WallpaperObject> wallpapers = new ArrayList<>();
    /**
     * Index into wallpapers, or -1 for a gallery image. It starts at 0, which is the theme's
     * default entry whenever buildWallpaperList puts one first.
     */
    private int selectedPosition = 0;

    // Registers the uploaded image as the theme's wallpaper on every valid account
    private void addWallpaper() {
        // The four ids are read at call time, so both the main and the thumbnail pair must be set
        // before this runs.
        AddWallpaperInput input = new AddWallpaperInput();
        input.main_file_id = mainFileId;
        input.main_access_hash_rec = mainAccessHash;
        input.thumbnail_file_id = thumbnailFileId;
        input.thumb_access_hash_rec = thumbnailAccessHash;
        input.theme_id = ThemeUtils.getCurrentTheme().themeId;
        // Accounts 0, 1 and 2 are checked, and each valid one gets its own request, so every
        // signed-in account stores the wallpaper.
        for (int a = 0; a < 3; a++) {
            if (UserConfig.isValidAccount(a)) {
                // Effectively final copy of the loop index so the callback can tell which account
                // answered.
                final int i = a;
                DisposableObserver<MessangerOutput<AddWallpaperOutput>> subscriber = new DisposableObserver<MessangerOutput<AddWallpaperOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<AddWallpaperOutput> value) {
                        try {
                            // Each account's answer rewrites the stored appearance settings, and a
                            // failure here is only logged so that the active-account steps below
                            // still run.
                            AppearanceSettingObject app_settings = getMessengerPreferences().getAppearanceSetting();

                            ThemeBackground themeBackground = null;
                            // Scans the whole list without breaking, so if a theme id appears
                            // twice the last matching entry is the one updated.
                            for (ThemeBackground theme_background : app_settings.theme_backgrounds) {
                                if (theme_background.theme_id.equals(ThemeUtils.getCurrentTheme().themeId)) {
                                    themeBackground = theme_background;
                                }
                            }
                            // A theme with no stored entry gets one, with the current theme's id
                            // and type, appended to the list.
                            if (themeBackground == null) {
                                themeBackground = new ThemeBackground();
                                themeBackground.theme_id = ThemeUtils.getCurrentTheme().themeId;
                                themeBackground.type = ThemeUtils.getCurrentTheme().themeType;
                                app_settings.theme_backgrounds.add(themeBackground);
                            }
                            // A fresh object replaces the old one, so any colour stored earlier
                            // for this theme is dropped and only the server's wallpaper remains.
                            themeBackground.chat_background = new ChatBackGroundObject();
                            themeBackground.chat_background.chat_background_type = ChatBackGroundObject.BackGroundTypeEnum.Wallpaper;
                            themeBackground.chat_background.chat_background_wallpaper = value.data.wallpaper;
                            getMessengerPreferences().setAppearanceSetting(app_settings);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }

                        // Only the active account's answer hides the spinner, applies the
                        // background and closes the screen. The other accounts only update the
                        // stored settings.
                        if (i == UserConfig.selectedAccount) {
                            animateLoading(false);
                            ThemeUtils.applyChatBackground();
                            finishFragment();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure from any account hides the spinner and leaves the screen open,
                        // so done can be pressed again.
                        animateLoading(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                };
                ApiMessangerClient.getInstance(a).addWallpaper(input).subscribeWith(subscriber);

                // Added to that account's manager set and, for the active account, also to the
                // fragment's own set, so disposing either set cancels the request.
                MessengerManager2.getInstance(a).compositeDisposable.add(subscriber);

                if (a == UserConfig.selectedAccount) {
                    compositeDisposable.add(subscriber);
                }
            }
        }

    }

    /**
     * Requests the colour and wallpaper catalogue, rebuilds the list, and refreshes the strip and
     * the preview. onError does nothing, so the strip keeps whatever list it already had.
     */
    private void fetchWallpapers() {
        DisposableObserver<MessangerOutput<WallpapersOutput>> subscriber = new DisposableObserver<MessangerOutput<WallpapersOutput>>() {
            @Override
            public void onNext(MessangerOutput<WallpapersOutput> value) {
                // A null response or empty data leaves the current list and selection untouched.
                if (value == null || value.data == null)
                    return;
                // The current theme's default background goes in as the first candidate entry.
                wallpapers = buildWallpaperList(ThemeUtils.getCurrentTheme().defaultChatBackground, value.data.chat_background_colors, value.data.chat_background_wallpapers);
                // This runs from onFragmentCreate, before createView builds the adapter, so the
                // answer can arrive while adapter is still null.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updatePreviewImage();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        getApi().getWallpapers(new GetWallpapersInput()).subscribeWith(subscriber);
        compositeDisposable.add(subscriber);
    }

    /**
     * Asks the server to remove user-uploaded wallpapers. The answer carries a fresh catalogue
     * plus the new general chat background.
     */
    private void resetWallpapers() {
        DisposableObserver<MessangerOutput<WallpapersOutput>> subscriber = new DisposableObserver<MessangerOutput<WallpapersOutput>>() {
            @Override
            public void onNext(MessangerOutput<WallpapersOutput> value) {
                if (value == null || value.data == null)
                    return;
                {
                    // The server's new background replaces the general chat background and is
                    // applied at once; a theme whose own choice was a removed upload falls back to
                    // it. This comes before the list is rebuilt, which marks the background in force.
                    AppearanceSettingObject app_settings = getMessengerPreferences().getAppearanceSetting();
                    // An explicit Iterator is used so that it.remove() can drop entries during the
                    // loop without a ConcurrentModificationException.
                    for (java.util.Iterator<ThemeBackground> it = app_settings.theme_backgrounds.iterator(); it.hasNext(); ) {
                        ChatBackGroundObject chosen = it.next().chat_background;
                        if (chosen != null && chosen.chat_background_wallpaper != null && chosen.chat_background_wallpaper.type == WallpaperObject.TypeEnum.UserUploaded) {
                            it.remove();
                        }
                    }
                    app_settings.chat_background = value.data.new_chat_background;
                    getMessengerPreferences().setAppearanceSetting(app_settings);
                    ThemeUtils.applyChatBackground();
                }
                // The list is rebuilt only after the new settings are saved, so buildWallpaperList
                // reads the new background when it chooses the selection.
                wallpapers = buildWallpaperList(ThemeUtils.getCurrentTheme().defaultChatBackground, value.data.chat_background_colors, value.data.chat_background_wallpapers);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                updatePreviewImage();

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        };
        getApi().removeUploadedWallpapers().subscribeWith(subscriber);
        compositeDisposable.add(subscriber);
    }

    /**
     * Orders the entries as the theme default (when c has a Wallpaper or Color type), then server
     * wallpapers, then server colours, and last the stored background if it matched none of them.
     * For example, with a default, 3 wallpapers, 2 colours and a stored colour equal to the second
     * colour, the indices are 0 for the default, 1–3 for the wallpapers and 4–5 for the colours.
     * The match is at 5, so selectedPosition becomes 5. Without a match, the stored colour is
     * appended at 6 and selectedPosition keeps its old value.
     */
    private ArrayList<TL_WallpaperObject> buildWallpaperList(ChatBackGroundObject c, ArrayList<ColorObject> chat_background_colors, ArrayList<WallpaperObject> chat_wallpapers) {

        TL_WallpaperObject current = null;
        ArrayList<TL_WallpaperObject> result = new ArrayList<>();
        // This is the background currently in force, read from the stored appearance settings.
        ChatBackGroundObject chatBackGroundObject = getMessengerPreferences().getAppearanceSetting().getChatBackground();
        if (chatBackGroundObject != null) {

            // A Color type needs a non-null colour and a Wallpaper type needs a non-null
            // wallpaper. Any other case leaves current null, so nothing is matched or appended.
            if (chatBackGroundObject.chat_background_type == ChatBackGroundObject.BackGroundTypeEnum.Color && chatBackGroundObject.chat_background_color != null) {
                current = new TL_WallpaperObject();
                current.colorObject = chatBackGroundObject.chat_background_color;
                current.chat_background_type = chatBackGroundObject.chat_background_type;
            } else if (chatBackGroundObject.chat_background_type == ChatBackGroundObject.BackGroundTypeEnum.Wallpaper && chatBackGroundObject.chat_background_wallpaper != null) {
                current = new TL_WallpaperObject();
                current.wallpaperObjectFile = chatBackGroundObject.chat_background_wallpaper;
                current.chat_background_type = chatBackGroundObject.chat_background_type;
            }
        }

        // The default entry sets only its colour or wallpaper field, not chat_background_type. The
        // done handler later derives the type from whichever field is non-null.
        if (c != null){
            ChatBackGroundObject.BackGroundTypeEnum type = c.chat_background_type;

            if (type == ChatBackGroundObject.BackGroundTypeEnum.Wallpaper){
                TL_WallpaperObject wallpaper = new TL_WallpaperObject();
                wallpaper.wallpaperObjectFile = c.chat_background_wallpaper;
                result.add(wallpaper);
            } else if (type == ChatBackGroundObject.BackGroundTypeEnum.Color){
                TL_WallpaperObject wallpaper = new TL_WallpaperObject();
                wallpaper.colorObject = c.chat_background_color;
                result.add(wallpaper);
            }
        }

        boolean itemFound = false;
        int selectedPositionTemp = -1;

        if (chat_wallpapers != null) {

            for (WallpaperObject wpo : chat_wallpapers) {
                TL_WallpaperObject wallpaper = new TL_WallpaperObject();
                wallpaper.wallpaperObjectFile = wpo;
                result.add(wallpaper);
                // Wallpapers are matched by wallpaper_id, and itemFound makes the first match win.
                if (!itemFound && current != null && current.chat_background_type == ChatBackGroundObject.BackGroundTypeEnum.Wallpaper) {
                    if (current.wallpaperObjectFile != null)
                        if (current.wallpaperObjectFile.wallpaper_id.equals(wallpaper.wallpaperObjectFile.wallpaper_id)) {
                            itemFound = true;
                            // This is the entry's index within result, counting the default entry
                            // at the front.
                            selectedPositionTemp = result.indexOf(wallpaper);
                        }
                }
            }
        }
        if (chat_background_colors != null) {

            for (ColorObject co : chat_background_colors) {
                TL_WallpaperObject wallpaper = new TL_WallpaperObject();
                wallpaper.colorObject = co;
                result.add(wallpaper);
                // Colours are matched by their integer value from getColor.
                if (!itemFound && current != null && current.chat_background_type == ChatBackGroundObject.BackGroundTypeEnum.Color) {
                    if (current.colorObject != null)
                        if (current.colorObject.getColor() == wallpaper.colorObject.getColor()) {
                            itemFound = true;
                            selectedPositionTemp = result.indexOf(wallpaper);
                        }
                }
            }


        }


        // The current background is appended when it is not one of the listed items
        if (current != null)
        {
            // Only a match moves selectedPosition. The appended entry is not selected here.
            if (itemFound)
            {
                selectedPosition = selectedPositionTemp;
            }else
            {
                result.add(current);
            }

        }

        // Renumbers each entry's id to its final position in result.
        for (TL_WallpaperObject w : result) {
            w.id = result.indexOf(w);

        }


        return result;
    }


    /**
     * Item 1 is the done button, with a CheckProgressView overlaid on it. Item 10 is an overflow
     * menu whose sub-item 2 leads to resetWallpapers after a confirmation.
     */
    private void initActionBarMenu() {

        ActionBarMenu actionMode = actionBar.createMenu();
        actionMode.clearItems();

        doneItem = actionMode.addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56));
        menuView = new CheckProgressView(ApplicationLoader.applicationContext, 1);
        doneItem.addView(menuView, LayoutHelper.createFrame(-1, -1));
        // Starts hidden. Progress is shown through loadingLayout and animateLoading instead.
        menuView.setVisibility(View.INVISIBLE);

        actionMode.addItem(10, R.drawable.ic_ab_other).addSubItem(2, "حذف عکس های بارگذاری شده");

    }

    /**
     * Starts the fetch before any view exists. It also observes fileDidUpload, which drives the
     * upload chain, fileUploadProgressChanged, and fileDidLoad, which signals a finished download
     * of a previewed wallpaper.
     */
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        fetchWallpapers();
        getNotificationCenter().addObserver(this, NotificationCenter.fileDidUpload);
        getNotificationCenter().addObserver(this, NotificationCenter.fileUploadProgressChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.fileDidLoad);
        return true;
    }

    /**
     * Removes the same three observers added in onFragmentCreate. imagePicker is created in
     * createView.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        imagePicker.destroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.fileDidUpload);
        getNotificationCenter().removeObserver(this, NotificationCenter.fileUploadProgressChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.fileDidLoad);
    }

    /**
     * Redraws the strip and the preview when the screen returns, for example after the gallery
     * closes or after a download finished in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updatePreviewImage();
    }

    @Override
    public View createView(Context context) {
        // A picked image becomes selection -1. Both file ids are cleared so the fileDidUpload
        // chain starts again from the main image, and uploadId is set to 0 until done starts a new
        // upload.
        imagePicker = new ImagePickerHelper(getParentActivity(), this, new ImagePickerHelper.Callback() {
            @Override
            public void onPickCanceled() {
            }

            @Override
            public void onImagePicked(File file, Bitmap bitmap, boolean isVideo) {
                selectedPosition = -1;
                hasNewImage = true;
                pickerMode = 0;
                pickedFile = file;
                mainFileId = null;
                thumbnailFileId = null;
                uploadId = 0;
                previewImage.getDrawable();

                // The picker's bitmap is shown directly, because updatePreviewImage only handles
                // indices inside the list.
                previewImage.setImageBitmap(bitmap);
            }
        });

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle("پس زمینه گفتگو");
        actionBar.getTitleTextView().setPadding(0, 0, 0, 0);
        // Id -1 is the back button, 2 asks for confirmation and then removes uploaded wallpapers,
        // and 1 applies the current selection.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setMessage("آیا می خواهید عکس ها را حذف کنید؟");
                    builder.setTitle(StringResources.getString(R.string.AppNameFarsi));
                    // resetWallpapers runs only on the positive button. The negative button just
                    // closes the dialog.
                    builder.setPositiveButton(StringResources.getString("OK", R.string.OK), (dialogInterface, i) -> resetWallpapers());
                    builder.setNegativeButton(StringResources.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());

                } else if (id == 1) {
                    if (selectedPosition >= 0 && selectedPosition < wallpapers.size()) {
                        TL_WallpaperObject wallpaper = wallpapers.get(selectedPosition);
                        // A user-uploaded wallpaper already exists on the server. Its stored file
                        // ids and hashes are reused as strings, and it goes through addWallpaper
                        // instead of setSetting.
                        if (wallpaper.wallpaperObjectFile != null && wallpaper.wallpaperObjectFile.type == WallpaperObject.TypeEnum.UserUploaded) {
                            animateLoading(true);
                            mainFileId = "" + wallpaper.wallpaperObjectFile.main.file_id;
                            mainAccessHash = "" + wallpaper.wallpaperObjectFile.main.access_hash_rec;
                            thumbnailFileId = "" + wallpaper.wallpaperObjectFile.thumbnail.file_id;
                            thumbnailAccessHash = "" + wallpaper.wallpaperObjectFile.thumbnail.access_hash_rec;
                            addWallpaper();
                        } else {
                            if (themeSettings == null) {
                                themeSettings = new HashMap<>();
                            }
                            // A colour is checked first, so an entry carrying a colour is sent as
                            // a Color setting.
                            if (wallpaper.colorObject != null) {
                                ThemeBackgroundInput settingObject = new ThemeBackgroundInput();
                                settingObject.theme_id = ThemeUtils.getCurrentTheme().themeId;
                                settingObject.type = ThemeUtils.getCurrentTheme().themeType;
                                settingObject.chat_background_color = wallpaper.colorObject;
                                settingObject.chat_background_type = ChatBackGroundObject.BackGroundTypeEnum.Color;
                                // The key is the enum constant's string form, made by
                                // concatenating it with an empty string.
                                themeSettings.put(AppearanceSettingObject.ParameterNameEnum.theme_background + "", settingObject);
                            } else if (wallpaper.wallpaperObjectFile != null) {
                                ThemeBackgroundInput settingObject = new ThemeBackgroundInput();
                                settingObject.theme_id = ThemeUtils.getCurrentTheme().themeId;
                                settingObject.type = ThemeUtils.getCurrentTheme().themeType;
                                // Only the wallpaper_id is sent, not the file references.
                                settingObject.chat_background_wallpaper = new WallpaperObject();
                                settingObject.chat_background_wallpaper.wallpaper_id = wallpaper.wallpaperObjectFile.wallpaper_id;
                                settingObject.chat_background_type = ChatBackGroundObject.BackGroundTypeEnum.Wallpaper;
                                themeSettings.put(AppearanceSettingObject.ParameterNameEnum.theme_background + "", settingObject);
                            }

                            if (themeSettings != null && !themeSettings.isEmpty()) {
                                animateLoading(true);
                                SetSettingInput input = new SetSettingInput(themeSettings);
                                // Each valid account from 0 to 2 gets the same input and its own
                                // subscriber.
                                for (int a = 0; a < 3; a++) {
                                    if (UserConfig.isValidAccount(a)) {
                                        final int i = a;
                                        DisposableObserver<MessangerOutput<SetSettingOutput>> subscriber = new DisposableObserver<MessangerOutput<SetSettingOutput>>() {
                                            @Override
                                            public void onNext(MessangerOutput<SetSettingOutput> value) {
                                                // Every account's answer hides the spinner, before
                                                // the stored settings are touched.
                                                animateLoading(false);
                                                try {
                                                    AppearanceSettingObject app_settings = getMessengerPreferences().getAppearanceSetting();
                                                    ThemeBackground themeBackground = null;
                                                    for (ThemeBackground theme_background : app_settings.theme_backgrounds) {
                                                        if (theme_background.theme_id.equals(ThemeUtils.getCurrentTheme().themeId)) {
                                                            themeBackground = theme_background;
                                                        }
                                                    }
                                                    if (themeBackground == null) {
                                                        themeBackground = new ThemeBackground();
                                                        themeBackground.theme_id = ThemeUtils.getCurrentTheme().themeId;
                                                        themeBackground.type = ThemeUtils.getCurrentTheme().themeType;
                                                        app_settings.theme_backgrounds.add(themeBackground);
                                                    }
                                                    themeBackground.chat_background = new ChatBackGroundObject();
                                                    // The type is copied and then overridden: a non-null
                                                    // wallpaper forces Wallpaper, and a non-null colour
                                                    // then forces Color. So the theme default entry,
                                                    // which has no type set, still gets one, and a
                                                    // colour wins if both fields are set.
                                                    themeBackground.chat_background.chat_background_type = wallpaper.chat_background_type;
                                                    themeBackground.chat_background.chat_background_color = wallpaper.colorObject;
                                                    themeBackground.chat_background.chat_background_wallpaper = wallpaper.wallpaperObjectFile;
                                                    if(themeBackground.chat_background.chat_background_wallpaper != null){
                                                        themeBackground.chat_background.chat_background_type = ChatBackGroundObject.BackGroundTypeEnum.Wallpaper;
                                                    }
                                                    if(themeBackground.chat_background.chat_background_color != null){
                                                        themeBackground.chat_background.chat_background_type = ChatBackGroundObject.BackGroundTypeEnum.Color;
                                                    }
                                                    getMessengerPreferences().setAppearanceSetting(app_settings);
                                                    // Only the answer for currentAccount applies the
                                                    // background on screen and, below, closes it, even
                                                    // when the settings update above threw.
                                                    if (i == currentAccount) {
                                                        ThemeUtils.applyChatBackground();
                                                    }
                                                } catch (Exception e) {
                                                }
                                                if (i == currentAccount) {
                                                    finishFragment();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                animateLoading(false);
                                            }

                                            @Override
                                            public void onComplete() {
                                            }
                                        };
                                        ApiMessangerClient.getInstance(a).setSetting(input).subscribeWith(subscriber);
                                        MessengerManager2.getInstance(a).compositeDisposable.add(subscriber);

                                        if (i == currentAccount) {
                                            compositeDisposable.add(subscriber);
                                        }


                                    }
                                }

                            }
                        }
                    } else if (selectedPosition == -1) {
                        boolean error = false;
                        if (selectedPosition == -1) {
                            File inputFile = pickedFile;
                            // Uses a fixed name in the chat cache directory, so each attempt
                            // overwrites the previous copy.
                            File outputFile = new File(ChatCacheHelper.getCacheDir(ApplicationLoader.applicationContext), "wallpaper.jpg");

                            try {
                                // The scaled bitmap is saved to the cache and becomes
                                // compressedFile, the thumbnail that is uploaded second.
                                Bitmap bitmap = BitmapUtils.decodeScaledBitmap(pickedFile.getPath(), 200, 600, false);
                                compressedFile = new File(BitmapUtils.saveBitmapToCache(bitmap));
                                // A failed copy or any exception cancels the upload, and the
                                // spinner is not shown.
                                if (!AndroidUtilities.copyFile(inputFile, outputFile)) {
                                    error = true;
                                }
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                                error = true;
                            }
                        }
                        if (!error) {
                            // A new id lets didReceivedNotification recognise this upload. The
                            // original pickedFile is sent as the main image.
                            uploadId = AndroidUtilities.generateId();
                            FileUploader.getInstance(currentAccount).uploadFile(pickedFile, uploadId);
                            animateLoading(true);
                        }
                    }
                }
            }
        });
        initActionBarMenu();

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        previewImage = new ImageView(context);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The preview fills the whole frame, and the strip is layered over its bottom.
        frameLayout.addView(previewImage, LayoutHelper.createFrame(-1, -1));
        // Returning true consumes every touch on the preview, so touches stop there.
        previewImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        loadingLayout = new FrameLayout(context);
        loadingLayout.setVisibility(View.INVISIBLE);
        // The loading overlay covers the frame except a bottom margin of 52, leaving the strip
        // uncovered.
        frameLayout.addView(loadingLayout, LayoutHelper.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 52));

        loaderView = new View(context);
        loaderView.setBackgroundResource(R.drawable.system_loader);
        loadingLayout.addView(loaderView, LayoutHelper.createFrame(36, 36, Gravity.CENTER));

        RadialProgressView progressView = new RadialProgressView(context);
        int size = AndroidUtilities.dp(28);
        progressView.setSize(size);
        progressView.setProgressColor(0xff212121);
        loadingLayout.addView(progressView, LayoutHelper.createFrame(32, 32, Gravity.CENTER));

        recyclerView = new RecyclerView2(context);
        recyclerView.setClipToPadding(false);
        recyclerView.setTag(8);

        // Layout direction 0 is left-to-right, which keeps the strip's order fixed in
        // right-to-left locales. The call exists only from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            recyclerView.setLayoutDirection(0);
        }
        // The 40dp side padding, with clipToPadding off, lets items scroll into the padded area.
        recyclerView.setPadding(AndroidUtilities.dp(40), 0, AndroidUtilities.dp(40), 0);
        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(context);
        layoutManager.setOrientation(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setDisallowInterceptTouchEvents(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new WallpaperAdapter(context);
        recyclerView.setAdapter(adapter);
        // The strip is 102 high and pinned to the bottom-left of the frame.
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, 102, Gravity.BOTTOM | Gravity.LEFT));
        recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 opens the gallery, and other positions map to list index position −
                // 1. For example, tapping position 3 selects wallpapers[2].
                if (position == 0) {
                    imagePicker.openGallery(false);
                } else {
                    TL_WallpaperObject wallPaper = wallpapers.get(position - 1);

                    // Rebinding happens on a later layout pass, so the cells read the
                    // selectedPosition set just below.
                    adapter.notifyDataSetChanged();
                    selectedPosition = position - 1;
                    updatePreviewImage();
                }
            }
        });
        updatePreviewImage();
        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Upload notifications arrive for every upload, so only the one whose id matches uploadId
        // is handled.
        if (id == NotificationCenter.fileDidUpload) {
            FileUploadOperationMessenger operation = (FileUploadOperationMessenger) args[0];
            if (uploadId != operation.uploadInfo.uploadId) {
                return;
            }
            // The full image is uploaded first, then its compressed thumbnail
            if (mainFileId == null) {
                mainFileId = "" + operation.remoteId;
                mainAccessHash = "" + operation.accessHashRec;

                // Copies the original image into the wallpaper directory under the new main file
                // id on the IO scheduler. The chain does not wait for the copy to finish.
                Observable.just(0).observeOn(IoScheduler.ioScheduler()).doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        AndroidUtilities.copyFile(pickedFile, new File(ChatCacheHelper.getWallpaperDirectory(), mainFileId + ".jpg"));
                    }
                }).subscribe(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

                // A fresh id for the thumbnail upload. Because mainFileId is now set, its
                // fileDidUpload lands in the else branch.
                uploadId = AndroidUtilities.generateId();
                FileUploader.getInstance(currentAccount).uploadFile(compressedFile, uploadId);
            } else {
                thumbnailFileId = "" + operation.remoteId;
                thumbnailAccessHash = "" + operation.accessHashRec;
                // With both the main and thumbnail ids known, the wallpaper is registered for
                // every account.
                addWallpaper();
            }
        } else if (id == NotificationCenter.fileUploadProgressChanged) {
            // Progress events are only filtered by id. Nothing else is done with them.
            FileUploadOperationMessenger operation = (FileUploadOperationMessenger) args[0];
            if (uploadId != operation.uploadInfo.uploadId) {
                return;
            }
        } else if (id == NotificationCenter.fileDidLoad) {
            // If currentWallpaper is null or has no file, the dereference throws and the catch
            // swallows it. Otherwise the spinner is hidden after any downloaded file.
            try {
                FileInlineObject inlineObject = (FileInlineObject) args[0];
                if (inlineObject.file_id == currentWallpaper.wallpaperObjectFile.main.file_id) {
                    updatePreviewImage();
                }
                animateLoading(false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Out-of-range indices, including -1, change nothing. A colour fills the background. A
     * wallpaper is shown if already downloaded; otherwise the preview turns grey, the spinner
     * starts, and a download is requested, and fileDidLoad calls this method again when the file
     * arrives.
     */
    private void updatePreviewImage() {
        try {
            if (selectedPosition >= 0 && selectedPosition < wallpapers.size()) {
                TL_WallpaperObject wallpaper = wallpapers.get(selectedPosition);
                currentWallpaper = wallpaper;
                if (wallpaper != null && wallpaper.colorObject != null) {
                    // Clears any earlier image so the background colour is visible.
                    previewImage.setImageBitmap(null);
                    previewImage.setBackgroundColor(wallpaper.colorObject.getColor());
                    animateLoading(false);
                } else if (wallpaper != null && wallpaper.wallpaperObjectFile != null) {
                    File file = wallpaper.wallpaperObjectFile.main.getDownloadedFile();
                    if (file.exists()) {
                        previewImage.setImageURI(Uri.fromFile(file));
                        animateLoading(false);
                    } else {
                        previewImage.setImageDrawable(null);
                        previewImage.setBackgroundResource(R.color.grey_50);
                        animateLoading(true);
                        getFileLoader().loadFile(wallpaper.wallpaperObjectFile.main);
                    }
                } else {
                    // Reached for an entry with neither a colour nor a wallpaper file.
                    if (selectedPosition == -1 && pickedFile.exists()) {
                        previewImage.setImageURI(Uri.fromFile(pickedFile));
                        animateLoading(false);
                    } else {
                        animateLoading(false);
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Does nothing until the done item exists. Enabling shows the overlay and disables done, and
     * disabling reverses that. Both directions animate scale and alpha over 150 ms.
     */
    private void animateLoading(final boolean enable) {
        if (doneItem == null) {
            return;
        }
        // Cancelling the previous set fires its onAnimationCancel, which clears animatorSet.
        // Android then calls onAnimationEnd after the cancel, and it sees no match, so it skips
        // hiding views that the new animation is about to show.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        if (enable) {
            loadingLayout.setVisibility(View.VISIBLE);
            doneItem.setEnabled(false);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(doneItem.getImageView(), "alpha", 0.0f),
                    ObjectAnimator.ofFloat(loadingLayout, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(loadingLayout, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(loadingLayout, "alpha", 1.0f)
            );
        } else {
            // The icon is made visible before it fades in, because a finished enable animation hid
            // it.
            doneItem.getImageView().setVisibility(View.VISIBLE);
            doneItem.setEnabled(true);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(loadingLayout, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(loadingLayout, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(loadingLayout, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(doneItem.getImageView(), "alpha", 1.0f)
            );
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the set still stored in animatorSet may hide views when it ends.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    if (!enable) {
                        loadingLayout.setVisibility(View.INVISIBLE);
                    } else {
                        doneItem.getImageView().setVisibility(View.INVISIBLE);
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

    /**
     * Shows one extra cell in front of the list, for the gallery tile.
     */
    private class WallpaperAdapter extends RecyclerView2.Adapter {

        private Context context;

        public WallpaperAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getItemCount() {
            return wallpapers.size() + 1;
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new WallpaperCell(context);
            return new RecyclerView2.Holder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            WallpaperCell cell = (WallpaperCell) holder.itemView;
            if (position == 0) {
                // The gallery tile gets a null wallpaper. Every cell is passed the current
                // selectedPosition.
                cell.setWallpaper(null, selectedPosition, null, false);
            } else {
                cell.setWallpaper(wallpapers.get(position - 1), selectedPosition, null, false);
            }
        }

        @Override
        public long getItemId(int i) {
            // Item ids are just adapter positions.
            return i;
        }

        @Override
        public boolean onFailedToRecycleView(BaseRecyclerView.ViewHolder holder) {
            // Returning true lets RecyclerView recycle a holder even when its view still has
            // transient state.
            return true;
        }
    }

}
