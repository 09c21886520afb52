/*
 * Shows two draggable floating bubbles, one for the audio that is playing and one for the shopping
 * basket, moved by a ViewDragHelper. When a bubble is released over the close target, playback
 * stops or the basket is cleared through the messenger API; otherwise the bubble settles to the
 * nearer side edge, its height clamped and nudged away from the other bubble. The music bubble
 * follows the shared MusicPlayer through a listener added at inflate and removed at detach. The
 * basket count comes from basket-status requests and local increments, and onLayout puts the
 * dragged positions back after each normal FrameLayout pass.
 */
package ir.velsavan.iptv.UIView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.melvavio.main.R;

import androidx.customview.widget.ViewDragHelper;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.LoadingViews;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.fragment.BasketFragment;
import ir.velsavan.iptv.fragment.BasketListFragment;
import ir.velsavan.iptv.helper.GlideImageHelper;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.GetBasketStatusOutput;
import ir.velsavan.iptv.model.Link;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.musicplayer.MusicPlayer;
import ir.velsavan.iptv.musicplayer.NewMusicPlayerService;
import ir.velsavan.iptv.musicplayer.PlayableAudioObject;

import org.jallavan.messenger.voip.ui.UserConfig;

import retrofit2.Call;

import actions.ActionHandler;

public class FloatingViewsLayout extends FrameLayout {

    /**
     * When false, a player state change with audio present updates the artwork and progress ring
     * but does not make the music bubble visible again.
     */
    public boolean autoShowMusic = true;

    private View musicLayout;
    private View basketLayout;
    private RingProgressBar progressRing;
    private ImageView musicImageView;

    /**
     * Created in the constructor, so it exists before inflation; it is fed every touch event and
     * drives both dragging and the settle animation.
     */
    private ViewDragHelper dragHelper;
    private ImageView closeImageView;
    private TextView shopTextView;
    /** Updates the music bubble; the player is shared by the whole app, so it lets go of this at detach. */
    private MusicPlayer.PlayerListener playerListener;

    public FloatingViewsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingViewsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupDragHelper();
    }

    private void setupDragHelper() {
        // Sensitivity 1.0 is the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

            // A non-zero range tells the helper the child can move on this axis, which it needs in
            // order to start a drag past the slop.
            @Override
            public int getViewHorizontalDragRange(View child) {
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();

            }

            // Returns the raw position, so a bubble can be dragged anywhere, even partly
            // off-screen; the release handler pulls it back into range.
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(child, left, top, dx, dy);
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // The drop test uses the bubble's center against the close target's bounds, so at
                // least half the bubble must cover the target.
                if (isCenterInside(child, closeImageView)) {
                    if (child==musicLayout){
                        // While this is false, onLayout leaves the music bubble's x where it was
                        // dropped and does not snap it to the right edge. Snapping comes back
                        // after 2000 ms with a fresh layout.
                        snapMusicToEdge =false;
                        // Capture scaled the bubble to 1.1, and no release animation runs on this
                        // path, so the scale is reset here by hand.
                        musicLayout.setScaleY(1f);
                        musicLayout.setScaleX(1f);
                        hideMusicLayout(0);
                        hideCloseImage();
                        // Stopping the player should lead to a state change with no playing audio,
                        // which the listener answers by hiding the bubble. The bubble is hidden
                        // just above anyway, so it vanishes at once.
                        NewMusicPlayerService.stopPlayer(getContext());
                        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null) {
                            v.vibrate(20);
                        }
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                snapMusicToEdge =true;
                                requestLayout();
                            }
                        }, 2000);
                    }else if (child==basketLayout){
                        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null) {
                            v.vibrate(20);
                        }
                        // The close target shows a loading view while the clear request runs;
                        // every callback below hides it again.
                        showCloseProgress();
                        // A zero duration makes the fade end on the next frame, after which the
                        // bubble is INVISIBLE.
                        hideBasketLayout(0,true);
                        MessangerApi.getInstance(UserConfig.selectedAccount).clearBasket(new MessangerApi.MessangerCallback() {
                            @Override
                            public void onSuccess(Call call, Object result) {
                                // The count is zeroed only after the server confirms, so the
                                // bubble stays hidden with an empty count.
                                basketCount=0;
                                hideCloseProgress();
                                hideCloseImage();
                            }

                            @Override
                            public void onApiError(MessangerOutput response) {
                                hideCloseProgress();
                                hideCloseImage();
                                // On an API error the old local count is shown again, and
                                // updateBasketCount fades the hidden bubble back in, so the basket
                                // reappears as it was.
                                updateBasketCount();
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                hideCloseProgress();
                                hideCloseImage();
                                updateBasketCount();
                                ToastHelper.showError();
                            }
                        });

                    } else {
                        hideCloseImage();
                    }
                } else {
                    // On any release that is not a drop on the target, the target fades away
                    // before the settle below starts.
                    hideCloseImage();
                    if (child == musicLayout || child == basketLayout) {
                        int screenHeight = ScreenUtils.getScreenHeight((Activity) getContext());
                        int screenWidth = ScreenUtils.getScreenWidth((Activity) getContext());

                        int y = (int) child.getY();
                        // Clamp to keep a 72 dp margin at the top and an 80 dp margin plus the
                        // bubble height at the bottom. For example, with a 2000 px screen at
                        // density 2 and a 128 px bubble, y ends up between 144 and 2000 - 160 -
                        // 128 = 1712.
                        if (y < AndroidUtilities.dp(72))
                            y = AndroidUtilities.dp(72);
                        if (y > screenHeight - AndroidUtilities.dp(72 + 8) - child.getHeight()) {
                            y = screenHeight - AndroidUtilities.dp(72 + 8) - child.getHeight();
                        }

                        // Keep the released view from overlapping the other floating view on the same side
                        if (child == basketLayout && musicLayout.getVisibility() == VISIBLE) {
                            // The two bubbles count as on the same side when they are less than
                            // half a screen apart horizontally. Only then can they stack and
                            // overlap.
                            if (Math.abs(child.getX() - musicLayout.getX()) < screenWidth / 2) {
                                // Case: the released bubble sits 0 to 72 dp below the other. It is
                                // pushed to exactly 72 dp below, unless the other is within two
                                // bubble heights (64 dp each) of the bottom margin. In that case
                                // it goes 72 dp above instead. For example, music at 300 dp and
                                // basket dropped at 340 dp gives basket at 372 dp.
                                if (y - musicLayout.getY() < AndroidUtilities.dp(72) && y - musicLayout.getY() >= 0) {
                                    if (musicLayout.getY() < (screenHeight - AndroidUtilities.dp(72 + 8) - (AndroidUtilities.dp(64) * 2))) {
                                        y = (int) (musicLayout.getY() + AndroidUtilities.dp(72));
                                    } else {
                                        y = (int) (musicLayout.getY() - AndroidUtilities.dp(72));
                                    }
                                } else if (musicLayout.getY() - y < AndroidUtilities.dp(72) && musicLayout.getY() - y > 0) {
                                    if (musicLayout.getY() > AndroidUtilities.dp(72 + 8) + (AndroidUtilities.dp(64))) {
                                        y = (int) (musicLayout.getY() - AndroidUtilities.dp(72));
                                    } else {
                                        y = (int) (musicLayout.getY() + AndroidUtilities.dp(72));
                                    }
                                }
                            }
                        } else if (child == musicLayout && basketLayout.getVisibility() == VISIBLE) {
                            // Same spacing rule as above, with the roles swapped: the music bubble
                            // keeps clear of a visible basket bubble.
                            if (Math.abs(child.getX() - basketLayout.getX()) < screenWidth / 2) {
                                if (y - basketLayout.getY() < AndroidUtilities.dp(72) && y - basketLayout.getY() >= 0) {
                                    if (basketLayout.getY() < (screenHeight - AndroidUtilities.dp(72 + 8) - (AndroidUtilities.dp(64) * 2))) {
                                        y = (int) (basketLayout.getY() + AndroidUtilities.dp(72));
                                    } else {
                                        y = (int) (basketLayout.getY() - AndroidUtilities.dp(72));
                                    }
                                } else if (basketLayout.getY() - y < AndroidUtilities.dp(72) && basketLayout.getY() - y > 0) {
                                    if (basketLayout.getY() > AndroidUtilities.dp(72 + 8) + (AndroidUtilities.dp(64))) {
                                        y = (int) (basketLayout.getY() - AndroidUtilities.dp(72));
                                    } else {
                                        y = (int) (basketLayout.getY() + AndroidUtilities.dp(72));
                                    }
                                }
                            }
                        }

                        // The horizontal side is picked from the bubble's left x against half the
                        // screen width, not from its center. The bubble is then settled 8 dp in
                        // from that edge, at the adjusted y.
                        if (child.getX() > screenWidth / 2) {
                            dragHelper.settleCapturedViewAt(screenWidth - child.getWidth() - AndroidUtilities.dp(8), y);
                        } else {
                            dragHelper.settleCapturedViewAt(AndroidUtilities.dp(8), y);
                        }

                        // Undoes the 1.1 scale and the raised elevation that tryCaptureView
                        // applied when the drag began.
                        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f, 1);
                        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1);

                        ObjectAnimator anim;
                        if (Build.VERSION.SDK_INT >= 21) {
                            PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Z, AndroidUtilities.dp(8), AndroidUtilities.dp(4));
                            anim = ObjectAnimator.ofPropertyValuesHolder(child, p1, p2, p3);
                        } else {
                            anim = ObjectAnimator.ofPropertyValuesHolder(child, p1, p2);
                        }
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(200);
                        set.setInterpolator(new AccelerateInterpolator());
                        set.play(anim);
                        set.start();

                        // This starts a draw pass, which calls computeScroll; that is what steps
                        // the settle started above.
                        invalidate();
                    }
                }
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Hidden or fully transparent children cannot be grabbed, so a faded-out bubble
                // that is still VISIBLE during its fade is also ignored. Any other visible child
                // can be captured, but only the two bubbles show the close target.
                if (child.getVisibility() == VISIBLE && child.getAlpha() != 0) {
                    PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.1f);
                    PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.1f);

                    ObjectAnimator anim;
                    if (Build.VERSION.SDK_INT >= 21) {
                        // On API 21 and above, the bubble is also lifted from 4 dp to 8 dp of
                        // translation Z while held. Older versions only scale it.
                        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Z, AndroidUtilities.dp(4), AndroidUtilities.dp(8));
                        anim = ObjectAnimator.ofPropertyValuesHolder(child, p1, p2, p3);
                    } else {
                        anim = ObjectAnimator.ofPropertyValuesHolder(child, p1, p2);
                    }
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(200);
                    set.setInterpolator(new AccelerateInterpolator());
                    set.play(anim);
                    set.start();
                    if (child == musicLayout || child == basketLayout) {
                        showCloseImage();
                    }
                    return true;
                } else
                    return false;
            }

            @Override
            public void onEdgeTouched(int edgeFlags, int pointerId) {

            }

        });
        // 2 is ViewDragHelper.EDGE_RIGHT. onEdgeTouched is empty, so edge touches have no effect
        // of their own.
        dragHelper.setEdgeTrackingEnabled(2);
    }

    @Override
    public void computeScroll() {
        // Moves the settling view one step per frame and asks for another frame until the helper
        // reports the settle is done.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public void hideCloseImage() {
        // If the target is already fully transparent, there is nothing to fade. It is simply made
        // GONE, which also covers a hide after a release while no fade-in ever ran.
        if (closeImageView.getAlpha() == 0) {
            closeImageView.clearAnimation();
            closeImageView.setVisibility(GONE);
            return;
        }

        // Scale restarts from 1 rather than from the current scale, while alpha fades from its
        // current value. Visibility turns GONE only when the 150 ms animation ends.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, .7f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, .7f);
        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat(View.ALPHA, closeImageView.getAlpha(), 0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(closeImageView, p1, p2, p3);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(150);
        set.setInterpolator(new AccelerateInterpolator());
        set.play(anim);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                closeImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    public void hideMusicLayoutDefault() {
        hideMusicLayout(150);
    }

    public void hideMusicLayout(int duration) {
        // Hides at once, with no animation. Alpha 0 makes tryCaptureView refuse the bubble, and
        // INVISIBLE stops onTouchEvent from consuming touches over it.
        musicLayout.setAlpha(0);
        musicLayout.setVisibility(View.INVISIBLE);
    }

    public void hideCloseProgress() {
        // Assumes the inflated layout holds a FrameLayout with this id. The loading view inside it
        // is kept, only hidden, so showCloseProgress can reuse it.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.closeProgressContainer);
        frameLayout.setVisibility(INVISIBLE);
    }

    public void hideBasketProgress() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.basketProgressContainer);
        frameLayout.setVisibility(INVISIBLE);
    }

    public void hideBasketLayout(int duration,boolean immediate) {
        // Shrinks to 0.7 and fades from the current alpha to 0 over the given duration. The bubble
        // stays VISIBLE until the animation ends, so it can still take touches during the fade.
        float a = basketLayout.getAlpha();
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, .7f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, .7f);
        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat(View.ALPHA, basketLayout.getAlpha(), 0f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(basketLayout, p1, p2, p3);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.setInterpolator(new AccelerateInterpolator());
        set.play(anim);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                basketLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Local copy of the basket's total item count that shopTextView shows. It is set from the
     * server's total_items, not from basket_count, and is also changed locally without a request.
     */
    int basketCount = 0;

    /**
     * Bumps the shown count without asking the server and fades the basket bubble in if it was
     * hidden.
     */
    public void incrementBasketCount() {
        basketCount++;
        updateBasketCount();
    }

    /**
     * The center uses integer division of the child's size. For example, x 100 and width 65 give
     * fx = 132. The comparisons are strict, so a center exactly on the target's border does not
     * count as inside.
     */
    boolean isCenterInside(View child, View targetView) {
        float fx = child.getX() + (child.getWidth()) / 2;
        float fy = child.getY() + child.getHeight() / 2;
        boolean b = (fx > targetView.getX() && fx < targetView.getX() + targetView.getWidth()
                && fy > targetView.getY() && fy < targetView.getY() + targetView.getHeight());
        return b;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All views looked up here must exist in the inflated children; later methods use them
        // without null checks.
        musicLayout = findViewById(R.id.musicLayout);

        musicLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayableAudioObject audioObject = MusicPlayer.getInstance().getPlayingAudio();
                if (audioObject == null || ApplicationLoader.mainActivity == null) {
                    return;
                }
                // Only audio of type aod opens the player screen, through an action link handled
                // by ActionHandler. For any other type, a tap does nothing.
                if (audioObject.type == PlayableAudioObject.Type.aod) {
                    Link link = new Link();
                    link.type = Link.LinkTypeEnum.action;
                    link.action = Link.EnumBannerAction.openPlayingMusic;
                    new ActionHandler().handleLink(ApplicationLoader.mainActivity, link);
                }

            }
        });
        musicImageView = (ImageView) findViewById(R.id.imageViewMusic);
        progressRing = (RingProgressBar) findViewById(R.id.circleProgress);
        closeImageView = (ImageView) findViewById(R.id.closeImageView);

        musicLayout.setBackgroundResource(R.drawable.circle_white);

        int screenHeight = ScreenUtils.getScreenHeight((Activity) getContext());
        int screenWidth = ScreenUtils.getScreenWidth((Activity) getContext());
        int w = AndroidUtilities.dp(64 + 24);
        // The listener is kept in playerListener so onDetachedFromWindow can remove the same
        // instance.
        MusicPlayer.getInstance().addListener(playerListener = new MusicPlayer.PlayerListener() {
            @Override
            public void onCommand(String command) {

            }

            @Override
            public void onProgressChanged() {
                // Progress is read for the audio that is playing right now on each callback.
                progressRing.setProgress(MusicPlayer.getInstance().getProgress(MusicPlayer.getInstance().getPlayingAudio()));
            }

            @Override
            public void onStateChanged() {
                // With audio present, the artwork and ring are refreshed on every state change,
                // and the bubble is shown if autoShowMusic allows. With no audio, the bubble is
                // hidden.
                if (MusicPlayer.getInstance().getPlayingAudio() != null) {
                    if (autoShowMusic)
                        showMusicLayout();
                    GlideImageHelper.loadImage(getContext(), musicImageView, MusicPlayer.getInstance().getPlayingAudio().getImageUrl());
                    try {
                        // The max is forced to at least 1, so a duration of 0 or less still gives
                        // the ring a positive max. Any exception while reading duration or
                        // progress is ignored, leaving the ring as it was.
                        progressRing.setMax(Math.max(1, MusicPlayer.getInstance().getDuration(MusicPlayer.getInstance().getPlayingAudio())));
                        progressRing.setProgress(MusicPlayer.getInstance().getProgress(MusicPlayer.getInstance().getPlayingAudio()));
                    } catch (Exception e) {
                    }
                } else {
                    hideMusicLayout(400);
                }
            }
        });

        basketLayout = findViewById(R.id.basketLayout);

        if (Build.VERSION.SDK_INT >= 21) {
            basketLayout.setElevation(AndroidUtilities.dp(4));
        }

        shopTextView = (TextView) findViewById(R.id.shopTextView);

        basketLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A visible progress container means a status request is already in flight, so
                    // repeated taps are ignored until it finishes.
                    if (findViewById(R.id.basketProgressContainer).getVisibility() == View.VISIBLE)
                        return;

                    showBasketProgress();

                    MessangerApi messangerApi = MessangerApi.getInstance(UserConfig.selectedAccount);
                    messangerApi.getBasketStatus(new MessangerApi.MessangerCallback() {
                        @Override
                        public void onSuccess(Call call, Object response) {
                            GetBasketStatusOutput result = (GetBasketStatusOutput) response;
                            if (result != null) {
                                // One basket opens a single basket screen, and more than one opens
                                // the list. Zero or fewer fades the bubble out. A null result only
                                // hides the progress.
                                if (result.basket_count == 1) {
                                    BasketFragment basketMessage = new BasketFragment("");
                                    ApplicationLoader.mainActivity.presentFragment(basketMessage);
                                } else if (result.basket_count > 1) {
                                    BasketListFragment basketList = new BasketListFragment();
                                    ApplicationLoader.mainActivity.presentFragment(basketList);
                                } else {
                                    hideBasketLayout(50,false);
                                }
                            }
                            hideBasketProgress();
                        }

                        @Override
                        public void onApiError(MessangerOutput response) {
                            hideBasketProgress();
                        }

                        @Override
                        public void onFailure(Call request, Throwable t) {
                            hideBasketProgress();
                            ToastHelper.showError();
                        }
                    });
                } catch (Exception e) {

                }
            }
        });

        // Loads the first basket state right after inflation, so the bubble is shown with its
        // count or hidden from the start.
        fetchBasketStatus();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether to take over a gesture from child views, which happens once a
        // drag on a capturable bubble passes the slop.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the helper first. The event is reported as consumed only when it
        // falls inside a visible bubble's bounds; elsewhere false lets touches pass to views
        // underneath.
        dragHelper.processTouchEvent(event);
        if (musicLayout.getVisibility() == VISIBLE && event.getX() > musicLayout.getX() && event.getX() < musicLayout.getX() + musicLayout.getWidth()) {
            if (event.getY() > musicLayout.getY() && event.getY() < musicLayout.getY() + musicLayout.getHeight())
                return true;
        }
        if (basketLayout.getVisibility() == VISIBLE && event.getX() > basketLayout.getX() && event.getX() < basketLayout.getX() + basketLayout.getWidth()) {
            if (event.getY() > basketLayout.getY() && event.getY() < basketLayout.getY() + basketLayout.getHeight())
                return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is shared by the whole app, so removing the listener stops callbacks into a
        // detached view.
        MusicPlayer.getInstance().removeListener(playerListener);
    }

    /**
     * Read by onLayout. Set false while a music bubble dropped on the close target is hidden, and
     * set true again by a delayed task.
     */
    boolean snapMusicToEdge =true;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are read before super.onLayout, because FrameLayout lays children out again
        // from their layout params and would undo the offsets ViewDragHelper applied while
        // dragging.
        float musicX = musicLayout.getX();
        // A music bubble resting more than 16 dp from the left edge and short of the right margin
        // is snapped to the right edge, 72 dp from it. For example, on a 1080 px screen at density
        // 3, any x from 49 to 839 becomes 864.
        if (musicX > AndroidUtilities.dp(16) && musicX < ScreenUtils.getScreenWidth((Activity) getContext()) - AndroidUtilities.dp(72 + 8) && snapMusicToEdge) {
            musicX = ScreenUtils.getScreenWidth((Activity) getContext()) - AndroidUtilities.dp(72);
        }
        float musicY = musicLayout.getY();
        // The bubble box is a fixed 64 dp square, whatever the child measured.
        float musicX2 = musicX + AndroidUtilities.dp(64);
        float musicY2 = musicY + AndroidUtilities.dp(64);

        float basketX = basketLayout.getX();
        // The same test for the basket bubble snaps it to the left edge, 8 dp in, instead.
        if (basketX > AndroidUtilities.dp(16) && basketX < ScreenUtils.getScreenWidth((Activity) getContext()) - AndroidUtilities.dp(72 + 8)) {
            basketX = AndroidUtilities.dp(8);
        }
        float basketY = basketLayout.getY();
        float basketX2 = basketX + AndroidUtilities.dp(64);
        float basketY2 = basketY + AndroidUtilities.dp(64);

        super.onLayout(changed, l, t, r, b);

        // An x of 0 or less, or a hidden music bubble, keeps the position FrameLayout just gave
        // it.
        if (musicX > 0 && musicLayout.getVisibility() == VISIBLE) {
            musicLayout.layout((int) musicX, (int) musicY, (int) musicX2, (int) musicY2);
        }
        if (basketX > 0) {
            basketLayout.layout((int) basketX, (int) basketY, (int) basketX2, (int) basketY2);
        }
    }

    public void fetchBasketStatus() {
        MessangerApi messangerApi = MessangerApi.getInstance(UserConfig.selectedAccount);
        messangerApi.getBasketStatus(new MessangerApi.MessangerCallback() {
            @Override
            public void onSuccess(Call call, Object response) {
                GetBasketStatusOutput result = (GetBasketStatusOutput) response;
                // The bubble shows total_items when at least one basket exists, and is faded out
                // over 200 ms with a zero count otherwise. No state changes on an API error or a
                // network failure.
                if (result.basket_count > 0) {
                    basketCount = (int) result.total_items;
                    updateBasketCount();
                } else {
                    basketCount = 0;
                    hideBasketLayout(200,false);
                }
            }

            @Override
            public void onApiError(MessangerOutput response) {

            }

            @Override
            public void onFailure(Call request, Throwable t) {

            }
        });
    }

    public void showCloseImage() {
        // Made visible before animating so the fade-in can be seen. The fade starts from the
        // current alpha, so a show during a running hide goes on from the partly faded value.
        closeImageView.setVisibility(VISIBLE);

        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, .7f, 1);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, .7f, 1);
        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat(View.ALPHA, closeImageView.getAlpha(), 1f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(closeImageView, p1, p2, p3);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(150);
        set.setInterpolator(new AccelerateInterpolator());
        set.play(anim);
        set.start();
    }


    public void showMusicLayout() {
        // Shows the bubble at once at full opacity, with no animation, which also makes it
        // capturable again.
        musicLayout.setAlpha(1);
        musicLayout.setVisibility(View.VISIBLE);
    }

    public void showCloseProgress() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.closeProgressContainer);
        // The loading view is added only the first time, when the container is empty. Later calls
        // only make the container visible.
        if (frameLayout.getChildCount() == 0)
            LoadingViews.addLoadingView((Activity) getContext(), frameLayout, 48);
        frameLayout.setVisibility(VISIBLE);
    }

    public void showBasketProgress() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.basketProgressContainer);
        // Uses a progress view rather than the loading view of the close target, added once in the
        // same way.
        if (frameLayout.getChildCount() == 0)
            LoadingViews.addProgressView((Activity) getContext(), frameLayout, 48);
        frameLayout.setVisibility(VISIBLE);
    }

    public void updateBasketCount() {
        // The count is formatted as a string by NumberFormatter before it is shown.
        shopTextView.setText(NumberFormatter.formatNumber(basketCount + ""));
        // A fully opaque bubble is already on screen. It only needs its text refreshed and a
        // layout pass, so onLayout keeps it at its edge position, with no pop-in animation.
        if (basketLayout.getAlpha() == 1) {
            basketLayout.clearAnimation();
            basketLayout.setVisibility(View.VISIBLE);
            requestLayout();
            invalidate();
            return;
        }

        basketLayout.setVisibility(VISIBLE);
        // A hidden or partly faded bubble pops in from 0.7 scale, and its alpha goes from its
        // current value up to 1 over 150 ms.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, .7f, 1);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, .7f, 1);
        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat(View.ALPHA, basketLayout.getAlpha(), 1f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(basketLayout, p1, p2, p3);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(150);
        set.setInterpolator(new AccelerateInterpolator());
        set.play(anim);
        set.start();
    }


    /**
     * Same request as fetchBasketStatus, but an empty result only zeroes the count. The bubble is
     * not hidden and its text is not updated.
     */
    public void syncBasketCount() {
        MessangerApi messangerApi = MessangerApi.getInstance(UserConfig.selectedAccount);
        messangerApi.getBasketStatus(new MessangerApi.MessangerCallback() {
            @Override
            public void onSuccess(Call call, Object response) {
                GetBasketStatusOutput result = (GetBasketStatusOutput) response;
                if (result.basket_count > 0) {
                    basketCount = (int) result.total_items;
                    updateBasketCount();
                } else {
                    FloatingViewsLayout.this.basketCount = 0;
                }
            }

            @Override
            public void onApiError(MessangerOutput response) {

            }

            @Override
            public void onFailure(Call request, Throwable t) {

            }
        });
    }
}
