/*
 * Shows a bottom sheet that lists alert items under a title, in a pinned-section recycler. Section
 * 0 holds the title view, and section 1 holds one row per item: a title/value row for
 * AlertTextValueItem, otherwise a text-and-icon row. The container's onMeasure gives the list
 * enough top padding to push the content toward the bottom of the screen. Scrolling and layout
 * call refreshLayout, then updateLayout, which sets topOffset; the container's onDraw reads
 * topOffset to draw the background, the handle and the status-bar tint, and fades in an action bar
 * once the list reaches the top. Rows bound to null items draw shimmering placeholder shapes with
 * a shared gradient paint that the list's dispatchDraw moves every frame.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.PinnedSectionRecyclerView;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.BaseBottomSheet;
import ir.jallavan.ui.ActionBar.SimpleTextView;
import ir.jallavan.ui.Components.LayoutHelper;
import io.reactivex.disposables.Disposable;
import disposable.DisposableContainer;
import ir.velsavan.iptv.model.Melvavio;
import localization.StringResources;

import java.util.ArrayList;

import org.jallavan.messenger.Emoji;

public class MelvavioBottomUpAlert extends BaseBottomSheet {
    /**
     * Reused rectangle for the placeholder bars drawn by TextAndIconCell.onDraw, so no new object
     * is allocated on each frame.
     */
    private RectF rectF = new RectF();
    /**
     * Sheet background, tinted with the dialog background color; the container's onDraw recomputes
     * its bounds on every draw.
     */
    private Drawable shadowDrawable;
    /**
     * Y position where the visible sheet begins, set by updateLayout as the first list child's top
     * plus the list's top margin minus 11dp. It stays 0 until the first update, and
     * onInterceptTouchEvent treats 0 as unknown.
     */
    private int topOffset;
    /**
     * Items for section 1; when null, the adapter reports zero rows.
     */
    private ArrayList<Melvavio.AlertItem> alertItems;
    private PinnedSectionRecyclerView recyclerView;
    private TextView titleView;
    private Context context;
    public MelvavioBottomUpAlert.AlertAdapter adapter;
    /**
     * Shimmer paint shared by every TextAndIconCell; each cell sets its own alpha on it just
     * before drawing placeholders.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * While true, the list's dispatchDraw advances the shimmer gradient and keeps requesting new
     * frames.
     */
    private boolean animating = true;
    private Matrix gradientMatrix;
    private LinearGradient gradient;
    /**
     * gradientOffset is the shimmer's horizontal shift in pixels, kept in the range [0, 2 *
     * gradientWidth); gradientWidth is the gradient period set in initPaint.
     */
    private float gradientOffset, gradientWidth;
    private ActionBar actionBar;
    private View shadowLine;
    /**
     * Current fade of actionBar and shadowLine; it is cancelled before a new fade starts so that
     * two fades never fight.
     */
    private AnimatorSet animatorSet;
    private ArrayList<Disposable> pendingItems = new ArrayList<>();
    /**
     * Disposed in dismissInternal, before the base class dismisses.
     */
    private DisposableContainer disposer = new DisposableContainer();

    /**
     * Returns null when the host or its activity is missing, because the constructor dereferences
     * host.getParentActivity(); callers must check the result.
     */
    public static MelvavioBottomUpAlert create(ActionBarHost host, String title, ArrayList<Melvavio.AlertItem> items) {

        if (host == null || host.getParentActivity() == null)
            return null;

        MelvavioBottomUpAlert alert = new MelvavioBottomUpAlert(host, title, items);
        return alert;
    }

    /**
     * Builds the view tree: the container, the recycler, the title, the action bar and the shadow
     * line. The container's onMeasure, onDraw and touch code read recyclerView, adapter,
     * titleView, actionBar and shadowLine, so all of these must be assigned before the container
     * is first measured or drawn.
     */
    public MelvavioBottomUpAlert(ActionBarHost host, String title, ArrayList<Melvavio.AlertItem> items) {
        super(host.getParentActivity(), true);

        this.alertItems = items;
        context = host.getParentActivity();

        // Runs before the recycler exists, because its dispatchDraw uses gradient and
        // gradientMatrix on the first frame.
        initPaint();

        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same resource.
        shadowDrawable = context.getResources().getDrawable(R.drawable.sheet_shadow_round).mutate();
        shadowDrawable.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("dialogBackground"), PorterDuff.Mode.MULTIPLY));

        containerView = new FrameLayout(context) {

            // Set while this view changes paddings during measurement, so requestLayout does not
            // schedule yet another layout pass.
            private boolean ignoreLayout = false;
            private RectF rect = new RectF();

            @Override
            protected void onDraw(Canvas canvas) {
                // Y is the top of the background: topOffset, moved up by the background padding
                // and 13dp, plus any list translation. The handle bar sits 20dp lower.
                int y = (int) (topOffset - backgroundPaddingTop - AndroidUtilities.dp(13) + recyclerView.getTranslationY());
                int top = y + AndroidUtilities.dp(20);
                int height = getMeasuredHeight() + AndroidUtilities.dp(15) + backgroundPaddingTop;
                int statusBarHeight = 0;
                float radProgress = 1.0f;

                // When the sheet's top comes within the action-bar height, the background is
                // pushed up behind the action bar. moveProgress goes from 0 to 1 over 17dp, and
                // radProgress falls to 0. Example: with a 56dp bar and y + padding = 48dp,
                // moveProgress ≈ 8/17 ≈ 0.47, diff ≈ 39dp × 0.47 ≈ 18dp and radProgress ≈ 0.53.
                if (y + backgroundPaddingTop < ActionBar.getCurrentActionBarHeight()) {
                    float toMove = AndroidUtilities.dp(13) + AndroidUtilities.dp(4);
                    float moveProgress = Math.min(1.0f, (ActionBar.getCurrentActionBarHeight() - y - backgroundPaddingTop) / toMove);
                    int diff = (int) ((ActionBar.getCurrentActionBarHeight() - toMove) * moveProgress);
                    y -= diff;
                    top -= diff;
                    height += diff;
                    radProgress = 1.0f - moveProgress;
                }
                // From API 21 the container draws under the status bar, so everything shifts down
                // by its height.
                if (Build.VERSION.SDK_INT >= 21) {
                    statusBarHeight = AndroidUtilities.statusBarHeight;
                    y += statusBarHeight;
                    top += statusBarHeight;
                }
                shadowDrawable.setBounds(0, y, getMeasuredWidth(), height);
                shadowDrawable.draw(canvas);

                // While the sheet docks, a 24dp strip is drawn over the drawable's rounded top.
                // Its corner radius is 12dp × radProgress, so the corners flatten gradually.
                if (radProgress != 1.0f) {
                    ThemeUtils.sharedPaint.setColor(ThemeUtils.getColor("dialogBackground"));
                    rect.set(backgroundPaddingLeft, backgroundPaddingTop + y, getMeasuredWidth() - backgroundPaddingLeft, backgroundPaddingTop + y + AndroidUtilities.dp(24));
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(12) * radProgress, AndroidUtilities.dp(12) * radProgress, ThemeUtils.sharedPaint);
                }
                // Centered 36×4dp handle; its alpha is scaled by radProgress, so it disappears
                // once the sheet is fully docked.
                if (radProgress != 0) {
                    int w = AndroidUtilities.dp(36);
                    rect.set((getMeasuredWidth() - w) / 2, top, (getMeasuredWidth() + w) / 2, top + AndroidUtilities.dp(4));
                    int color = ThemeUtils.getColor("key_sheet_scrollUp");
                    int alpha = Color.alpha(color);
                    ThemeUtils.sharedPaint.setColor(color);
                    ThemeUtils.sharedPaint.setAlpha((int) (alpha * 1.0f * radProgress));
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(2), AndroidUtilities.dp(2), ThemeUtils.sharedPaint);
                }

                // Tints the status-bar area with the dialog color darkened to 80% per channel. Its
                // alpha follows the action bar, so the tint appears only together with the bar.
                int c = ThemeUtils.getColor("dialogBackground");
                int finalColor = Color.argb((int) (actionBar.getAlpha() * 255), (int) (Color.red(c) * 0.8f), (int) (Color.green(c) * 0.8f), (int) (Color.blue(c) * 0.8f));
                ThemeUtils.sharedPaint.setColor(finalColor);
                canvas.drawRect(backgroundPaddingLeft, 0, getMeasuredWidth() - backgroundPaddingLeft, AndroidUtilities.statusBarHeight, ThemeUtils.sharedPaint);
            }

            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // A touch above the sheet's visible top (plus 12dp) dismisses the sheet. This
                    // applies only when topOffset is known and the action bar is hidden.
                    if (topOffset != 0 && ev.getY() < topOffset + AndroidUtilities.dp(12) && actionBar.getAlpha() == 0.0f) {
                        dismiss();
                        return true;
                    }
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Refreshes topOffset after each layout, so drawing follows the new child
                // positions.
                refreshLayout(MelvavioBottomUpAlert.this, false);
            }

            @SuppressLint("NewApi")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (Build.VERSION.SDK_INT >= 21) {
                    ignoreLayout = true;
                    setPadding(backgroundPaddingLeft, AndroidUtilities.statusBarHeight, backgroundPaddingLeft, 0);
                    ignoreLayout = false;
                }
                int availableHeight = totalHeight - getPaddingTop();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                // The list and the shadow line both start below the action-bar height, leaving
                // room for the fading action bar.
                layoutParams.topMargin = ActionBar.getCurrentActionBarHeight();

                layoutParams = (FrameLayout.LayoutParams) shadowLine.getLayoutParams();
                layoutParams.topMargin = ActionBar.getCurrentActionBarHeight();

                // Estimates the content height: the background padding, 15dp and the status bar,
                // plus the title's measured height for section 0, plus 16dp and 56dp per row for
                // every other section.
                int padding = backgroundPaddingTop + AndroidUtilities.dp(15) + AndroidUtilities.statusBarHeight;

                int sectionCount = adapter.getSectionsCount();

                for (int i = 0; i < sectionCount; i++) {
                    if (i == 0) {
                        // Measures the title at the width minus both side paddings, to learn its
                        // wrapped height.
                        titleView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec - backgroundPaddingLeft * 2), MeasureSpec.EXACTLY), heightMeasureSpec);
                        padding += titleView.getMeasuredHeight();
                    } else
                    {
                        int itemCount = adapter.getSectionCount(i);
                        padding += AndroidUtilities.dp(16) + AndroidUtilities.dp(56) * itemCount;
                    }
                }

                // If the content fits, the top padding is the leftover space, so the content sits
                // at the bottom. Otherwise the list starts at two fifths of the height. Example:
                // available 1000px with 400px of content gives 600px; with 1200px of content it
                // gives 1000 − 600 = 400px. In both cases 8dp is added.
                if (padding < availableHeight) {
                    padding = availableHeight - padding;
                } else {
                    padding = availableHeight - (availableHeight/5 * 3);
                }

                padding += AndroidUtilities.dp(8);

                // The padding is only changed when it differs, and ignoreLayout is held while it
                // changes. The pinned-section offset is set to the negative padding so pinned
                // headers match the padded list.
                if (recyclerView.getPaddingTop() != padding) {
                    ignoreLayout = true;
                    recyclerView.setPinnedSectionOffsetY(-padding);
                    recyclerView.setPadding(0, padding, 0, AndroidUtilities.dp(16));
                    ignoreLayout = false;
                }

                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                // Ignores touches once the sheet has been dismissed.
                if (isDismissed()) {
                    return false;
                }
                return super.onTouchEvent(e);
            }

            @Override
            public void requestLayout() {
                if (ignoreLayout) {
                    return;
                }
                super.requestLayout();
            }
        };
        // Needed so the FrameLayout's onDraw runs at all.
        containerView.setWillNotDraw(false);
        containerView.setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, 0);

        recyclerView = new PinnedSectionRecyclerView(context) {

            long lastTime;

            @Override
            protected boolean allowSelectChildAtPosition(float x, float y) {
                // Rows above the visible sheet (the see-through area over topOffset) cannot be
                // selected.
                return y >= topOffset + (Build.VERSION.SDK_INT >= 21 ? AndroidUtilities.statusBarHeight : 0);
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                if (animating) {
                    // moves the placeholder shimmer gradient along with elapsed time
                    long newTime = SystemClock.elapsedRealtime();
                    // The frame delta is capped at 16ms when it exceeds 17ms, so a long gap
                    // (including the first frame, when lastTime is 0) does not make the shimmer
                    // jump.
                    long dt = Math.abs(lastTime - newTime);
                    if (dt > 17) {
                        dt = 16;
                    }
                    lastTime = newTime;
                    // Moves one gradient width every 1800ms. Example: a 16ms frame moves it
                    // gradientWidth × 16 / 1800 ≈ 0.9% of a width. The loop wraps the offset by 2
                    // × gradientWidth.
                    gradientOffset += dt * gradientWidth / 1800.0f;
                    while (gradientOffset >= gradientWidth * 2) {
                        gradientOffset -= gradientWidth * 2;
                    }
                    gradientMatrix.setTranslate(gradientOffset, 0);
                    gradient.setLocalMatrix(gradientMatrix);

                    // Both invalidations keep frames coming for as long as animating stays true.
                    invalidateViews();

                    invalidate();
                }
                super.dispatchDraw(canvas);
            }
        };
        // Rows keep drawing inside the large top padding, so they scroll up through it.
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new HorizontalLayoutManager(getContext(), 1, false));
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setSectionsType(2);
        containerView.addView(recyclerView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));

        recyclerView.setAdapter(adapter = new MelvavioBottomUpAlert.AlertAdapter(context));
        recyclerView.setGlowColor(ThemeUtils.getColor("dialogScrollGlow"));
        // Row actions come from each item's own listener, set in onBindViewHolder. This callback
        // only reaches onItemClicked.
        recyclerView.setOnItemClickListener((view, position) -> {
            onItemClicked(host, view, position);
        });
        recyclerView.setOnScrollListener(new BaseRecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(BaseRecyclerView listView, int newState) {
                // When scrolling stops with the sheet's top above the action-bar height, and more
                // content lies below, the list snaps so that the first row's top sits at 7dp.
                if (newState == 0 && topOffset - backgroundPaddingTop - AndroidUtilities.dp(13) + backgroundPaddingTop < ActionBar.getCurrentActionBarHeight()) {
                    if (recyclerView.canScrollVertically(1)) {
                        View child = recyclerView.getChildAt(0);
                        PinnedSectionRecyclerView.Holder holder = (PinnedSectionRecyclerView.Holder) recyclerView.findViewHolderForAdapterPosition(0);
                        if (holder != null && holder.itemView.getTop() > AndroidUtilities.dp(7)) {
                            recyclerView.smoothScrollBy(0, holder.itemView.getTop() - AndroidUtilities.dp(7));
                        }
                    }
                }
            }

            @Override
            public void onScrolled(BaseRecyclerView listView, int dx, int dy) {
                if (recyclerView.getChildCount() <= 0) {
                    return;
                }
                // Every scroll recomputes topOffset and the action bar's visibility.
                refreshLayout(MelvavioBottomUpAlert.this, true);
            }
        });

        // The single view used for the section 0 row; onCreateViewHolder detaches it and reuses
        // it.
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTypeface(ThemeUtils.getRegularTypeface(), Typeface.BOLD);
        titleView.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(5), AndroidUtilities.dp(14), AndroidUtilities.dp(21));
        titleView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        titleView.setLayoutParams(new BaseRecyclerView.LayoutParams(-1, -2));
        // Emoji in the title are drawn at 18dp, matching the text size.
        titleView.setText(Emoji.replaceEmoji(title, titleView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(18), false));

        actionBar = new ActionBar(context) {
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
        // Starts hidden; updateLayout fades it in when the list reaches the top.
        actionBar.setAlpha(0.0f);
        actionBar.setTitle(title);

        containerView.addView(actionBar, LayoutHelper.createFrame(-1, -2));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is handled as the back button and dismisses the sheet.
                if (id == -1) {
                    dismiss();
                }
            }
        });

        shadowLine = new View(context);
        // Hidden at first and faded together with the action bar.
        shadowLine.setAlpha(0.0f);
        shadowLine.setBackgroundColor(ThemeUtils.getColor("dialogShadowLine"));
        containerView.addView(shadowLine, LayoutHelper.createFrame(-1, 1));

    }

    private void onItemClicked(ActionBarHost host, View view, int position) {

        // Returns without acting when the host or its activity is gone.
        if (host == null || host.getParentActivity() == null)
            return;

        if (pendingItems != null) {
            pendingItems.isEmpty();
        }
    }

    /**
     * Builds the shimmer: the base color is dialogBackgroundGray, and the highlight is that gray
     * blended with the dialog background. A 500dp repeating gradient carries the highlight in its
     * first 36% (peaking at 18%), and dispatchDraw later translates its matrix.
     */
    private void initPaint() {
        if (paint == null) {
            return;
        }
        int color0 = ThemeUtils.getColor("dialogBackground");
        int color1 = ThemeUtils.getColor("dialogBackgroundGray");
        int color = AndroidUtilities.blendColors(color1, color0);
        paint.setColor(color1);
        gradientWidth = AndroidUtilities.dp(500);
        gradient = new LinearGradient(0, 0, gradientWidth, 0, new int[]{color1, color, color1}, new float[]{0.0f, 0.18f, 0.36f}, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        gradientMatrix = new Matrix();
        gradient.setLocalMatrix(gradientMatrix);
    }

    /**
     * Adapter with two sections. Section 0 is the title (type 1). Section 1 has one row per item:
     * type 3 for AlertTextValueItem, type 2 otherwise, including null items, which draw as
     * placeholders.
     */
    public class AlertAdapter extends PinnedSectionRecyclerView.SectionsAdapter {

        private Context context;

        public AlertAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onViewRecycled(BaseRecyclerView.ViewHolder holder) {
        }

        @Override
        public int getSectionCount(int section) {
            if (section == 0) {
                return 1;
            }
            if (alertItems != null) {
                return alertItems.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int section, int position) {
            if (section == 0) {
                return 1;
            }

            int typeIndex = 2;
            // A position past the end of the list falls back to type 2.
            if (alertItems != null && position < alertItems.size()) {
                Melvavio.AlertItem item = alertItems.get(position);
                if (item != null && item instanceof Melvavio.AlertTextValueItem) {
                    typeIndex = 3;
                } else {
                    typeIndex = 2;
                }
            }
            return typeIndex;
        }

        @SuppressLint("RtlHardcoded")
        @Override
        public View getSectionHeaderView(int section, View view) {
            // Header cells are reused. The section 0 header is hidden by setting its alpha to
            // zero.
            if (view == null) {
                view = new SectionHeaderCell(context);
            }
            SectionHeaderCell cell = (SectionHeaderCell) view;

            if (section == 0) {
                cell.setAlpha(0.0f);
            }

            return view;
        }

        @Override
        public boolean isEnabled(int section, int position) {
            boolean enable = false;
            if (section == 0) {
                return false;
            }
            if (position < alertItems.size())
                return alertItems.get(position) != null && alertItems.get(position).getOnClickListener() != null;
            else
                return false;
        }

        @Override
        public void onBindViewHolder(int section, int position, BaseRecyclerView.ViewHolder viewHolder) {
            // The click listener is always set or cleared, because recycled cells would otherwise
            // keep the listener of an earlier item. position == 0 is passed as the divider flag,
            // so only the first row draws the top line.
            switch (viewHolder.getItemViewType()) {
                case 2: {
                    TextAndIconCell cell = (TextAndIconCell) viewHolder.itemView;
                    Melvavio.AlertItem item = alertItems.get(position);
                    // The constant position 0 makes every placeholder use the even-row bar widths.
                    cell.bind(item, 0, position == 0);
                    if (item != null && item.getOnClickListener() != null) {
                        cell.setOnClickListener(item.getOnClickListener());
                    } else {
                        cell.setOnClickListener(null);
                    }
                    break;

                }
                case 3: {
                    AlertTextValueCell cell = (AlertTextValueCell) viewHolder.itemView;
                    // Type 3 is only chosen when instanceof AlertTextValueItem holds, which
                    // excludes null, so this cast matches and item is not null.
                    Melvavio.AlertTextValueItem item = (Melvavio.AlertTextValueItem) alertItems.get(position);
                    cell.bind(item, position == 0);
                    if (item.getOnClickListener() != null) {
                        cell.setOnClickListener(item.getOnClickListener());
                    } else {
                        cell.setOnClickListener(null);
                    }
                    break;
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            switch (viewType) {
                case 1: {
                    // A view can have only one parent, so the shared title view is detached before
                    // it is reused, then centered.
                    if (titleView.getParent() != null) {
                        ((ViewGroup) titleView.getParent()).removeView(titleView);
                    }
                    titleView.setGravity(Gravity.CENTER);
                    view = titleView;
                    break;
                }
                case 3: {
                    view = new AlertTextValueCell(context);
                    break;
                }
                default: {
                    view = new TextAndIconCell(context);
                    break;
                }
            }
            PinnedSectionRecyclerView.Holder holder = new PinnedSectionRecyclerView.Holder(view);
            return holder;
        }

        @Override
        public int getSectionsCount() {
            // Always two sections: the title and the items.
            return 2;
        }
    }

    /**
     * Row with a bold title line at 14dp and a value line at 34dp. The side margins swap for
     * right-to-left locales. The row is 56dp tall, plus 1px when it draws a divider.
     */
    public class AlertTextValueCell extends FrameLayout {
        private SimpleTextView titleView;
        private SimpleTextView valueView;
        private ArrayList<Animator> animators;
        private boolean drawDivider;
        private String value;
        private String text;
        private Melvavio.AlertTextValueItem item;

        public AlertTextValueCell(Context context) {
            super(context);

            setWillNotDraw(false);

            titleView = new SimpleTextView(context);
            titleView.setTextColor(context.getResources().getColor(R.color.grey_900));
            titleView.setTypeface(ThemeUtils.getBoldTypeface());
            titleView.setTextSize(16);
            titleView.setGravity(Gravity.LEFT | Gravity.TOP);
            addView(titleView, LayoutHelper.createFrame(-1, 20, Gravity.LEFT | Gravity.TOP, StringResources.isRTL ? 28 : 65, 14, StringResources.isRTL ? 65 : 28, 0));

            valueView = new SimpleTextView(context);
            valueView.setTextColor(context.getResources().getColor(R.color.grey_600));
            valueView.setTypeface(ThemeUtils.getRegularTypeface());
            valueView.setTextSize(16);
            valueView.setGravity(Gravity.LEFT | Gravity.TOP);
            addView(valueView, LayoutHelper.createFrame(-1, 20, Gravity.LEFT | Gravity.TOP, StringResources.isRTL ? 28 : 65, 34, StringResources.isRTL ? 65 : 28, 0));

            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            setBackgroundResource(outValue.resourceId);
        }

        /**
         * A null item blanks the title and hides the value. When an animator list is present,
         * fade-in animators for both lines are appended to it.
         */
        public void bind(Melvavio.AlertTextValueItem item, boolean divider) {
            this.item = item;
            drawDivider = divider;
            if (item == null) {
                titleView.setText("");
                valueView.setVisibility(View.GONE);
            } else {
                updateTexts(0);
            }
            if (animators != null) {
                animators.add(ObjectAnimator.ofFloat(valueView, View.ALPHA, 0.0f, 1.0f));
                animators.add(ObjectAnimator.ofFloat(titleView, View.ALPHA, 0.0f, 1.0f));
            }
        }

        public void updateTexts(int position) {
            if (this.item != null) {
                this.text = item.getText();
                this.value = item.value;

                // A null value hides the second line instead of leaving it empty.
                if (value != null) {
                    valueView.setVisibility(View.VISIBLE);
                    valueView.setText(value);
                } else {
                    valueView.setVisibility(View.GONE);
                }

            } else {
                text = "";
                valueView.setVisibility(View.GONE);
            }
            titleView.setText(text);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Divider at y = 1, inset 5px on each side; onMeasure adds the 1px for it.
            if (drawDivider) {
                int x = 5 ;
                canvas.drawLine(x, 1, getMeasuredWidth() - x, 1, ThemeUtils.dividerPaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is fixed, so every row measures the same whatever text it shows.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
        }

        @Override
        public boolean hasOverlappingRendering() {
            // Returning false lets alpha changes draw directly, without an offscreen layer.
            return false;
        }
    }

    /**
     * Row with a 24dp icon and one text line at a 65dp start margin. A null item makes it a
     * placeholder, drawn with the shared shimmer paint as a circle in the icon's place and two
     * bars.
     */
    public class TextAndIconCell extends FrameLayout {

        private ImageView iconView;
        private SimpleTextView textView;
        private ArrayList<Animator> animators;
        private boolean isPlaceholder;
        /**
         * Alpha of the placeholder shapes, starting at 1. onDraw paints them while the row is a
         * placeholder or while this value is non-zero.
         */
        private float placeholderAlpha = 1f;
        private boolean drawDivider;
        private int position;
        private String text;
        private Melvavio.AlertItem item;

        private int iconId;

        public TextAndIconCell(Context context) {
            super(context);

            setWillNotDraw(false);

            new ProfileInfoHolder();

            iconView = new ImageView(context);
            addView(iconView, LayoutHelper.createFrame(24, 24, Gravity.TOP | Gravity.RIGHT, 8, 8, 8, 0));

            textView = new SimpleTextView(context);
            textView.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
            textView.setTypeface(ThemeUtils.getRegularTypeface());
            textView.setTextSize(16);
            textView.setGravity(Gravity.LEFT | Gravity.TOP);
            addView(textView, LayoutHelper.createFrame(-1, 20, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, StringResources.isRTL ? 28 : 65, 14, StringResources.isRTL ? 65 : 28, 0));

            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            setBackgroundResource(outValue.resourceId);
        }

        public void bind(Melvavio.AlertItem item, int position, boolean divider) {
            this.item = item;
            drawDivider = divider;
            isPlaceholder = item == null;
            this.position = position;

            if (item == null) {
                textView.setText("");
                iconView.setVisibility(View.GONE);
            } else {
                updateTexts(0);
            }

            if (animators != null) {
                animators.add(ObjectAnimator.ofFloat(iconView, View.ALPHA, 0.0f, 1.0f));
                animators.add(ObjectAnimator.ofFloat(textView, View.ALPHA, 0.0f, 1.0f));
            } else {
                // A real item bound without an animator list drops the placeholder alpha to 0 at
                // once, so the shimmer shapes stop drawing.
                if (!isPlaceholder) {
                    placeholderAlpha = 0.0f;
                }
            }

        }

        public void updateTexts(int position) {

            if (this.item != null) {

                this.text = item.getText();

                int iconId = item.getIconId();
                this.iconId = iconId;
                // An icon id of 0 makes the icon invisible but keeps its space, so the text does
                // not move.
                if (iconId != 0) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(getResources().getDrawable(iconId));
                } else {
                    iconView.setVisibility(View.INVISIBLE);
                }

            } else {
                text = "";
                iconView.setVisibility(View.INVISIBLE);
            }
            textView.setText(text);

            // The typeface is reset on every bind, because a recycled cell may have shown a bold
            // item before.
            if (this.item instanceof Melvavio.AlertBoldItem) {
                textView.setTypeface(ThemeUtils.getBoldTypeface());
            } else {
                textView.setTypeface(ThemeUtils.getRegularTypeface());
            }
        }

        @Keep
        public float getPlaceholderAlpha() {
            return placeholderAlpha;
        }

        @Keep
        public void setPlaceholderAlpha(float value) {
            placeholderAlpha = value;
            // Redraws so onDraw applies the new alpha.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (isPlaceholder || placeholderAlpha != 0) {
                // The shared paint's alpha is set here, because other cells change it for their
                // own draws.
                paint.setAlpha((int) (placeholderAlpha * 255));
                int cx = iconView.getLeft() + iconView.getMeasuredWidth() / 2;
                int cy = iconView.getTop() + iconView.getMeasuredHeight() / 2;
                canvas.drawCircle(cx, cy, iconView.getMeasuredWidth() / 2, paint);

                int x;
                int w;
                // Bar widths alternate by row parity to look less uniform. The first bar starts at
                // 65dp and is 48dp wide (even) or 60dp wide (odd); the second starts at 119dp and
                // is 60dp wide, or at 131dp and 80dp wide. Both are 8dp tall, centered on the
                // icon's y.
                if (position % 2 == 0) {
                    x = AndroidUtilities.dp(65);
                    w = AndroidUtilities.dp(48);
                } else {
                    x = AndroidUtilities.dp(65);
                    w = AndroidUtilities.dp(60);
                }
                // Mirrors for right-to-left locales: x = width − x − w. Example: in a 360dp row,
                // the even first bar moves from 65–113dp to 247–295dp.
                if (StringResources.isRTL) {
                    x = getMeasuredWidth() - x - w;
                }
                rectF.set(x, cy - AndroidUtilities.dp(4), x + w, cy + AndroidUtilities.dp(4));
                canvas.drawRoundRect(rectF, AndroidUtilities.dp(4), AndroidUtilities.dp(4), paint);

                if (position % 2 == 0) {
                    x = AndroidUtilities.dp(119);
                    w = AndroidUtilities.dp(60);
                } else {
                    x = AndroidUtilities.dp(131);
                    w = AndroidUtilities.dp(80);
                }
                if (StringResources.isRTL) {
                    x = getMeasuredWidth() - x - w;
                }
                rectF.set(x, cy - AndroidUtilities.dp(4), x + w, cy + AndroidUtilities.dp(4));
                canvas.drawRoundRect(rectF, AndroidUtilities.dp(4), AndroidUtilities.dp(4), paint);
            }

            if (drawDivider) {
                int x = 5;
                canvas.drawLine(x, 1, getMeasuredWidth() - x, 1, ThemeUtils.dividerPaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 48dp tall, plus 1px when it draws a divider.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48) + (drawDivider ? 1 : 0), MeasureSpec.EXACTLY));
        }

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }
    }

    /**
     * 32dp gray header with a title, a value placed right beside it and an action text on the far
     * side.
     */
    public class SectionHeaderCell extends FrameLayout {
        private TextView actionView;
        private TextView titleView;
        private TextView valueView;

        public SectionHeaderCell(Context context) {
            super(context);

            setBackgroundColor(ThemeUtils.getColor("graySection"));

            // Runnables that this text view posts are queued through the sheet's container view
            // instead of the text view itself.
            titleView = new TextView(getContext()) {
                @Override
                public boolean post(Runnable action) {
                    return containerView.post(action);
                }

                @Override
                public boolean postDelayed(Runnable action, long delayMillis) {
                    return containerView.postDelayed(action, delayMillis);
                }
            };
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleView.setTypeface(ThemeUtils.getRegularTypeface());
            titleView.setLines(1);
            titleView.setTextColor(ThemeUtils.getColor("key_graySectionText"));
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);

            valueView = new TextView(getContext());
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueView.setTextColor(ThemeUtils.getColor("key_graySectionText"));
            valueView.setGravity((StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);

            actionView = new TextView(getContext()) {
                @Override
                public boolean post(Runnable action) {
                    return containerView.post(action);
                }

                @Override
                public boolean postDelayed(Runnable action, long delayMillis) {
                    return containerView.postDelayed(action, delayMillis);
                }
            };
            actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            actionView.setTextColor(ThemeUtils.getColor("key_graySectionText"));
            actionView.setGravity((StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);

            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to onActionClick, which is empty here and is meant to be
                    // overridden.
                    onActionViewClicked(v);
                }
            });

            addView(titleView, LayoutHelper.createFrame(-2, -1, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, StringResources.isRTL ? 0 : 16, 0, StringResources.isRTL ? 16 : 0, 0));
            addView(valueView, LayoutHelper.createFrame(-2, -1, (StringResources.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 0, 0, 0, 0));
            addView(actionView, LayoutHelper.createFrame(-2, -1, (StringResources.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 16, 0, 16, 0));
        }

        private void onActionViewClicked(View v) {
            onActionClick();
        }

        @SuppressLint("RtlHardcoded")
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // places the value text right next to the title, on the reading side
            if (StringResources.isRTL) {
                // In right-to-left locales the value's right edge meets the title's left edge;
                // otherwise its left edge meets the title's right edge.
                int x = titleView.getLeft() - valueView.getMeasuredWidth();
                valueView.layout(x, valueView.getTop(), x + valueView.getMeasuredWidth(), valueView.getBottom());
            } else {
                int x = titleView.getRight();
                valueView.layout(x, valueView.getTop(), x + valueView.getMeasuredWidth(), valueView.getBottom());
            }
        }

        @SuppressLint("RtlHardcoded")
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int heightSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32), MeasureSpec.EXACTLY);
            // The value and action views are measured first. The title then gets the remaining
            // width minus 32dp, so long titles end in an ellipsis instead of overlapping.
            measureChildWithMargins(valueView, widthMeasureSpec, 0, heightSpec, 0);
            measureChildWithMargins(actionView, widthMeasureSpec, 0, heightSpec, 0);
            measureChildWithMargins(titleView, widthMeasureSpec, valueView.getMeasuredWidth() + actionView.getMeasuredWidth() + AndroidUtilities.dp(32), heightSpec, 0);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(32));
        }

        protected void onActionClick() {
        }
    }

    @SuppressLint("NewApi")
    private void updateLayout(boolean animated) {
        View child;

        if (recyclerView.getChildCount() <= 0) {
            topOffset = recyclerView.getPaddingTop();
            recyclerView.setTopGlowOffset(topOffset);
            containerView.invalidate();
            return;
        }
        child = recyclerView.getChildAt(0);
        PinnedSectionRecyclerView.Holder holder = (PinnedSectionRecyclerView.Holder) recyclerView.findContainingViewHolder(child);
        int newOffset = child.getTop();

        if (newOffset < AndroidUtilities.dp(7) || holder == null || holder.getAdapterPosition() != 0) {
            newOffset = AndroidUtilities.dp(7);
        }

        // the action bar and its shadow fade in once the list reaches the top
        boolean show = newOffset <= AndroidUtilities.dp(12);
        // The action bar's tag records the shown state (1 or null), so a fade starts only when the
        // state changes.
        if (show && actionBar.getTag() == null || !show && actionBar.getTag() != null) {
            actionBar.setTag(show ? 1 : null);
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }

            animatorSet = new AnimatorSet();
            animatorSet.setDuration(180);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(actionBar, View.ALPHA, show ? 1.0f : 0.0f),
                    ObjectAnimator.ofFloat(shadowLine, View.ALPHA, show ? 1.0f : 0.0f)
            );
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animatorSet = null;
                }
            });
            animatorSet.start();
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        newOffset += layoutParams.topMargin - AndroidUtilities.dp(11);

        if (topOffset != newOffset) {
            topOffset = newOffset;
            // The glow offset is relative to the list, so the list's top margin is taken off
            // again.
            recyclerView.setTopGlowOffset(topOffset - layoutParams.topMargin);
            containerView.invalidate();
        }
    }

    @Override
    public void dismissInternal() {
        // Disposes held subscriptions before the base class runs its own dismissal.
        disposer.dispose();
        super.dismissInternal();
    }

    @Override
    protected boolean canDismissWithSwipe() {
        // Swipe-to-dismiss is off; the sheet closes through the back button or a tap above it.
        return false;
    }

    @SuppressLint("NewApi")
    static void refreshLayout(MelvavioBottomUpAlert alert, boolean animated) {
        alert.updateLayout(animated);
    }
}
