/*
 * Runs a two-page post composer: a gallery page, whose vertical list holds a header preview row
 * and a media grid row, and one capture page that serves both the photo and the video tab.
 * createView wires the bottom tab, header, gallery, list and capture layout together through
 * delegates. A picked photo flows into the header, and Next or a capture opens an edit fragment.
 * The pages array keeps the shown page in slot 0 and the incoming one in slot 1, with swipe fields
 * shared with SwipeLayout and SwipeEndListener. createView reads nextButton and actionBar, so
 * createActionBar must run first.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.CropManager;
import ir.jallavan.rghapp.components.Size;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarAnimationType;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenu;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.ActionBar.DropDownMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.fragment.melvavio.RecyclerListView;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.FragmentType;

import java.util.ArrayList;
import java.util.Collections;

import org.jallavan.messenger.RGHMediaHelper;

import utils.EditedInfo;
import localization.StringResources;

public class AddPostFragment extends ActionBarHost {

    /**
     * Set once a snap animation starts in SwipeLayout and cleared when it ends or is cut short by
     * cancelSwipe. While true, each page's setTranslationX pushes its offset to the bottom tab as
     * progress.
     */
    boolean isSwiping;
    /**
     * Dragged distance as a fraction of page width. For example, 270px on a 1080px page gives
     * 0.25. Compared against 0.3 on release and reset to 0 after each gesture.
     */
    protected float swipeProgress;
    /**
     * The running snap animation, or null when none runs; cancelSwipe cancels it and
     * SwipeEndListener clears it.
     */
    AnimatorSet swipeAnimator;
    /**
     * Reset by startSwipe to the x where the swipe actually begins, so the page follows the finger
     * from that point instead of jumping by the touch slop.
     */
    int touchStartX;
    int touchStartY;
    /**
     * Pointer id recorded on ACTION_DOWN; SwipeLayout ignores moves and releases whose first
     * pointer differs.
     */
    int activePointerId;
    /**
     * True when the finger moves left (negative x delta), which brings in the next tab; it decides
     * which side pages[1] starts on and slides toward.
     */
    boolean isSwipeForward;
    /**
     * One tracker shared by the list's own touch handling and SwipeLayout. Either side may obtain,
     * clear or recycle it, and each nulls the field after recycling.
     */
    VelocityTracker velocityTracker;
    /**
     * True only for a gallery-to-photo or photo-to-gallery swipe. Only then do the pages follow
     * the finger and snap with an animation; other swipes move just the tab selection.
     */
    boolean isPhotoVideoSwipe;
    /**
     * Set on ACTION_DOWN while waiting to see whether the gesture becomes a horizontal swipe.
     */
    boolean isSwipeTracking;
    /**
     * True from startSwipe until release; SwipeLayout returns it to claim the touch stream.
     */
    boolean isSwipeStarted;
    /**
     * Decided on release: true when the page moved less than a third of its width without a
     * dominant fling. SwipeEndListener then hides pages[1] instead of swapping.
     */
    boolean isSwipeCancelled;
    /**
     * The outer list's layout manager scrolls only while this and isGalleryExpanded are both true.
     * Set on any list touch and cleared on pause and resume.
     */
    private boolean listTouched = false;
    /**
     * True while the header is being dragged or settling between open and collapsed. It lets the
     * outer list scroll and selects the release logic in the list's onTouchEvent.
     */
    private boolean isGalleryExpanded = false;
    /**
     * True during a locked smooth scroll from scrollGalleryTo. The list then intercepts no
     * touches, and going idle posts scrollDoneRunnable.
     */
    private boolean isAutoScrolling = false;
    /**
     * When true, onScrollDone and a plain release leave isGalleryExpanded set.
     */
    private boolean keepGalleryExpanded = false;
    /**
     * Set when the gallery's inner list is at its top with the gallery pinned under the bar. The
     * next idle state turns it into a kept expansion, and while it is set, type-1 nested scrolls
     * are stopped.
     */
    private boolean pendingExpand = false;
    /**
     * Set when the outer list scrolls the gallery up under the bar, or when a photo reopens the
     * header. The next idle state restores the gallery's height reduction and clears the expansion
     * flags.
     */
    private boolean pendingHeightReset = false;
    /**
     * True when a gallery drag began with the header fully on screen. It decides which height
     * reduction the list's move handling applies.
     */
    private boolean isHeaderFullyShown = false;
    AddPostBottomTab bottomTab;
    /**
     * Tab id carried over when createView runs again, so the new bottom tab starts on the same
     * tab; -1 once consumed.
     */
    private int pendingTabId;
    AddPostCaptureLayout captureLayout;
    /**
     * True from a tab selection to a different page until onPageScrolled reaches 1. onPause and
     * onResume leave the capture layout alone meanwhile.
     */
    private boolean isTabSwitching = false;
    /**
     * Mirrors the gallery's drag state; while true, the outer list never intercepts touches.
     */
    private boolean isGalleryDragging = false;
    private boolean isListScrollable = true;
    AddPostGalleryView galleryView;
    private AddPostHeaderView headerView;
    PostAdapter adapter;
    RecyclerListView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Target row of the last scrollGalleryTo, or -1. onPause jumps straight to it so the lock and
     * flags get cleared through onScrollDone.
     */
    int pendingScrollPosition = -1;
    /**
     * Number of outer list rows, set by calculateLayout and returned by PostAdapter.getItemCount.
     */
    private int rowCount;
    private FrameLayout limitWarningContainer;
    /**
     * Tracks whether the gallery row is attached to the outer list. updateListHeight and the
     * nested scroll handling read the gallery's position only while it is.
     */
    private boolean isGalleryAttached;
    /**
     * Finishes an outer list scroll. It is handed to the UI thread after an immediate jump, and
     * again when a locked smooth scroll goes idle.
     */
    private final Runnable scrollDoneRunnable = () -> {
        onScrollDone();
    };
    private DropDownMenuItem galleryMenu;
    private ActionBarMenuItem titleMenuItem;
    private TextView titleView;
    private ImageView arrowView;
    protected TextView galleryLabel;
    private Drawable arrowDrawable;
    int lastWidth;

    int lastHeight;

    int contentHeight;
    protected ArrayList<RGHMediaHelper.AlbumEntry> albumList;
    private ActionBarMenuItem nextButton;
    private boolean isHeaderScrollPending;
    private int headerPosition;
    private int spacerPosition;
    private int galleryPosition;
    protected boolean cameraPermissionMissing;
    protected boolean audioPermissionMissing;
    protected boolean storagePermissionMissing;
    /**
     * Starts at 0 and is set to the screen width in createView. It later holds the action bar
     * height when collapsed and the header height when open, and doubles as the gallery list
     * height reduction.
     */
    int galleryHeight = 0;
    RecyclerView.SmoothScroller smoothScroller;
    /**
     * Offset value 10; updateAlbums also adds 10 to each album index when building menu item ids.
     */
    public int albumMenuIdOffset = 10;
    /**
     * Slot 0 is the page on screen and slot 1 the page being brought in. The slots are swapped
     * when a switch completes, so TAB_GALLERY and TAB_PHOTO match the slots only at creation.
     */
    final TabPageView[] pages = new TabPageView[2];


    /**
     * checkPermissions runs here so the permission flags are known before createView decides
     * whether to ask for gallery access.
     */
    public AddPostFragment() {
        super();
        this.currentAccount = ScreenUtils.getCurrentAccount();
        this.openAnimationType = ActionBarAnimationType.DTU;
        this.closeAnimationType = ActionBarAnimationType.UTD;
        this.fragmentType = FragmentType.Melvavio;
        this.fragmentName = "MelvavioProfileActivity";
        this.smallActionBar = true;
        this.swipeBackEnabled = false;
        this.hideBottomBar = true;
        checkPermissions();
    }

    /**
     * Acts only if camera or audio was missing. It re-reads all flags and hides the capture
     * layout's permission view once both are granted; it relies on createView having built
     * captureLayout.
     */
    private void recheckCameraPermissions() {
        if (cameraPermissionMissing || audioPermissionMissing) {
            checkPermissions();
            if (!cameraPermissionMissing && !audioPermissionMissing) {
                captureLayout.showPermissionView(false);
            }
        }
    }

    /**
     * Gives the gallery the part of the outer list below its top edge as visible height. For
     * example, a 1800px list with the gallery top at 600 gives 1200. It is skipped while the
     * gallery row is detached, since its top is then meaningless.
     */
    void updateListHeight() {
        if (isGalleryAttached) {

            galleryView.setVisibleHeight(recyclerView.getMeasuredHeight() - galleryView.getTop());
        }
        int childCount = recyclerView.getChildCount();
    }

    /**
     * Once storage is granted, it shows Next, clears the header's permission prompt and loads the
     * first album. It runs on every resume as well as after a permission result.
     */
    private void recheckStoragePermissions() {
        if (storagePermissionMissing) {
            checkPermissions();
            if (!storagePermissionMissing) {
                nextButton.setVisibility(View.VISIBLE);
                headerView.setPermissionRequired(false);
                galleryView.loadAlbum(0);
            }
        }
    }

    /**
     * Registers a one-shot pre-draw listener so list height and top margin are recomputed from
     * measured sizes before the next frame. The listener removes itself after its first run.
     */
    private void scheduleLayoutSync() {
        if (fragmentView == null) return;

        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (fragmentView != null) {
                    updateListHeight();
                    updateTopMargin();
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    /**
     * Overwrites all three flags each call. Below API 23 there are no runtime permissions, so
     * every flag becomes false.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before the screen is shown (the constructor) the app's context answers.
            Context permissionContext = getParentActivity() != null ? getParentActivity() : ir.velsavan.iptv.ApplicationLoader.applicationContext;
            cameraPermissionMissing =
                    permissionContext.checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED;
            storagePermissionMissing =
                    permissionContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED;

            audioPermissionMissing =
                    permissionContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED;
        } else {
            cameraPermissionMissing = false;
            storagePermissionMissing = false;
            audioPermissionMissing = false;
        }
    }

    /**
     * Jumps without animation, leaving the row one action bar height below the top, then hands
     * scrollDoneRunnable to runOnUIThread to unlock and reset scroll state.
     */
    private void scrollToPosition(int position) {
        layoutManager.scrollToPositionWithOffset(position, ActionBar.getCurrentActionBarHeight());
        AndroidUtilities.runOnUIThread(scrollDoneRunnable);
    }

    /**
     * Used by SwipeLayout for the snap animation of photo and gallery pages.
     */
    static final Interpolator QUINT_INTERPOLATOR = t -> easeOutQuint(t);

    /**
     * Builds a new single-line, end-ellipsized, bold 16dip title in the theme's black, with 4dp
     * right padding.
     */
    private TextView createTitleView(
            TextView view,
            Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.LEFT);
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        textView.setTypeface(ThemeUtils.getBoldTypeface());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setPadding(0, 0, AndroidUtilities.dp(4), 0);
        return textView;
    }

    /**
     * Opens or closes the album drop-down attached to the gallery title.
     */
    private void onGalleryMenuClick(final View v) {
        galleryMenu.toggleSubMenu();
    }


    /**
     * Loads the album at index 0 into the gallery; createView schedules it 200ms after creation
     * when storage access is already granted.
     */
    private void resetGalleryScroll() {
        galleryView.loadAlbum(0);
    }

    /**
     * Releases the gallery list lock set by scrollGalleryTo and reapplies galleryHeight as its
     * height reduction. It drops the expansion unless keepGalleryExpanded asks to keep it, then
     * clears the auto-scroll flag and pending position.
     */
    private void onScrollDone() {

        if (!keepGalleryExpanded) isGalleryExpanded = false;

        AndroidUtilities.setScrollLocked(galleryView.getCurrentListView(), false);
        galleryView.setListViewHeightReduction(galleryHeight);

        isAutoScrolling = false;
        pendingScrollPosition = -1;
    }

    /**
     * Page container whose tabId records which tab it currently shows. The capture page switches
     * its tabId between TAB_PHOTO and TAB_VIDEO instead of having a page per tab.
     */
    public static class TabPageView extends FrameLayout {
        public static int TAB_GALLERY = 0;
        public static int TAB_PHOTO = 1;
        public static int TAB_VIDEO = 2;
        int tabId;

        public TabPageView(Context context) {
            super(context);
        }
    }

    /**
     * Maps each type to its manifest permission and sends one request. The gallery request code is
     * used whenever storage is among them, and the camera code otherwise. For example, CAMERA plus
     * AUDIO goes out with the camera code, and an empty array sends an empty request with the
     * camera code.
     */
    protected void requestPermissionsFor(AddPostPermissionView.PermissionType[] types) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            for (final AddPostPermissionView.PermissionType type : types) {
                if (type == AddPostPermissionView.PermissionType.GALLERY) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else if (type == AddPostPermissionView.PermissionType.CAMERA) {
                    permissions.add(Manifest.permission.CAMERA);
                } else if (type == AddPostPermissionView.PermissionType.AUDIO) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getParentActivity().requestPermissions(permissionArray, AddPostPermissionView.REQUEST_CODE_GALLERY);
            } else {
                getParentActivity().requestPermissions(permissionArray, AddPostPermissionView.REQUEST_CODE_CAMERA);
            }
        }
    }

    /**
     * Puts the album with bucketId 0 first, then keeps the order the albums have in the given
     * list. For example, [A(5), B(0), C(7)] sorts to B, A, C. indexOf relies on equals and scans
     * the list on each comparison.
     */
    private static int compareAlbums(ArrayList albums, RGHMediaHelper.AlbumEntry lhs, RGHMediaHelper.AlbumEntry rhs) {
        if (lhs.bucketId == 0 && rhs.bucketId != 0) {
            return -1;
        } else if (lhs.bucketId != 0 && rhs.bucketId == 0) {
            return 1;
        }

        int leftIndex = albums.indexOf(lhs);
        int rightIndex = albums.indexOf(rhs);
        if (leftIndex > rightIndex) {
            return 1;
        } else if (leftIndex < rightIndex) {
            return -1;
        }
        return 0;
    }


    /**
     * Top margin is the action bar height plus the status bar when the bar sits under it. For
     * example, 147 + 63 gives 210px. Params are written back only when the value changed, so an
     * unchanged margin requests no layout.
     */
    private void updateTopMargin() {
        int statusBarHeight = actionBar.getOccupyStatusBar()
                ? AndroidUtilities.statusBarHeight
                : 0;
        int topMarginPx = statusBarHeight
                + ActionBar.getCurrentActionBarHeight();

        if (recyclerView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            if (params.topMargin != topMarginPx) {
                params.topMargin = topMarginPx;
                recyclerView.setLayoutParams(params);
            }
        }
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Returns without doing anything unless the header holds a video with a player. Pausing shows
     * the play icon; playing hides it.
     */
    private void toggleVideoPlayback(boolean play) {
        if (headerView == null) return;
        if (headerView.getMediaView() == null || headerView.getMediaView().getCurrentObject() == null)
            return;
        if (!headerView.getMediaView().getCurrentObject().isVideo || headerView.getMediaView().getVideoPlayer() == null)
            return;

        if (!play) {
            headerView.getPlayButton().setPlayIconVisible(true, true);
            headerView.getMediaView().getVideoPlayer().pause();
        } else {
            headerView.getMediaView().getVideoPlayer().play();
            headerView.getPlayButton().setPlayIconVisible(false, true);
        }
    }


    /**
     * Asks the bottom tab for the neighbouring page in the given direction and returns false when
     * the id is negative, meaning there is none. Otherwise it marks the swipe started, disables
     * the bar and tab, and loads the target into pages[1].
     */
    boolean startSwipe(MotionEvent ev, boolean forward) {
        int tabId = bottomTab.getNextPageId(forward);
        final int pos = bottomTab.getCurrentTabId();
        if (tabId < 0) {
            return false;
        }

        // Photo and video share one page, so only the gallery and photo pair actually slides
        // pages.
        isPhotoVideoSwipe =
                (pos == TabPageView.TAB_GALLERY
                        && tabId == TabPageView.TAB_PHOTO)
                        || (pos == TabPageView.TAB_PHOTO
                        && tabId == TabPageView.TAB_GALLERY);
        // Stops ancestors from taking the gesture once it is known to be horizontal.
        fragmentView.getParent().requestDisallowInterceptTouchEvent(true);

        isSwipeTracking = false;
        isSwipeStarted = true;
        // Restarting the x origin here means translation is measured from where the slop was
        // passed.
        touchStartX = (int) ev.getX();

        actionBar.setEnabled(false);
        bottomTab.setEnabled(false);

        pages[1].tabId = tabId;
        pages[1].setVisibility(View.VISIBLE);

        isSwipeForward = forward;

        stopListScrolling();

        // For example, on a 1080px page a forward swipe parks pages[1] at +1080 and a backward one
        // at -1080, ready to follow the finger.
        if (isPhotoVideoSwipe) {
            if (forward) {
                pages[1].setTranslationX(pages[0].getMeasuredWidth());
            } else {
                pages[1].setTranslationX(-pages[0].getMeasuredWidth());
            }
        }
        return true;
    }

    public RecyclerListView getRecyclerView() {
        return recyclerView;
    }


    /**
     * After the gallery handles the change, a pending header scroll brings the first row's top to
     * 88dp. For example, a top of 300px with 88dp at 264px scrolls by 36. A layout sync then
     * refreshes sizes after the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (galleryView != null) {
            galleryView.onConfigurationChanged(newConfig);
        }
        if (isHeaderScrollPending) {
            View firstView = layoutManager.findViewByPosition(0);
            if (firstView != null) {
                int topOffset = firstView.getTop();
                int headerHeightPx = AndroidUtilities.dp(88f);
                int scrollY = topOffset - headerHeightPx;
                recyclerView.scrollBy(0, scrollY);
            }
        }

        scheduleLayoutSync();
    }

    /**
     * Redraws the list rows once a dialog from this screen closes.
     */
    @Override
    protected void onDialogDismiss(Dialog dialog) {
        if (recyclerView != null) {
            recyclerView.invalidateViews();
        }
    }

    /**
     * Reports the press as handled whatever super did.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        return true;
    }

    /**
     * Each child is checked for null because createView may never have run.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (headerView != null) {
            headerView.onDestroy();
        }
        if (galleryView != null) {
            galleryView.onDestroy();
        }
        if (captureLayout != null) {
            captureLayout.onDestroy();
        }
    }

    /**
     * A smooth scroll cut short by pausing is replaced by a direct jump, so onScrollDone still
     * unlocks the gallery. The capture layout keeps running while a tab switch is in flight.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (headerView != null) {
            headerView.onPause();
        }
        if (pendingScrollPosition != -1) {
            isAutoScrolling = false;
            scrollToPosition(pendingScrollPosition);
        }
        listTouched = false;
        if (captureLayout != null && !isTabSwitching) {
            captureLayout.onPause();
        }
    }

    /**
     * Routes by request code to a recheck; the rechecks ask the system again rather than reading
     * grantResults.
     */
    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AddPostPermissionView.REQUEST_CODE_GALLERY) {
            recheckStoragePermissions();
        } else if (requestCode == AddPostPermissionView.REQUEST_CODE_CAMERA) {
            recheckCameraPermissions();
        }
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
    }

    /**
     * Storage is rechecked first, since that may load an album, and then all flags are refreshed.
     * Children resume, the adapter rebinds its fixed rows, and a layout sync follows.
     */
    @Override
    public void onResume() {
        super.onResume();
        listTouched = false;
        recheckStoragePermissions();
        checkPermissions();
        if (headerView != null) {
            headerView.onResume();
        }
        if (galleryView != null) {
            galleryView.onResume();
        }
        if (captureLayout != null && !isTabSwitching) {
            captureLayout.onResume();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        scheduleLayoutSync();
    }

    /**
     * Builds the bar with a close icon, a text title shown on the photo and video tabs, a gallery
     * label with a drop-down arrow for choosing albums, and a Next item with id 2. The title
     * starts transparent, and animateToTab swaps which of title and gallery label is visible.
     */
    @Override
    protected ActionBar createActionBar(Context context) {
        ActionBar bar = super.createActionBar(context);
        bar.setCastShadows(false);
        bar.setAddToContainer(false);
        bar.isSmallActionBar = smallActionBar;
        bar.setBackButtonImage(R.drawable.ic_close_white);
        ActionBarMenu menu = bar.createMenu();
        bar.addView(titleMenuItem = new ActionBarMenuItem(context, menu, 0, 0), 2,
                LayoutHelper.createFrame(-2, -1, Gravity.RIGHT | Gravity.TOP, 40, 0, AndroidUtilities.isRtl() ? 64 : 56, 0));
        titleView = createTitleView(titleView, context);
        titleView.setAlpha(0.0f);
        titleMenuItem.addView(titleView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL, 4, 0, 0, 0));
        galleryMenu = new DropDownMenuItem(context, menu, 0, 0);
        galleryMenu.setSubMenuOpenSide(0);
        bar.addView(galleryMenu, 0,
                LayoutHelper.createFrame(-2, -1, Gravity.RIGHT | Gravity.TOP, 40, 0, AndroidUtilities.isRtl() ? 64 : 56, 0));
        galleryMenu.setOnClickListener(view -> onGalleryMenuClick(view));
        galleryLabel = createTitleView(galleryLabel, context);
        galleryLabel.setText(StringResources.getString("Gallery", R.string.melvavioAddPostBottomTabGallery));
        arrowDrawable = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down).mutate();
        arrowDrawable.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("melvavioBlackColor"), PorterDuff.Mode.MULTIPLY));
        arrowView = new ImageView(context);
        arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrowView.setImageDrawable(arrowDrawable);
        arrowView.setPadding(0, 0, 0, AndroidUtilities.dp(1));
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.addView(galleryLabel);
        titleLayout.addView(arrowView);
        ViewCompat.setImportantForAccessibility(titleLayout, 1);
        galleryMenu.addView(titleLayout, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
        galleryMenu.setPopupItemsColor(ThemeUtils.getColor("actionBarDefaultSubmenuItem"));
        galleryMenu.setPopupBackgroundColor(ThemeUtils.getColor("actionBarDefaultSubmenuBackground"));
        ThemeUtils.setDrawableColor(arrowDrawable, ThemeUtils.getColor("dialogTextBlack"));
        nextButton = menu.addTextItem(2, StringResources.getString("NEXT", R.string.melvavioActionNext));
        nextButton.textView.setTypeface(ThemeUtils.getBoldTypeface());
        nextButton.textView.setTextColor(ContextCompat.getColor(context, R.color.melvavio_blue));
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Ids -1 and 1 close the screen after pausing the header's media.
                if (id == -1 || id == 1) {
                    if (headerView != null) {
                        headerView.onPause();
                    }
                    finishFragment(true);
                } else if (id == 2) {
                    headerView.onPause();
                    // With zero or one selected photo, the header's current entry is edited alone;
                    // if the header holds nothing, the tap does nothing.
                    if (galleryView.getSelectedPhotos().values().size() <= 1) {
                        RGHMediaHelper.PhotoEntry entry = headerView.getMediaView().photoEntry;
                        if (entry != null) {
                            // The media view's crop is reset before the crop area is read whenever
                            // the crop manager reports it is not initialized.
                            if (!CropManager.getInstance().isInitialized()) {
                                headerView.getMediaView().resetCrop();
                            }
                            // Scale is raised to at least 1. For example, a stored 0.8 becomes
                            // 1.0, while 1.5 stays 1.5.
                            entry.cropState.setState(CropManager.getInstance().getCropArea(),
                                    Math.max(1.0f, entry.editedInfo.cropTransform.scale), 0.0f, false);
                            presentFragment(new SinglePostEditFragment(entry.imageId, entry, null), true);
                        }
                    } else {
                        presentFragment(new MultiPostEditFragment(galleryView.getSelectedPhotos(),
                                galleryView.getSelectedPhotosOrder()), true);
                    }
                } else {
                    // Any other id is an album entry from updateAlbums and goes to the gallery.
                    galleryView.onMenuItemClick(id);
                }
            }
        });
        return bar;
    }

    /**
     * Records the target and smooth-scrolls the outer list to that row. With animate set, the
     * gallery list is locked and isAutoScrolling marked, so touches are not intercepted and going
     * idle finishes through scrollDoneRunnable.
     */
    private void scrollGalleryTo(int position, boolean animate) {
        pendingScrollPosition = position;
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
        if (animate) {
            AndroidUtilities.setScrollLocked(galleryView.getCurrentListView(), true);
            isAutoScrolling = true;
        }
    }

    /**
     * Stops fling and nested scroll on the first RecyclerListView child of the page in slot 0,
     * which is the page shown at that moment, so no scroll runs on during a page change.
     */
    private void stopListScrolling() {
        for (int i = 0; i < pages[TabPageView.TAB_GALLERY].getChildCount(); ++i) {
            View child = pages[TabPageView.TAB_GALLERY].getChildAt(i);
            if (child instanceof RecyclerListView) {
                RecyclerListView recyclerListView = (RecyclerListView) child;
                recyclerListView.stopScroll();
                if (Build.VERSION.SDK_INT >= 21) {
                    child.stopNestedScroll();
                }
                break;
            }
        }
    }

    /**
     * Root frame that receives the outer list's nested scrolls. It passes scroll the outer list
     * could not use to the gallery's inner list, so one drag moves both lists in turn.
     */
    class NestedScrollLayout extends FrameLayout implements NestedScrollingParent3 {
        private final NestedScrollingParentHelper nestedScrollHelper =
                new NestedScrollingParentHelper(this);

        public NestedScrollLayout(Context context) {
            super(context);
        }

        /**
         * While an expand is pending, stops the target's type-1 nested scroll so it cannot carry
         * the list further.
         */
        private void setChildNestedScroll(View target, int type) {
            if (type == 1 && pendingExpand) {
                ViewCompat.stopNestedScroll(target, 1);
            }
        }

        /**
         * Left empty; the overload with the consumed array does the work.
         */
        @Override
        public void onNestedScroll(
                View target,
                int dxConsumed,
                int dyConsumed,
                int dxUnconsumed,
                int dyUnconsumed,
                int type) {
        }

        /**
         * While the gallery is attached and either collapsed or pinned under the bar with scroll
         * left over, the leftover vertical scroll is fed to the gallery's inner list and reported
         * as consumed. For example, 40px left over scrolls the inner list by 40 and sets
         * consumed[1] to 40.
         */
        @Override
        public void onNestedScroll(
                View target,
                int dxConsumed,
                int dyConsumed,
                int dxUnconsumed,
                int dyUnconsumed,
                int type,
                int[] consumed) {
            setChildNestedScroll(target, type);

            // Scrolling the open gallery up to the bar marks a height reset for the next idle
            // state.
            if (target == recyclerView && isGalleryAttached && isGalleryExpanded && galleryView.getTop() <= ActionBar.getCurrentActionBarHeight() && dyConsumed > 0) {
                pendingHeightReset = true;
            }

            if (target == recyclerView && isGalleryAttached && (!isGalleryExpanded || (galleryView.getTop() == ActionBar.getCurrentActionBarHeight() && dyUnconsumed > 0))) {
                // Leftover upward scroll at the bar ends the expansion before the inner list takes
                // it.
                if (galleryView.getTop() == ActionBar.getCurrentActionBarHeight() && dyUnconsumed > 0 && isGalleryExpanded) {
                    isGalleryExpanded = false;
                }
                RecyclerView listView = galleryView.getCurrentListView();
                consumed[1] = dyUnconsumed;
                listView.scrollBy(0, dyUnconsumed);
            }
        }

        @Override
        public void onStopNestedScroll(View target) {
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
            nestedScrollHelper.onStopNestedScroll(target);
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            setChildNestedScroll(target, type);
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            nestedScrollHelper.onNestedScrollAccepted(child, target, axes);
        }

        /**
         * Accepts only once calculateLayout has placed the gallery row, and only for axes value 2.
         */
        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            return galleryPosition != -1 && axes == 2;
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }
    }


    /**
     * Gallery and title alphas switch at once; only Next fades, over 150ms. Tab 0 shows the
     * gallery label, fades Next in and resumes a header video. Photo or video shows the titled
     * item, fades Next out and pauses the video.
     */
    void animateToTab(final int tabId) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.setInterpolator(new DecelerateInterpolator());

        if (tabId == 0) {
            galleryMenu.setAlpha(1.0f);
            titleMenuItem.setAlpha(0.0f);
            titleView.setAlpha(0.0f);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(nextButton, View.ALPHA, 1.0f));
            toggleVideoPlayback(true);
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(nextButton, View.ALPHA, 0.0f));
            if (tabId == TabPageView.TAB_PHOTO) {
                titleView.setText(StringResources.getString("Photo", R.string.melvavioAddPostBottomTabPhoto));
                galleryMenu.setAlpha(0.0f);
                titleMenuItem.setAlpha(1.0f);
                titleView.setAlpha(1.0f);
            } else if (tabId == TabPageView.TAB_VIDEO) {
                titleView.setText(StringResources.getString("Video", R.string.melvavioAddPostBottomTabVideo));
                galleryMenu.setAlpha(0.0f);
                titleMenuItem.setAlpha(1.0f);
                titleView.setAlpha(1.0f);
            }
            toggleVideoPlayback(false);
        }
        animatorSet.start();
    }


    /**
     * A copy of the gallery's albums is sorted, while the comparator reads positions from the
     * untouched original. Items get ids index + 10; for example, three albums get 10, 11 and 12,
     * clear of the 1 and 2 the bar handles. An empty list hides the arrow.
     */
    public void updateAlbums() {
        galleryMenu.removeAllSubItems();
        ArrayList albums = galleryView.albums;
        ArrayList albumsArray = new ArrayList(albums);
        this.albumList = albumsArray;
        Collections.sort(this.albumList, (lhs, rhs) -> compareAlbums(albums, lhs, rhs));
        if (this.albumList.isEmpty()) {
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            int size = this.albumList.size();
            for (int a = 0; a < size; a++) {
                RGHMediaHelper.AlbumEntry entry = this.albumList.get(a);
                galleryMenu.addSubItem(a + 10, entry.bucketName);
            }
        }
    }

    /**
     * Serves fixed, fragment-owned views instead of bound data, so no row is selectable and
     * binding does nothing.
     */
    class PostAdapter
            extends RecyclerListView.SelectionAdapter {

        private final Context context;

        public PostAdapter(final Context context) {
            this.context = context;
        }


        @Override
        public boolean isEnabled(final RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }


        /**
         * Header and gallery are single instances, so each is removed from any earlier parent
         * first; Android refuses to add a view that already has a parent.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = null;

            switch (viewType) {
                case RUBINOHEADER:
                    if (headerView.getParent() != null) {
                        ((ViewGroup) headerView.getParent()).removeView(headerView);
                    }
                    view = headerView;
                    break;
                case GALLERY:
                    if (galleryView.getParent() != null) {
                        ((ViewGroup) galleryView.getParent()).removeView(galleryView);
                    }
                    view = galleryView;
                    break;
                case RUBINOHEADERSPACER:
                    // Spacer row whose height is recomputed when all rows are attached and reused
                    // otherwise. The cached height is reset to 0 whenever the list height changes.
                    view = new View(this.context) {
                        private int spaceHeight = 0, lastRecyclerHeight = 0;

                        @Override
                        protected void onMeasure(
                                final int widthMeasureSpec, final int heightMeasureSpec) {
                            if (lastRecyclerHeight != recyclerView.getMeasuredHeight()) {
                                spaceHeight = 0;
                            }
                            lastRecyclerHeight = recyclerView.getMeasuredHeight();

                            int count = recyclerView.getChildCount();
                            if (count == adapter.getItemCount()) {
                                // Fill the space left under the other rows, up to 88dp
                                int height = 0;
                                View child;
                                for (int a = 0; a < count; a++) {
                                    child = recyclerView.getChildAt(a);

                                    int type = recyclerView.getChildAdapterPosition(child);
                                    if (type != spacerPosition) {
                                        height += recyclerView.getChildAt(a).getMeasuredHeight();
                                    }

                                }


                                // For example, fragment 2000 minus bar 147, status 63 and rows
                                // 1700 gives 90, which is kept with 88dp at 264px. A gap of 300
                                // would exceed 264 and becomes 0.
                                spaceHeight = fragmentView.getMeasuredHeight() - ActionBar.getCurrentActionBarHeight() - AndroidUtilities.statusBarHeight - height;

                                if (spaceHeight > AndroidUtilities.dp(88)) {
                                    spaceHeight = 0;
                                }

                                if (spaceHeight <= 0) {
                                    spaceHeight = 0;
                                }

                                setMeasuredDimension(recyclerView.getMeasuredWidth(), spaceHeight);
                            } else {
                                setMeasuredDimension(recyclerView.getMeasuredWidth(), spaceHeight);
                            }
                        }
                    };
                    break;


            }

            // The gallery keeps the MATCH_PARENT params set in createView; other rows wrap their
            // content.
            if (viewType != GALLERY && view != null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
            }


            return new RecyclerListView.Holder(view);

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        }

        /**
         * Positions left at -1 never match a real row. Any other position returns type 0.
         */
        @Override
        public int getItemViewType(final int position) {
            if (position == headerPosition) {
                return RUBINOHEADER;
            }  else if (position == spacerPosition) {
                return RUBINOHEADERSPACER;
            }  else if (position == galleryPosition) {
                return GALLERY;
            } else return 0;
        }

        /**
         * These attach flags gate updateListHeight and the nested scroll handling.
         */
        @Override
        public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
            if (holder.itemView == galleryView) {
                isGalleryAttached = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
            if (holder.itemView == galleryView) {
                isGalleryAttached = false;
            }
        }

    }

    // Rows are the header and the gallery; the spacer row is not used
    private void calculateLayout() {
        // Places the header at row 0 and the gallery at row 1, giving rowCount 2. It returns early
        // when the list exists, the rows did not shrink, and the content is unknown or fills the
        // list. Otherwise it clears lastWidth so SwipeLayout re-measures content. For example,
        // 1000 + 210 + 264 = 1474 against an 1800px list clears it.
        int previousRowCount = rowCount;
        rowCount = 0;

        headerPosition = -1;
        spacerPosition = -1;
        galleryPosition = -1;

        this.headerPosition = rowCount++;

        this.galleryPosition = rowCount++;

        int actionBarHeight = 0;
        if (actionBar != null) {
            actionBarHeight = ActionBar.getCurrentActionBarHeight()
                    + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
        }

        if (recyclerView != null && previousRowCount <= rowCount) {
            if (contentHeight == 0
                    || contentHeight + actionBarHeight + AndroidUtilities.dp(88f) >= recyclerView.getMeasuredHeight()) {
                return;
            }
        }

        lastWidth = 0;
    }


    /**
     * During a running snap, finishes it at once if the page moving to rest is within 1px of 0.
     * Both pages are set to their final offsets and the animator is cancelled, which runs
     * SwipeEndListener. Returns whether a swipe is still animating, and SwipeLayout blocks touches
     * while it is.
     */
    public boolean cancelSwipe() {
        if (isSwiping) {
            boolean pressCancelled = false;
            if (isSwipeCancelled) {
                if (Math.abs(pages[0].getTranslationX()) < 1.0f) {
                    pages[0].setTranslationX(0.0f);
                    pages[1].setTranslationX(pages[0].getMeasuredWidth() * (isSwipeForward ? 1 : -1));
                    pressCancelled = true;
                }
            } else {
                if (Math.abs(pages[1].getTranslationX()) < 1.0f) {
                    pages[0].setTranslationX(pages[0].getMeasuredWidth() * (isSwipeForward ? -1 : 1));
                    pages[1].setTranslationX(0.0f);
                    pressCancelled = true;
                }
            }
            if (pressCancelled) {
                if (swipeAnimator != null) {
                    swipeAnimator.cancel();
                    swipeAnimator = null;
                }
                isSwiping = false;
            }
            return isSwiping;
        }
        return false;
    }

    /**
     * The bottom tab shows only in selection mode; INVISIBLE keeps its space. Entering selection
     * mode also hides the limit warning, and the header's controls show only outside it.
     */
    public void updateBottomTabVisibility() {
        bottomTab.setVisibility(galleryView.isSelectionMode() ? View.VISIBLE : View.INVISIBLE);
        if (galleryView.isSelectionMode() && limitWarningContainer.getVisibility() == View.VISIBLE) {
            limitWarningContainer.setVisibility(View.GONE);
        }
        headerView.updateState();
        headerView.setControlsVisible(!galleryView.isSelectionMode());
    }

    /**
     * f(t) = (t - 1)^5 + 1, fast then gentle. For example, f(0) = 0, f(0.5) = 0.96875, f(1) = 1.
     */
    private static float easeOutQuint(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    }

    /**
     * Rebuilds the three tabs in gallery, photo, video order after clearing the old ones.
     */
    private void setupTabs() {
        if (bottomTab == null) return;
        bottomTab.removeTabs();


        if (!bottomTab.hasTab(TabPageView.TAB_GALLERY)) {
            bottomTab.addTextTab(TabPageView.TAB_GALLERY, StringResources.getString("Gallery", R.string.melvavioAddPostBottomTabGallery));
        }
        if (!bottomTab.hasTab(TabPageView.TAB_PHOTO)) {
            bottomTab.addTextTab(TabPageView.TAB_PHOTO, StringResources.getString("Photo", R.string.melvavioAddPostBottomTabPhoto));
        }
        if (!bottomTab.hasTab(TabPageView.TAB_VIDEO)) {
            bottomTab.addTextTab(TabPageView.TAB_VIDEO, StringResources.getString("Video", R.string.melvavioAddPostBottomTabVideo));
        }
        bottomTab.finishAddingTabs();
    }

    @Override
    public View createView(Context context) {

        // Theme resources come first since the views built below read theme colors.
        ThemeUtils.createCommonResources(context);

        viewCreated = true;


        ViewConfiguration configuration = ViewConfiguration.get(context);
        int maximumVelocity = configuration.getScaledMaximumFlingVelocity();


        // On the first creation pendingTabId is still 0, so the new tab starts at tab 0; on later
        // creations the old tab's selection carries over.
        if (bottomTab != null) {
            pendingTabId = bottomTab.getCurrentTabId();
        }


        bottomTab = new AddPostBottomTab(context);

        if (pendingTabId != -1) {
            bottomTab.setInitialTabId(pendingTabId);
            pendingTabId = -1;
        }

        bottomTab.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        final String colorActive = "melvavio_add_post_TabActiveText";
        final String colorInactive = "melvavio_add_post_actionBarTabUnactiveText";
        bottomTab.setColors("melvavio_add_post_actionBarTabLine", colorActive, colorInactive, "melvavio_add_post_actionBarTabSelector");
        bottomTab.setDelegate(new AddPostBottomTab.Delegate() {
            @Override
            public void onPageSelected(int id, boolean forward) {

                // Reselecting the shown page only sets the capture mode and the top bar. This
                // covers photo to video, which reuse the capture page.
                if (pages[0].tabId == id) {
                    if (id == TabPageView.TAB_PHOTO) {
                        captureLayout.setCaptureState(AddPostCaptureLayout.CaptureState.PHOTO);
                    } else if (id == TabPageView.TAB_VIDEO) {
                        captureLayout.setCaptureState(AddPostCaptureLayout.CaptureState.VIDEO);
                    }
                    animateToTab(id);
                } else {
                    // Marks the switch so pause and resume skip the capture layout until
                    // onPageScrolled reaches 1.
                    isTabSwitching = true;

                    pages[1].tabId = id;
                    pages[1].setVisibility(View.VISIBLE);
                    stopListScrolling();
                    // isSwipeForward takes the delegate's forward flag. onPageScrolled reads it
                    // to decide which side the pages slide to.
                    isSwipeForward = forward;

                    if (id == TabPageView.TAB_GALLERY) {
                        // Opening the gallery without storage access asks for it right away.
                        if (storagePermissionMissing) {
                            requestPermissionsFor(new AddPostPermissionView.PermissionType[]{AddPostPermissionView.PermissionType.GALLERY});
                        }
                        animateToTab(TabPageView.TAB_GALLERY);
                    } else {
                        // Photo and video tabs raise the capture layout's own permission prompt
                        // when camera or audio is missing.
                        if (cameraPermissionMissing || audioPermissionMissing) {
                            captureLayout.showPermissionRequest();
                        }
                        if (id == TabPageView.TAB_PHOTO) {
                            animateToTab(TabPageView.TAB_PHOTO);
                            captureLayout.setCaptureState(AddPostCaptureLayout.CaptureState.PHOTO);
                        } else if (id == TabPageView.TAB_VIDEO) {
                            animateToTab(TabPageView.TAB_VIDEO);
                            captureLayout.setCaptureState(AddPostCaptureLayout.CaptureState.VIDEO);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(float progress) {
                // After the swap pages[1] is GONE, so a repeated progress of 1 is ignored.
                if (progress == 1f && pages[1].getVisibility() != View.VISIBLE) {
                    return;
                }
                // A move between photo and video stays on the same capture page, so the pages do
                // not slide or swap.
                boolean isRegularSwipe = (
                        pages[0].tabId != TabPageView.TAB_GALLERY
                                && pages[1].tabId != TabPageView.TAB_GALLERY
                                && (bottomTab.getCurrentTabId() == TabPageView.TAB_PHOTO || bottomTab.getCurrentTabId() == TabPageView.TAB_VIDEO));
                boolean specialSwipe = isRegularSwipe && ((isSwipeForward && pages[1].tabId == TabPageView.TAB_VIDEO) || (!isSwipeForward && pages[1].tabId == TabPageView.TAB_PHOTO));
                if (!specialSwipe) {
                    if (isSwipeForward) {
                        // For example, forward at progress 0.25 on 1080px puts pages[0] at -270
                        // and pages[1] at 810; backward mirrors both.
                        pages[0].setTranslationX(-progress * pages[0].getMeasuredWidth());
                        pages[1].setTranslationX(pages[0].getMeasuredWidth() - pages[0].getMeasuredWidth() * progress);
                    } else {
                        pages[0].setTranslationX(pages[0].getMeasuredWidth() * progress);
                        pages[1].setTranslationX(pages[0].getMeasuredWidth() * progress - pages[0].getMeasuredWidth());
                    }

                    // At full progress the slots swap and the old page is hidden.
                    if (progress == 1.0f) {
                        TabPageView tempPage = pages[0];
                        pages[0] = pages[1];
                        pages[1] = tempPage;
                        pages[1].setVisibility(View.GONE);
                    }
                }

                if (progress == 1.0f) {
                    isTabSwitching = false;
                    swipeProgress = 0.0f;
                }
            }

            @Override
            public void onSamePageSelected() {
            }
        });


        limitWarningContainer = new FrameLayout(context);
        limitWarningContainer.setBackgroundColor(Color.WHITE);
        TextView limitText = new TextView(context);
        limitText.setText(StringResources.getString("Photo Limit", R.string.melvavioAddPostSelectionLimitWarning));
        limitText.setTypeface(ThemeUtils.getTypeface());
        limitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        limitText.setGravity(Gravity.CENTER);
        limitWarningContainer.addView(limitText, LayoutHelper.createFrame(-1, -1, Gravity.CENTER));


        // While a snap runs, the shown page turns its own offset into tab progress. For example,
        // -540 on a 1080px page sends 0.5 toward pages[1]'s tab.
        TabPageView galleryPage = new TabPageView(context) {
            @Override
            public void setTranslationX(float value) {
                super.setTranslationX(value);
                if (isSwiping) {
                    if (pages[0] == this) {
                        float progress = Math.abs(pages[0].getTranslationX()) / pages[0].getMeasuredWidth();
                        bottomTab.selectTabWithId(pages[1].tabId, progress);
                    }
                }
            }
        };


        headerView = new AddPostHeaderView(context);
        // Starts as the screen width; list touch handling compares against this value to spot the
        // initial state.
        galleryHeight = AndroidUtilities.displayMetrics.widthPixels;
        headerView.setDelegate(new AddPostHeaderView.Delegate() {
            @Override
            public void onPermissionRequest() {
                requestPermissionsFor(new AddPostPermissionView.PermissionType[]{AddPostPermissionView.PermissionType.GALLERY});
            }

            @Override
            public void onMultiSelectClick() {
                galleryView.toggleMultiSelect();
            }
        });
        headerView.getMediaView().setDelegate(new AddPostHeaderMediaView.Delegate() {
            @Override
            public void onMediaClick() {
                if (headerView.getMediaView().getCurrentObject().isVideo
                        && headerView.getMediaView().getVideoPlayer() != null) {
                    toggleVideoPlayback(!headerView.getMediaView().getVideoPlayer().isPlaying());
                }
            }
        });

        galleryView = new AddPostGalleryView(context, this, galleryHeight);

        galleryView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));

        galleryView.setLayoutDelegate(new AddPostGalleryView.LayoutDelegate() {
            @Override
            public void onSelectionModeChanged(boolean fromLong) {
            }

            // Shows the entry in the header and toggles the limit warning. A collapsed header,
            // marked by galleryHeight equal to the bar height, is reopened by scrolling back to
            // row 0 and taking the header's height.
            @Override
            public void onPhotoSelected(final RGHMediaHelper.PhotoEntry entry, boolean showLimitWarning) {
                headerView.clear();
                headerView.setPhotoEntry(entry);
                limitWarningContainer.setVisibility(showLimitWarning ? View.VISIBLE : View.GONE);

                if (galleryHeight == ActionBar.getCurrentActionBarHeight()) {

                    isGalleryExpanded = true;
                    pendingHeightReset = true;
                    scrollGalleryTo(0, false);

                    galleryHeight = headerView.getMeasuredHeight();
                }
            }

            @Override
            public void onListScrollStateChanged(final boolean isListScrollable, final boolean isDragging, final boolean isAtTop) {

                // A drag that starts with the header bottom equal to its height means the header
                // is fully on screen.
                if (isDragging) {
                    boolean isFullyShown =
                            headerView.getBottom() == headerView.getMeasuredHeight();
                    if (isFullyShown) {
                        isHeaderFullyShown = true;
                    }
                } else {
                    isHeaderFullyShown = false;
                }

                isGalleryDragging = isDragging;
                AddPostFragment.this.isListScrollable = isListScrollable;
                // Only with the inner list scrollable and the header not open: at its top with the
                // gallery pinned under the bar, an expand is queued for the next idle state;
                // scrolled away from the top, the kept expansion is dropped.
                if (isListScrollable && !isGalleryExpanded) {

                    if (isAtTop && galleryView.getTop() == ActionBar.getCurrentActionBarHeight()) {
                        pendingExpand = true;
                    } else if (!isAtTop) {
                        keepGalleryExpanded = false;
                    }
                }
            }
        });


        adapter = new PostAdapter(context);

        FrameLayout layout = new SwipeLayout(this, context);
        fragmentView = layout;
        layout.setClipToPadding(false);
        layout.setClipChildren(false);

        recyclerView = new RecyclerListView(context) {
            @Override
            protected boolean allowSelectChildAtPosition(View child) {
                return false;
            }

            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            private final Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c) {
                // Fills the whole list with the theme's white window background.
                int t = getMeasuredHeight();
                paint.setColor(ThemeUtils.getColor("windowBackgroundWhite"));
                c.drawRect(0.0f, 0.0f, getMeasuredWidth(), t, paint);
            }

            private int downY = Integer.MIN_VALUE;
            private boolean isHeaderTouch = false;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {
                // Never steals touches during a locked scroll or while the gallery list is
                // dragging. In the initial state, with galleryHeight still the screen width and
                // the outer list not dragging, a scrollable gallery list gets them.
                if (isAutoScrolling || isGalleryDragging) return false;
                if (isListScrollable
                        && galleryHeight == AndroidUtilities.displayMetrics.widthPixels
                        && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    return false;
                }
                return super.onInterceptTouchEvent(e);
            }


            @Override
            public boolean onTouchEvent(MotionEvent e) {
                int action = e.getAction();
                // Any touch here enables outer list scrolling through the layout manager.
                listTouched = true;

                int y = (int) e.getY();
                // The first event of a gesture records its y. It marks a header touch when that y
                // falls on a header still showing below the bar.
                if (downY == Integer.MIN_VALUE && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    downY = y;
                    if (y < headerView.getBottom()
                            && headerView.getBottom() > ActionBar.getCurrentActionBarHeight()) {
                        isHeaderTouch = true;
                    }
                }
                if (action == MotionEvent.ACTION_DOWN && !isHeaderTouch) {

                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                } else if (action == MotionEvent.ACTION_MOVE && !isHeaderTouch) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.addMovement(e);

                    // Moving above the header bottom while collapsed starts expansion tracking.
                    // The header bottom becomes galleryHeight, and the gallery list is reduced by
                    // the bar height unless the header was fully shown.
                    if (!isGalleryExpanded) {
                        isGalleryExpanded = y < headerView.getBottom();
                        if (isGalleryExpanded) {
                            galleryHeight = headerView.getBottom();

                            if (!isHeaderFullyShown) {
                                galleryView.setListViewHeightReduction(ActionBar.getCurrentActionBarHeight());
                            }
                        }
                    } else if (isHeaderFullyShown) {
                        // Reduces to header bottom minus 10dp. For example, with a 1080 header,
                        // bottom 900 and 10dp = 30, the reduction is 870.
                        int reduction = headerView.getMeasuredHeight()
                                - (headerView.getMeasuredHeight() -
                                headerView.getBottom()) - AndroidUtilities.dp(10);
                        galleryView.setListViewHeightReduction(reduction);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    // Velocity is in px per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    if (isHeaderTouch) {
                        isHeaderTouch = false;
                    }
                    if (isGalleryExpanded) {
                        float velocityY = velocityTracker.getYVelocity();

                        int actionHeight = actionBar == null ? 0 : ActionBar.getCurrentActionBarHeight();
                        int headerHeight = headerView.getMeasuredHeight();
                        boolean shouldCollapse = false;
                        // While the gallery locks expansion the header stays open. Otherwise an
                        // upward fling faster than 1200 px/s collapses it, and a slower release
                        // collapses when the header bottom is above the midpoint of bar plus
                        // header. For example, bar 147 and header 1080 put the midpoint at 613.5,
                        // so a bottom at 500 collapses.
                        if (!galleryView.isExpandLocked()) {
                            if (Math.abs(velocityY) > 1200) {
                                shouldCollapse = velocityY < 0;
                            } else {
                                float progress = (actionHeight + headerHeight) / 2f;
                                shouldCollapse = headerView.getBottom() < progress;
                            }
                        }
                        downY = Integer.MIN_VALUE;
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                        // Collapsing reduces the gallery list by the bar height, and galleryHeight
                        // set to the bar height marks the collapsed state.
                        if (shouldCollapse) {
                            int reduction = ActionBar.getCurrentActionBarHeight();
                            galleryView.setListViewHeightReduction(reduction);

                            galleryHeight = ActionBar.getCurrentActionBarHeight();
                        } else {
                            keepGalleryExpanded = false;

                            galleryHeight = headerView.getMeasuredHeight();

                            isHeaderFullyShown = false;
                        }
                        // Row 1 leaves the gallery under the bar and row 0 brings the header back,
                        // both locked until idle.
                        scrollGalleryTo(shouldCollapse ? 1 : 0, true);
                        return true;
                    } else {
                        // A tap on the bar band while the header is hidden above the bar reopens
                        // the header.
                        boolean isClick = (downY < ActionBar.getCurrentActionBarHeight()
                                && headerView.getBottom() <= ActionBar.getCurrentActionBarHeight());
                        if (isClick) {
                            downY = Integer.MIN_VALUE;
                            if (velocityTracker != null) {
                                velocityTracker.recycle();
                                velocityTracker = null;
                            }
                            isGalleryExpanded = true;
                            keepGalleryExpanded = false;

                            galleryHeight = headerView.getMeasuredHeight();

                            isHeaderFullyShown = false;
                            scrollGalleryTo(0, true);
                            return true;
                        }
                        downY = Integer.MIN_VALUE;
                        if (!keepGalleryExpanded) {
                            isGalleryExpanded = false;
                        }
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }
                }
                // Touches that start on the visible header are consumed so the outer list does not
                // scroll them.
                if (isHeaderTouch) {
                    return true;
                }
                return super.onTouchEvent(e);
            }
        };
        ViewCompat.setImportantForAccessibility(recyclerView, 0);
        ViewCompat.setImportantForAccessibility(bottomTab, 0);

        recyclerView.setVerticalScrollBarEnabled(false);
        // Rows are fixed views, so changes show at once without item animation.
        recyclerView.setItemAnimator(null);

        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(context) {

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Both drags and smooth scrolls go through this method, so the outer list stays
                // put unless touched and expanded.
                if (listTouched && isGalleryExpanded) {
                    return super.scrollVerticallyBy(dy, recycler, state);
                } else {
                    return 0;
                }
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        smoothScroller = new PostSmoothScroller(context) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                // Offsets the distance by the action bar height, matching the offset used by
                // scrollToPosition.
                return super.calculateDyToMakeVisible(view, snapPreference) + ActionBar.getCurrentActionBarHeight();
            }
        };
        recyclerView.setAdapter(adapter);

        galleryPage.addView(recyclerView, LayoutHelper.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP));

        if (adapter != null) {
            try {
                // Rebind errors at this point are swallowed.
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }

        updateTopMargin();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // Each scroll step moves the gallery top, so its visible height is recomputed.
                updateListHeight();
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // In state 0, a pending expand wins over a pending height reset. The expand keeps
                // the header open; the reset restores galleryHeight as the gallery list reduction
                // and closes the header.
                if (newState == 0) {
                    if (isAutoScrolling) {
                        AndroidUtilities.runOnUIThread(scrollDoneRunnable);
                    }
                    if (pendingExpand) {
                        pendingExpand = false;
                        keepGalleryExpanded = true;
                        isGalleryExpanded = true;
                    } else if (pendingHeightReset) {
                        galleryView.setListViewHeightReduction(galleryHeight);
                        pendingHeightReset = false;
                        isGalleryExpanded = false;
                        keepGalleryExpanded = false;
                    }
                }
            }
        });


        recyclerView.setBackgroundColor(context.getResources().getColor(R.color.grey_50));


        // Without storage access, Next is hidden and the header shows its permission prompt while
        // access is requested. Otherwise the first album loads after a 200ms delay.
        if (storagePermissionMissing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                nextButton.setVisibility(View.GONE);
                headerView.setPermissionRequired(true);
                requestPermissionsFor(new AddPostPermissionView.PermissionType[]{AddPostPermissionView.PermissionType.GALLERY});
            } catch (Exception ignored) {
            }
        } else {
            headerView.setPermissionRequired(false);
            nextButton.setVisibility(View.VISIBLE);
            AndroidUtilities.runOnUIThread(() -> resetGalleryScroll(), 200);
        }

        // Row positions must exist before the list first measures the adapter.
        calculateLayout();

        layout.addView(galleryPage, LayoutHelper.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));
        pages[TabPageView.TAB_GALLERY] = galleryPage;

        // Capture page that keeps every event no child handles, so nothing reaches the views
        // beneath it.
        TabPageView captureLayoutContainer = new TabPageView(context) {
            @Override
            public void setTranslationX(float value) {
                super.setTranslationX(value);
                if (isSwiping) {
                    if (pages[0] == this) {
                        float progress = Math.abs(pages[0].getTranslationX()) / pages[0].getMeasuredWidth();
                        bottomTab.selectTabWithId(pages[1].tabId, progress);
                    }
                }
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };

        captureLayout = new AddPostCaptureLayout(context, this);
        captureLayout.setCaptureLayoutDelegate(new AddPostCaptureLayout.Delegate() {
            @Override
            public void onPhotoCaptured(RGHMediaHelper.PhotoEntry photoEntry) {

                // Fresh filter and edit state, then the camera-sized rect is centered in the crop
                // viewport. For example, a 1080x1350 viewport with a 1080x1080 camera gives x 0, y
                // 135 and rect (0, 135, 1080, 1215).
                photoEntry.savedFilterState = new RGHMediaHelper.SavedFilterState();
                photoEntry.editedInfo = new EditedInfo();
                Size size = captureLayout.getCameraViewSize();

                CropManager.getInstance().setCameraMode(true);
                float y = (CropManager.getViewportHeight() - size.height) / 2.0f;
                float x = (CropManager.getViewportWidth() - size.width) / 2.0f;
                CropManager.getInstance().setActualRect(x, y, size.width + x, size.height + y);
                CropManager.resetState(photoEntry);
                CropManager.applyState(photoEntry, 1.0f, 1.0f, 1.0f, size.width,
                        size.height);
                presentFragment(new SinglePostEditFragment(0, photoEntry, null), true);
            }

            @Override
            public void onVideoTabRequested() {
                // isSwiping is held while the bottom tab scrolls to video, so page translations
                // report tab progress.
                isSwiping = true;

                if (bottomTab != null) {
                    bottomTab.scrollToTab(TabPageView.TAB_VIDEO);
                    isSwiping = false;
                }
            }

            @Override
            public void onCaptureClosed() {
            }
        });


        captureLayoutContainer.addView(captureLayout, LayoutHelper.createFrame(-1, -1));
        // The 48dp bottom margin matches the height of the bottom tab added below.
        layout.addView(captureLayoutContainer, LayoutHelper.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP, 0, 48, 0, 48));
        pages[TabPageView.TAB_PHOTO] = captureLayoutContainer;
        pages[TabPageView.TAB_PHOTO].setVisibility(View.GONE);

        layout.addView(bottomTab, LayoutHelper.createFrame(-1, 48, Gravity.LEFT | Gravity.BOTTOM));
        // Added after the bottom tab, same height, so the warning draws over the tab when shown.
        layout.addView(limitWarningContainer, LayoutHelper.createFrame(-1, 48, Gravity.BOTTOM));
        limitWarningContainer.setVisibility(View.GONE);

        setupTabs();

        // The action bar is added last so it sits on top of both pages.
        layout.addView(actionBar);

        return fragmentView;
    }

    /**
     * Outer list view types; positions with no row get type 0.
     */
    protected static final int GALLERY = 13;
    protected static final int RUBINOHEADER = 1;


    protected static final int RUBINOHEADERSPACER = 12;
}
