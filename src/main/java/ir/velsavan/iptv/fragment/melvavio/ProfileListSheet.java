/*
 * Shows the given profiles as a bottom-sheet list with one extra "add profile" row at the end.
 * Tapping a profile passes it to ActionHandler.selectProfile, tapping the add row opens
 * ProfileCreateFragment on the main activity, and both close the sheet. The constructor copies and
 * sorts the profiles, asks MelvavioDataManager to refresh, and subscribes to
 * melvavioProfileListLoaded, whose handler reloads the list from AppMelvavioPreferences. The
 * custom container sizes the recycler's top padding so the list starts low on screen and draws a
 * rounded background that follows the first row. updateLayout keeps that edge in topOffset and
 * fades in an action bar once the list nears the top. onStop removes the observer.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;

import actions.ActionHandler;
import disposable.DisposableContainer;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.PinnedSectionRecyclerView;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.BaseBottomSheet;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.ProfileCreateFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import localization.StringResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jallavan.messenger.Emoji;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * Bottom sheet that also receives NotificationCenter events, so it can refresh its list while it
 * is open.
 */
public class ProfileListSheet extends BaseBottomSheet implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Created and attached to the recycler in the constructor. The container's onMeasure reads its
     * item count, so it must exist before the first measure.
     */
    public ProfileAdapter adapter;
    /**
     * Read once at construction and used for the data manager, the preferences and both
     * addObserver and removeObserver, so the same account is subscribed and unsubscribed.
     */
    int accountId = UserConfig.selectedAccount;
    /**
     * The sheet's own copy of the profiles, kept sorted with defaults first. The adapter reads it
     * by position, and the slot just past its end is the add row.
     */
    private ArrayList<MelvavioProfileObject> profiles = new ArrayList<>();
    private Context context;
    private String title;
    private TextView titleView;
    private PinnedSectionRecyclerView recyclerView;
    private AnimatorSet actionBarAnimator;
    private android.view.View shadowLine;
    private android.graphics.drawable.Drawable shadowDrawable;
    /**
     * Y of the sheet's visible top edge in container coordinates, kept current by updateLayout.
     * onDraw places the background here, and touch interception treats 0 as "not laid out yet".
     */
    private int topOffset;
    private ActionBar actionBar;
    /**
     * Fixed row height: every ProfileRowView is measured to this, plus 1px when it shows a
     * divider, and onMeasure uses it to estimate content height.
     */
    private static final int rowHeight = AndroidUtilities.dp(72);
    private LinearGradient gradient;
    /**
     * Width in pixels of one gradient period (500dp), assigned inside updateGradient.
     * gradientOffset wraps at twice this value.
     */
    private float gradientWidth;
    private Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private android.graphics.Matrix gradientMatrix;
    private float gradientOffset;
    private boolean animateGradient = true;
    private DisposableContainer disposables = new DisposableContainer();
    /**
     * Every tap on a ProfileRowView dismisses the sheet. Before that, add-mode rows push
     * ProfileCreateFragment, if the main activity exists, and other rows select their profile, if
     * they have one. Taps on any other view are ignored.
     */
    private View.OnClickListener itemClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof ProfileRowView) {
                ProfileRowView profileRowView = (ProfileRowView) v;
                if (profileRowView.addProfileMode) {
                    if (ApplicationLoader.mainActivity != null) {
                        ApplicationLoader.mainActivity.getActionBarLayout().presentFragment(new ProfileCreateFragment());
                    }
                } else {
                    if (profileRowView.profile != null) {
                        new ActionHandler().selectProfile(profileRowView.profile);
                    }
                }
                dismiss();
            }
        }
    };

    /**
     * Returns -1 when the first profile is default, 1 when only the second is, and 0 otherwise.
     * Collections.sort is stable, so non-default profiles keep their incoming order behind the
     * default ones.
     */
    Comparator<MelvavioProfileObject> profileComparator = new Comparator<MelvavioProfileObject>() {
        @Override
        public int compare(MelvavioProfileObject melvavioProfileObject, MelvavioProfileObject t1) {
            if (melvavioProfileObject.isDefault())
                return -1;
            if (t1.isDefault())
                return 1;
            return 0;
        }
    };


    /**
     * Returns null when there is no activity, so callers must check the result before showing it.
     */
    public static ProfileListSheet create(Activity activity, ArrayList<MelvavioProfileObject> profiles) {
        if (activity == null)
            return null;
        return new ProfileListSheet(activity, profiles);
    }

    /**
     * Builds the whole view tree up front: the container with custom measure and draw, then the
     * recycler, title, action bar and shadow line. Each later part references fields set by the
     * earlier ones.
     */
    public ProfileListSheet(final Activity activity, ArrayList<MelvavioProfileObject> allProfiles) {
        super(activity, true);
        title = StringResources.getString(R.string.melvavioChangeProfileDialogTitle);
        // Sorted right away so the first render already has default profiles on top, before any
        // refreshed list arrives.
        profiles.addAll(allProfiles);
        Collections.sort(profiles, profileComparator);
        Context context = activity;
        this.context = activity;
        // The refreshed list arrives later as melvavioProfileListLoaded and replaces the contents
        // in didReceivedNotification.
        MelvavioDataManager.getInstance(accountId).refreshProfileListWithNotify();


        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.melvavioProfileListLoaded);

        // Must run before the recycler draws, because its dispatchDraw uses gradientWidth,
        // gradient and gradientMatrix.
        updateGradient();


        // mutate() gives this sheet its own drawable state, so the color filter below does not
        // tint other users of the same resource.
        shadowDrawable = activity.getResources().getDrawable(R.drawable.sheet_shadow_round).mutate();
        shadowDrawable.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("dialogBackground"), PorterDuff.Mode.MULTIPLY));

        containerView = new android.widget.FrameLayout(context) {

            // Set while onMeasure changes padding, so the requestLayout override swallows the
            // layout requests those setPadding calls would trigger during measurement.
            private boolean updatingPadding = false;

            private android.graphics.RectF rect = new android.graphics.RectF();

            @Override
            public boolean onInterceptTouchEvent(android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    // A touch-down above the sheet's top edge (plus 12dp slack) dismisses it, but
                    // only when the top is known and the action bar is still hidden, meaning the
                    // sheet has not scrolled up to the top.
                    if (topOffset != 0 && event.getY() < topOffset + AndroidUtilities.dp(12) && actionBar.getAlpha() == 0.0f) {
                        dismiss();
                        return true;
                    }
                }
                return super.onInterceptTouchEvent(event);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // Each layout pass recomputes topOffset from the first row's new position.
                updateLayout(false);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // On API 21+ the container is padded by the status bar height, and that padding is
                // taken off the height available for content.
                int totalHeight = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
                if (Build.VERSION.SDK_INT >= 21) {
                    updatingPadding = true;
                    setPadding(backgroundPaddingLeft, AndroidUtilities.statusBarHeight, backgroundPaddingLeft, 0);
                    updatingPadding = false;
                }
                totalHeight -= getPaddingTop();


                android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.topMargin = ActionBar.getCurrentActionBarHeight();
                layoutParams = (android.widget.FrameLayout.LayoutParams) shadowLine.getLayoutParams();
                layoutParams.topMargin = ActionBar.getCurrentActionBarHeight();

                // Estimates the list height as base padding plus one rowHeight per adapter item
                // plus 16dp. This decides how far down the first row starts.
                int padding = backgroundPaddingTop + AndroidUtilities.dp(15) + AndroidUtilities.statusBarHeight;
                int contentSize = padding + rowHeight * adapter.getItemCount() + AndroidUtilities.dp(16);
                // If the content would fill the height, the sheet opens covering 3/5 of it.
                // Otherwise it covers just the content. Example at 1px per dp, 1000px available,
                // 10px background padding, 24px status bar: with 3 profiles, 4 items give
                // 49+288+16=353, so top padding is 1000-353+8=655. With 20 profiles the estimate
                // exceeds 1000, so padding is 1000/5*3=600 and top padding is 408.
                if (contentSize >= totalHeight) {
                    padding = totalHeight / 5 * 3;
                } else {
                    padding = contentSize;
                }

                padding = totalHeight - padding + AndroidUtilities.dp(8);


                // Padding is only touched when it changed, so repeated measures do not reset the
                // scroll. The pinned-section offset mirrors the padding so pinned headers line up
                // with the first row.
                if (recyclerView.getPaddingTop() != padding) {
                    updatingPadding = true;
                    recyclerView.setPinnedSectionOffsetY(-padding);
                    recyclerView.setPadding(0, padding, 0, AndroidUtilities.dp(16));
                    updatingPadding = false;
                }

                // The container itself is measured at the full height before padding, in EXACTLY
                // mode.
                totalHeight = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
                super.onMeasure(widthMeasureSpec, android.view.View.MeasureSpec.makeMeasureSpec(totalHeight, android.view.View.MeasureSpec.EXACTLY));

            }

            @Override
            public void requestLayout() {
                if (updatingPadding) {
                    return;
                }
                super.requestLayout();
            }

            @Override
            protected void onDraw(android.graphics.Canvas canvas) {
                int a = 0;
                // The background top follows topOffset and the recycler's translation. It starts
                // 13dp above the row area, less the shadow drawable's own top padding.
                int y = (int) (topOffset - backgroundPaddingTop - AndroidUtilities.dp(13) + recyclerView.getTranslationY());
                int top = y + AndroidUtilities.dp(20);
                int finalHeight = getMeasuredHeight() + AndroidUtilities.dp(15) + backgroundPaddingTop;

                float radProgress = 1.0f;
                // When the sheet top enters the action bar zone, the background slides up to cover
                // it and its corners flatten. Example with a 56px bar and toMove 17px: if y plus
                // the padding is 46, moveProgress is 10/17≈0.59, diff is (int)(39×0.59)=22, and
                // radProgress is about 0.41.
                if (y + backgroundPaddingTop < ActionBar.getCurrentActionBarHeight()) {
                    float toMove = AndroidUtilities.dp(13) + AndroidUtilities.dp(4);
                    float moveProgress = Math.min(1.0f, (ActionBar.getCurrentActionBarHeight() - y - backgroundPaddingTop) / toMove);
                    int diff = (int) ((ActionBar.getCurrentActionBarHeight() - toMove) * moveProgress);
                    y -= diff;
                    top -= diff;
                    finalHeight += diff;
                    radProgress = 1.0f - moveProgress;
                }

                // Drawing happens below the status bar padding that onMeasure added on API 21+, so
                // the same height is added here.
                if (Build.VERSION.SDK_INT >= 21) {
                    int statusBarHeight = AndroidUtilities.statusBarHeight;
                    y += statusBarHeight;
                    top += statusBarHeight;
                }
                shadowDrawable.setBounds(0, y, getMeasuredWidth(), finalHeight);
                shadowDrawable.draw(canvas);

                // Once the corners start flattening, a dialog-colored rect with a smaller radius
                // is drawn over the top of the shadow drawable, hiding its rounded corners.
                if (radProgress != 1.0f) {
                    ThemeUtils.sheetPaint.setColor(ThemeUtils.getColor("dialogBackground"));
                    rect.set(backgroundPaddingLeft, y + backgroundPaddingTop, getMeasuredWidth() - backgroundPaddingLeft, y + backgroundPaddingTop + AndroidUtilities.dp(24));
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(12) * radProgress, AndroidUtilities.dp(12) * radProgress, ThemeUtils.sheetPaint);
                }

                // The 36×4dp drag handle fades with radProgress and disappears once the sheet
                // reaches the top.
                if (radProgress != 0) {
                    int w = AndroidUtilities.dp(36);
                    rect.set((getMeasuredWidth() - w) / 2, top, (getMeasuredWidth() + w) / 2, top + AndroidUtilities.dp(4));
                    int color1 = ThemeUtils.getColor("key_sheet_scrollUp");
                    a = android.graphics.Color.alpha(color1);
                    ThemeUtils.sheetPaint.setColor(color1);
                    ThemeUtils.sheetPaint.setAlpha((int) (a * 1.0f * radProgress));
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(2), AndroidUtilities.dp(2), ThemeUtils.sheetPaint);
                }

                // The status bar strip uses the dialog background darkened to 80% per channel. Its
                // alpha follows the action bar's, so the strip appears with the bar.
                int a1 = ThemeUtils.getColor("dialogBackground");
                ThemeUtils.sheetPaint.setColor(android.graphics.Color.argb((int) (0xff * actionBar.getAlpha()), (int) (android.graphics.Color.red(a1) * 0.8f), (int) (android.graphics.Color.green(a1) * 0.8f), (int) (android.graphics.Color.blue(a1) * 0.8f)));
                canvas.drawRect(backgroundPaddingLeft, 0, getMeasuredWidth() - backgroundPaddingLeft, AndroidUtilities.statusBarHeight, ThemeUtils.sheetPaint);
            }

            @Override
            public boolean onTouchEvent(android.view.MotionEvent event) {
                // Once dismissed, the container stops taking touches, so taps during the close
                // animation do nothing.
                if (isDismissed()) {
                    return false;
                }
                return super.onTouchEvent(event);
            }
        };
        // Without this, FrameLayout skips onDraw and the sheet background above would never be
        // painted.
        containerView.setWillNotDraw(false);
        containerView.setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, 0);

        recyclerView = new PinnedSectionRecyclerView(activity) {

            @Override
            protected boolean allowSelectChildAtPosition(float y, float x) {
                return true;
            }

            long lastDrawTime;

            // Moves the shimmer gradient on each frame by elapsed time. Any gap over 17ms,
            // including the first frame when lastDrawTime is 0, counts as 16ms, so one period
            // (gradientWidth) passes every 1800ms. Example: 16ms adds 16×500dp/1800≈4.4dp. The
            // offset wraps into [0, 2×gradientWidth), and invalidating every frame keeps the
            // animation running while animateGradient is set.
            @Override
            protected void dispatchDraw(android.graphics.Canvas canvas) {
                if (animateGradient) {
                    long newTime = android.os.SystemClock.elapsedRealtime();
                    long dt = Math.abs(lastDrawTime - newTime);
                    if (dt > 17) {
                        dt = 16;
                    }
                    lastDrawTime = newTime;
                    gradientOffset += dt * gradientWidth / 1800.0f;
                    while (gradientOffset >= gradientWidth * 2) {
                        gradientOffset -= gradientWidth * 2;
                    }
                    gradientMatrix.setTranslate(gradientOffset, 0);
                    gradient.setLocalMatrix(gradientMatrix);
                    invalidateViews();
                    invalidate();
                }
                super.dispatchDraw(canvas);
            }
        };
        // Rows draw inside the large top padding, so the list appears to slide up from the sheet
        // edge instead of being clipped there.
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(getContext(), 1, false));
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setSectionsType(2);
        containerView.addView(recyclerView, LayoutHelper.createFrame(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.TOP | android.view.Gravity.LEFT));
        // Assigns the adapter field here. The container's onMeasure depends on it being set.
        recyclerView.setAdapter(adapter = new ProfileAdapter(activity));
        recyclerView.setGlowColor(ThemeUtils.getColor("dialogScrollGlow"));
        // Clicks are routed through handleItemClick, which delegates to itemClickListener.
        recyclerView.setOnItemClickListener((view, position) -> handleItemClick(activity, view, position));
        recyclerView.setOnScrollListener(new BaseRecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(BaseRecyclerView recyclerView, int newState) {
                // State 0 is idle. The snap only runs when the sheet top (the background padding
                // terms cancel out) sits within the action bar height and the list can still
                // scroll down.
                if (newState == 0) {
                    // when scrolling stops with the sheet partly under the action bar, snap the first row into place
                    int padding = AndroidUtilities.dp(13);
                    if (topOffset - backgroundPaddingTop - padding + backgroundPaddingTop < ActionBar.getCurrentActionBarHeight() && ProfileListSheet.this.recyclerView.canScrollVertically(1)) {
                        ProfileListSheet.this.recyclerView.getChildAt(0);
                        BaseRecyclerView.ViewHolder holder = (PinnedSectionRecyclerView.Holder) ProfileListSheet.this.recyclerView.findViewHolderForAdapterPosition(0);
                        // Only position 0 is snapped, and only if its top is below 7dp. Example: a
                        // top of 40dp scrolls by 33dp so the row rests at 7dp.
                        if (holder != null && holder.itemView.getTop() > AndroidUtilities.dp(7))
                            ProfileListSheet.this.recyclerView.smoothScrollBy(0, holder.itemView.getTop() - AndroidUtilities.dp(7));
                    }

                }
            }

            @Override
            public void onScrolled(BaseRecyclerView recyclerView, int dx, int dy) {
                // With no children there is no first row to measure, so topOffset is not
                // recomputed.
                if (ProfileListSheet.this.recyclerView.getChildCount() <= 0) {
                    return;
                }
                refreshLayout(true);
            }
        });

        // Title view styled for the dialog. Its text passes through Emoji.replaceEmoji at an 18dp
        // emoji size.
        titleView = new android.widget.TextView(activity);
        titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTypeface(ThemeUtils.getTypeface(), android.graphics.Typeface.BOLD);
        titleView.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(5), AndroidUtilities.dp(14), AndroidUtilities.dp(21));
        titleView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        titleView.setLayoutParams(new BaseRecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setText(Emoji.replaceEmoji(title, titleView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(18), false));


        // Invalidates the container on every alpha change, so the status bar strip drawn in onDraw
        // fades in step with the bar during animation.
        actionBar = new ActionBar(activity) {
            @Override
            public void setAlpha(float alpha) {
                super.setAlpha(alpha);
                containerView.invalidate();
            }
        };
        actionBar.setBackgroundColor(ThemeUtils.getColor("dialogBackground"));
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        actionBar.setItemsColor(ThemeUtils.getColor("dialogTextBlack"), false);
        actionBar.setItemsBackgroundColor(ThemeUtils.getColor("dialogButtonSelector"), false);
        actionBar.setTitleColor(ThemeUtils.getColor("dialogTextBlack"));
        actionBar.setSubtitleColor(ThemeUtils.getColor("player_actionBarSubtitle"));
        actionBar.setOccupyStatusBar(false);
        // Starts hidden. updateLayout fades it in, and touch interception only dismisses while it
        // is still at alpha 0.
        actionBar.setAlpha(0.0f);
        actionBar.setTitle(title);
        actionBar.getTitleTextView().setTypeface(ThemeUtils.getMediumTypeface());
        containerView.addView(actionBar, LayoutHelper.createFrame(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the sheet. Other menu ids are ignored.
                if (id == -1) {
                    dismiss();
                }
            }
        });

        // One-pixel divider under the action bar, placed at the same top margin as the recycler
        // and faded together with the bar.
        shadowLine = new android.view.View(activity);
        shadowLine.setAlpha(0.0f);
        shadowLine.setBackgroundColor(ThemeUtils.getColor("dialogShadowLine"));
        containerView.addView(shadowLine, LayoutHelper.createFrame(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * The position is not needed because the tapped row view carries its own mode and profile.
     */
    private void handleItemClick(Activity activity, View view, int position) {
        if (activity == null)
            return;
        itemClickListener.onClick(view);
    }

    /**
     * Builds a repeating three-stop shimmer (gray, average of gray and background, gray) over the
     * first 36% of a 500dp period. The rest of each period stays gray. It also gives dispatchDraw
     * a fresh identity matrix to translate.
     */
    private void updateGradient() {
        if (gradientPaint == null) {
            return;
        }
        int color1 = ThemeUtils.getColor("dialogBackground");
        int color2 = ThemeUtils.getColor("dialogBackgroundGray");
        int averageColor = AndroidUtilities.getAverageColor(color2, color1);
        gradientPaint.setColor(color2);
        gradient = new LinearGradient(0, 0, gradientWidth = AndroidUtilities.dp(500), 0, new int[]{color2, averageColor, color2}, new float[]{0.0f, 0.18f, 0.36f}, Shader.TileMode.REPEAT);
        gradientPaint.setShader(gradient);
        gradientMatrix = new android.graphics.Matrix();
        gradient.setLocalMatrix(gradientMatrix);
    }

    @SuppressLint("NewApi")
    private void updateLayout(boolean animate) {
        if (recyclerView.getChildCount() <= 0) {
            // With no rows, the sheet top is just the recycler's top padding.
            recyclerView.setTopGlowOffset(topOffset = recyclerView.getPaddingTop());
            containerView.invalidate();
            return;
        }
        android.view.View child = recyclerView.getChildAt(0);
        BaseRecyclerView.ViewHolder holder = (PinnedSectionRecyclerView.Holder) recyclerView.findContainingViewHolder(child);
        int top = child.getTop();
        if (top < AndroidUtilities.dp(7) || holder == null || holder.getAdapterPosition() != 0) {
            top = AndroidUtilities.dp(7);
        }
        boolean show = top <= AndroidUtilities.dp(12);
        if ((show && actionBar.getTag() == null) || (!show && actionBar.getTag() != null)) {
            actionBar.setTag(show ? 1 : null);
            // Cancels any running fade before starting the opposite one, so the two never fight
            // over alpha.
            if (actionBarAnimator != null) {
                actionBarAnimator.cancel();
                actionBarAnimator = null;
            }
            actionBarAnimator = new android.animation.AnimatorSet();
            actionBarAnimator.setDuration(180);
            actionBarAnimator.playTogether(android.animation.ObjectAnimator.ofFloat(actionBar, android.view.View.ALPHA, show ? 1.0f : 0.0f),
                    android.animation.ObjectAnimator.ofFloat(shadowLine, android.view.View.ALPHA, show ? 1.0f : 0.0f));
            actionBarAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    actionBarAnimator = null;
                }
            });
            actionBarAnimator.start();
        }
        android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        // Converts the row top into container coordinates, with the sheet edge 11dp above the row.
        // Example: top 7dp and a 56dp action bar margin give 52dp, and a glow offset of
        // 52−56=−4dp.
        int newOffset = top + (layoutParams.topMargin - AndroidUtilities.dp(11));
        if (topOffset != newOffset) {
            recyclerView.setTopGlowOffset((topOffset = newOffset) - layoutParams.topMargin);
            containerView.invalidate();
        }
    }

    /**
     * Thin wrapper used by the scroll listener.
     */
    private void refreshLayout(boolean animate) {
        updateLayout(animate);
    }

    @Override
    protected boolean canDismissWithSwipe() {
        return false;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.melvavioProfileListLoaded) {

            profiles.clear();
            profiles.addAll(AppMelvavioPreferences.getInstance(accountId).getProfileList().profiles);
            Collections.sort(profiles, profileComparator);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismissInternal() {
        disposables.dispose();
        super.dismissInternal();
    }

    @Override
    protected boolean onCustomOpenAnimation() {
        if (Build.VERSION.SDK_INT >= 20 && useHardwareLayer) {
            container.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
        }
        containerView.setTranslationY(containerView.getMeasuredHeight());
        android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
        ArrayList<android.animation.Animator> animators = new ArrayList<>();

        animators.add(android.animation.ObjectAnimator.ofFloat(containerView, "translationY", 0));
        animators.add(android.animation.ObjectAnimator.ofInt(backDrawable, "alpha", 51));
        animatorSet.playTogether(animators);
        animatorSet.setDuration(300);
        animatorSet.setStartDelay(20);

        animatorSet.setInterpolator(new android.view.animation.DecelerateInterpolator());
        animatorSet.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Only the animation still stored as current is cleared and reported, so a stale
                // animation finishing after being replaced has no effect.
                if (currentSheetAnimation != null && currentSheetAnimation.equals(animation)) {
                    currentSheetAnimation = null;
                    BaseBottomSheet.SheetDelegate delegateTemp = delegate;
                    if (delegateTemp != null) {
                        delegateTemp.onOpenAnimationEnd();
                    }
                    if (useHardwareLayer) {
                        container.setLayerType(android.view.View.LAYER_TYPE_NONE, null);
                    }
                }
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                if (currentSheetAnimation != null && currentSheetAnimation.equals(animation)) {
                    currentSheetAnimation = null;
                }
            }
        });
        animatorSet.start();
        currentSheetAnimation = animatorSet;
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.melvavioProfileListLoaded);

    }

    /**
     * One view class serves both row kinds. addProfileMode tells the click listener which action a
     * tapped row means.
     */
    public class ProfileRowView extends android.widget.FrameLayout {

        private android.widget.TextView nameView;
        private android.widget.ImageView avatarView;
        private android.widget.ImageView radioView;
        private boolean showDivider;
        private String username;
        private MelvavioProfileObject profile;
        public boolean addProfileMode;
        private ArrayList<android.animation.Animator> animators;

        public ProfileRowView(android.content.Context context) {
            super(context);
            // Border stroke width of 0.6dp, truncated to whole pixels when applied.
            float w = AndroidUtilities.dp(0.6f);
            //first inflate melvavio_in_change_profile_row.xml
            android.view.View v = android.view.LayoutInflater.from(context).inflate(R.layout.melvavio_in_change_profile_row, null, false);
            setWillNotDraw(false);
            addView(v);
            nameView = v.findViewById(R.id.textView);
            avatarView = v.findViewById(R.id.imageViewUser);
            android.view.View circle = v.findViewById(R.id.borderCircle);
            android.graphics.drawable.GradientDrawable gradientDrawable = ((android.graphics.drawable.GradientDrawable) circle.getBackground());
            gradientDrawable.setStroke((int) w, ThemeUtils.getColor("melvavioFollowingBorderColor"));
            radioView = v.findViewById(R.id.imageViewRadioButton);

            nameView.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
            nameView.setTypeface(ThemeUtils.getMediumTypeface());

        }

        /**
         * Resets state that add mode may have left on a recycled view: the radio is shown again
         * and the avatar padding is cleared. A null profile leaves an empty row with no avatar and
         * no radio.
         */
        public void setProfile(MelvavioProfileObject profile, boolean shouldAddDivider) {
            this.profile = profile;
            this.addProfileMode = false;
            showDivider = shouldAddDivider;
            radioView.setVisibility(android.view.View.VISIBLE);
            avatarView.setPadding(0, 0, 0, 0);

            if (profile == null) {
                nameView.setText("");
                avatarView.setVisibility(android.view.View.GONE);
                radioView.setVisibility(android.view.View.GONE);
            } else {
                // bindProfile fills in the name, avatar and radio image from the stored profile.
                bindProfile(0);
            }

            // Fade-in animators are only collected when a list has been supplied. Each view goes
            // from alpha 0 to 1.
            if (animators != null) {
                animators.add(android.animation.ObjectAnimator.ofFloat(avatarView, android.view.View.ALPHA, 0, 1f));
                animators.add(android.animation.ObjectAnimator.ofFloat(nameView, android.view.View.ALPHA, 0, 1f));
                animators.add(android.animation.ObjectAnimator.ofFloat(radioView, android.view.View.ALPHA, 0, 1f));
            }
        }


        /**
         * Shows the remote thumbnail with a grey placeholder when the profile has one, and a local
         * placeholder otherwise. The blue radio marks the profile reported as current, and all
         * others get gray.
         */
        public void bindProfile(int currentUserId) {
            if (profile != null) {
                username = profile.getUsername();
                if (profile.hasThumbnail())
                    GlideImageHelper.loadImageWithPlaceholder(context, avatarView, profile.full_thumbnail_url, R.drawable.melvavio_grey_avatar_placeholder);
                else
                    avatarView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_avatar_man));
                if (profile.isMyCurrentProfile()) {
                    radioView.setImageDrawable((context.getResources().getDrawable(R.drawable.melvavio_radio_button_blue)));
                } else {
                    radioView.setImageDrawable((context.getResources().getDrawable(R.drawable.melvavio_radio_button_gray)));
                }
            } else {
                username = "";
                avatarView.setVisibility(android.view.View.INVISIBLE);
            }
            nameView.setText(username);
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            // Draws a hairline at y=1, inset 5px on each side. The 1px is reserved by onMeasure
            // when showDivider is set.
            if (showDivider) {
                canvas.drawLine(5.0f, 1.0f, getMeasuredWidth() - 5, 1, ThemeUtils.dividerPaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces full width and a fixed rowHeight, plus 1px for the divider, whatever the
            // layout asks for.
            super.onMeasure(android.view.View.MeasureSpec.makeMeasureSpec(android.view.View.MeasureSpec.getSize(widthMeasureSpec), android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(rowHeight + (showDivider ? 1 : 0), android.view.View.MeasureSpec.EXACTLY));
        }

        @Override
        public boolean hasOverlappingRendering() {
            // Returning false lets alpha animations on the row skip an offscreen buffer.
            return false;
        }

        /**
         * Reuses the avatar slot for an add icon, shrunk by 12dp padding and tinted black. The
         * radio is hidden.
         */
        public void setAddProfile(boolean shouldAddDivider) {

            this.addProfileMode = true;
            showDivider = shouldAddDivider;


            nameView.setText(StringResources.getString(R.string.melvavioAddProfile));
            android.graphics.drawable.Drawable drawable = context.getResources().getDrawable(R.drawable.melvavio_add_outline_24);
            avatarView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12));
            avatarView.setImageDrawable(drawable);
            avatarView.setColorFilter(ThemeUtils.getColor("melvavioBlackColor"));
            radioView.setVisibility(android.view.View.GONE);

            if (animators != null) {
                animators.add(android.animation.ObjectAnimator.ofFloat(avatarView, android.view.View.ALPHA, 0, 1f));
                animators.add(android.animation.ObjectAnimator.ofFloat(nameView, android.view.View.ALPHA, 0, 1f));
                animators.add(android.animation.ObjectAnimator.ofFloat(radioView, android.view.View.ALPHA, 0, 1f));
            }
        }
    }


    /**
     * Positions 0..n−1 map to the sorted profiles and position n is the add row. Example: 3
     * profiles give a count of 4, and position 3 is type 1.
     */
    public class ProfileAdapter extends PinnedSectionRecyclerView.SectionAdapter {


        private android.content.Context context;

        public ProfileAdapter(android.content.Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
            // Neither row kind shows a divider here.
            switch (holder.getItemViewType()) {
                case 1:
                    ((ProfileRowView) holder.itemView).setAddProfile(false);
                    break;
                case 2:
                    ((ProfileRowView) holder.itemView).setProfile(profiles.get(position), false);
                    break;
            }
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            // Every row, the add row included, is clickable.
            return true;
        }

        @Override
        public int getItemCount() {
            return profiles.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == profiles.size())
                return 1; //add profile
            else
                return 2; //profile row
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            android.view.View view;

            // Both view types build the same ProfileRowView. Binding decides which mode it shows.
            switch (viewType) {
                case 1:
                case 2:
                    view = new ProfileRowView(context);

                    break;
                default:
                    view = new ProfileRowView(context);
                    break;
            }
            return new PinnedSectionRecyclerView.Holder(view);
        }

    }


}
