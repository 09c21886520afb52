/*
 * Shows a horizontal strip of story profile cells and turns taps into screens: a live profile
 * opens a broadcast screen, a profile with stories opens the story viewer, and the own first cell
 * can open story creation or, on long press, the highlight sheet. The adapter reads the stories
 * list, which is filled through setStories. currentIndex counts entries that the own-story branch
 * skips when it builds the viewer's list. Stories not yet held by StoryController are loaded
 * first, and loadingProfileId blocks a second load of the same profile. Each load subscription
 * goes into the container passed to the constructor, so its owner can dispose of them.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.components.TagPoint;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.fragment.LiveStreamFragment;
import ir.velsavan.iptv.fragment.StoryCreateFragment;
import ir.velsavan.iptv.fragment.StoryViewerFragment;
import ir.velsavan.iptv.fragment.messanger.LiveBroadCastActivity;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.helper.StoryController;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.StoryListOfAProfileObject;
import ir.velsavan.iptv.presenters.StoryPresenter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jallavan.messenger.voip.ui.UserConfig;

public class StoryListView extends RecyclerView2 {
    Context context;
    /**
     * The adapter reads this list directly by index, so changes should go through setStories,
     * which notifies the adapter. Position 0 is treated as the own entry whenever its isMyStory is
     * true.
     */
    ArrayList<StoryListOfAProfileObject> stories;
    /**
     * Supplied by the owner; each load subscription made here is added to it, so disposing it
     * cancels pending loads and their callbacks.
     */
    disposable.DisposableContainer compositeDisposable ;

    /**
     * Read once at construction, so the view keeps using the account that was selected when it was
     * created.
     */
    private final int currentAccount= UserConfig.selectedAccount;


    public StoryListView(Context context, disposable.DisposableContainer compositeDisposable) {
        super(context);
        // ViewGroups skip onDraw by default; without this the bottom divider line would not be
        // drawn.
        setWillNotDraw(false);
        this.compositeDisposable=compositeDisposable;
        this.context = context;
        stories = new ArrayList<>();
        setPadding(AndroidUtilities.dp(2),0,AndroidUtilities.dp(2),0);
        // With no item animator and predictive animations turned off, notifyDataSetChanged simply
        // rebinds cells without animating them.
        setItemAnimator(null);
        setLayoutAnimation(null);
        HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        if (Build.VERSION.SDK_INT >= 17) {
            // Zero is the left-to-right layout direction, which keeps the first entry at the left
            // edge under right-to-left locales; the call exists only from API level 17.
            setLayoutDirection(0);
        }
        layoutManager.setOrientation(0);
        setLayoutManager(layoutManager);

        setAdapter(new StoryAdapter());
        setOnItemClickListener(itemClickListener);
        setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * A long press on the own story cell opens the sheet that adds the own current story to a
     * highlight; the stories are loaded first when they are not yet.
     */
    RecyclerView2.OnItemLongClickListener itemLongClickListener = new RecyclerView2.OnItemLongClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            // Returning false leaves the press unconsumed for anything but the own entry at
            // position 0.
            if (!(view instanceof StoryProfileCell) || position != 0 || stories.isEmpty() || !stories.get(0).isMyStory()) {
                return false;
            }
            final StoryListOfAProfileObject myStories = stories.get(0);
            StoryController.StoryInfo info = StoryController.getInstance(currentAccount).getLoadedStories(myStories.profileObject, false);
            if (info != null) {
                openHighlightSheet(myStories, info);
            } else {
                // On success the stories are read back from the controller; if they are still
                // absent, openHighlightSheet ignores the null. Errors are only logged.
                compositeDisposable.add(StoryController.getInstance(currentAccount).loadProfileStories(myStories.profileObject, myStories.current, 10, false)
                        .subscribe(count -> openHighlightSheet(myStories, StoryController.getInstance(currentAccount).getLoadedStories(myStories.profileObject, false)),
                                logging.ErrorLogger::log));
            }
            return true;
        }
    };

    private void openHighlightSheet(StoryListOfAProfileObject myStories, StoryController.StoryInfo info) {
        // Nothing is shown for a missing or empty story list.
        if (info == null || info.stories.isEmpty()) {
            return;
        }
        // Gives the sheet a story to work with, picking the first loaded one when none is current.
        if (myStories.currentStoryObject == null) {
            myStories.currentStoryObject = info.stories.get(0);
        }
        new ir.jallavan.ui.ActionBar.StoryHighlightSheet(context, myStories).show();
    }

    RecyclerView2.OnItemClickListener itemClickListener = new RecyclerView2.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Centre of the tapped cell in this list's coordinates, used as the horizontal origin
            // of the open animation.
            final  float px=view.getX()+view.getMeasuredWidth()/2.0F;
            final  float py=view.getY()+view.getMeasuredHeight()/2.0F;

            // The vertical origin averages the cell's top and its centre, then shifts down by the
            // action bar height; for a cell at y 10 with height 80, py is 50 and x2 is 30 plus the
            // bar height.
            final float x2=(view.getY()+py)/2.0F+ActionBar.getCurrentActionBarHeight();

            StoryProfileCell profileCell = (StoryProfileCell) view;
            if (ApplicationLoader.mainActivity == null) {
                return;
            }
            // Live profiles skip story loading and open the broadcast screen directly.
            if (profileCell.profile.isLive) {

                LiveBroadCastActivity liveStreamFragment = new LiveBroadCastActivity(profileCell.profile.profileObject){
                    @Override
                    public TagPoint getAnimationStartPoint() {
                        try {
                            // Animates back to the tapped point only while a visible cell for the
                            // same profile is still live; otherwise it uses the screen centre, and
                            // any exception falls back to the default point.
                            for (int i = 0; i < StoryListView.this.getChildCount(); i++) {
                                View child = StoryListView.this.getChildAt(i);
                                if (child instanceof StoryProfileCell) {
                                    StoryProfileCell profileCell2=(StoryProfileCell) child;
                                    if (profileCell.profile.profileObject.id.equals(profileCell2.profile.profileObject.id)){
                                        if (profileCell2.profile.isLive){
                                            return new TagPoint(px, x2);
                                        }
                                    }
                                }
                            }

                            return new TagPoint( ScreenUtils.getScreenWidth(ApplicationLoader.mainActivity) /2,  ScreenUtils.getScreenHeight(ApplicationLoader.mainActivity) /2);
                        } catch (Exception e) {
                            return super.getAnimationStartPoint();
                        }
                    }
                };
                liveStreamFragment.openFromX=px;
                liveStreamFragment.openFromY=x2;
                liveStreamFragment.setOpenAnimated(true);
                ApplicationLoader.mainActivity.presentFragment(liveStreamFragment);

            } else {
                if (stories != null && stories.size() > 0) {
                    for (StoryListOfAProfileObject storyListOfAProfileObject : stories) {
                        // Every entry is flagged so the viewer picks each profile's starting story
                        // from what has been seen.
                        storyListOfAProfileObject.isNeedToSetCurrentBasedOnSeen = true;
                    }
                    if (stories.get(0).isMyStory()) {
                        if (position == 0) {
                            StoryController.ProfileStoryStatusEnum status = StoryController.getInstance(currentAccount).getProfileStoryStatus(AppMelvavioPreferences.getInstance(currentAccount).getMyProfile().id);
                            // These two states mean the own profile has stories to show; any other
                            // status opens story creation instead. The single-entry list is passed
                            // with isLive true, so showStoryViewer opens a LiveStreamFragment for
                            // it.
                            if (status == StoryController.ProfileStoryStatusEnum.SeenStory || status == StoryController.ProfileStoryStatusEnum.NotSeenStory) {
                                ArrayList<StoryListOfAProfileObject> storyListOfAProfileObjectArrayList=new  ArrayList();
                                storyListOfAProfileObjectArrayList.add(stories.get(0));
                                openStory(true,profileCell,storyListOfAProfileObjectArrayList,0,px,x2);

                            } else {
                                ApplicationLoader.mainActivity.presentFragment(new StoryCreateFragment());
                            }
                        } else {
                            // The own story is listed first; other profiles start after currentIndex
                            ArrayList<StoryListOfAProfileObject> storyListOfAProfileObjectArrayList=new  ArrayList();
                            for (int i =currentIndex+1 ; i < stories.size(); i++) {
                                storyListOfAProfileObjectArrayList.add(stories.get(i));
                            }
                            // Example: with currentIndex 2 and six entries, a tap at position 4
                            // builds a list of entries 3, 4 and 5 and opens page 1, which is entry
                            // 4. Positions 1 to currentIndex give a negative page, and openStory
                            // returns without opening anything.
                            openStory(false,profileCell,storyListOfAProfileObjectArrayList,position-1-currentIndex,px,x2);

                        }
                    } else {
                        // Without an own entry first, adapter positions and viewer pages are the
                        // same.
                        openStory(false,profileCell,stories,position,px,x2);
                    }
                }
            }


        }
    };
    /**
     * Running total of the count2 values passed to setStories since the last clear.
     */
    public int currentIndex;
    /**
     * Holds the latest load subscription, which is also added to compositeDisposable.
     */
    private DisposableObserver disposable;

    private void openStory(boolean isLive, StoryProfileCell profileCell, ArrayList<StoryListOfAProfileObject> stories, int position,float px,float py) {
        if (stories == null) {

            return;
        }

        // Out-of-range positions, including the negative ones from the own-story branch, are
        // ignored.
        if (position < 0 || position >= stories.size()) {
            return;
        }
        MelvavioProfileObject profileObject = stories.get(position).profileObject;
        if (profileObject == null) {
            return;
        }

        // Stories that are already loaded open at once, and any pending load marker is cleared so
        // another profile can be loaded later.
        if (StoryController.getInstance(currentAccount).getLoadedStories(profileObject, false) != null) {
            StoryController.getInstance(currentAccount).clearLoadingProfileId();
            showStoryViewer(isLive, stories, position,px,py);
        } else {
            // Stories of this profile are already being loaded
            if (profileObject.id.equals(StoryController.getInstance(currentAccount).loadingProfileId)) {
                return;
            }

            // Marks this profile as loading before subscribing, so repeated taps hit the check
            // above and return.
            StoryController.getInstance(currentAccount).setLoadingProfileId(profileObject.id);
            // A one-element array lets the callbacks below set a flag from inside anonymous
            // classes.
            final boolean[] responseResult = {false};

            // Loads starting at the tapped cell's current story, settles the marker on the IO
            // scheduler, waits 10 milliseconds, then shows the viewer on the main thread.
            disposable = StoryController.getInstance(currentAccount).loadProfileStories(profileObject, profileCell.profile.current, 10, false)
                    .observeOn(app.rx.IoScheduler.ioScheduler())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer result) throws Exception {
                            // Only the load that still owns the marker sets the flag; if another
                            // profile was tapped in the meantime, this result shows nothing.
                            if (profileObject.id.equals(StoryController.getInstance(currentAccount).loadingProfileId)) {
                                StoryController.getInstance(currentAccount).clearLoadingProfileId();
                                responseResult[0] = true;
                            }
                        }
                    }).delay((long) 10, TimeUnit.MILLISECONDS)
                    .observeOn(mainthread.MainScheduler.get())
                    .subscribeWith(new DisposableObserver<Integer>() {

                        @Override
                        public void onNext(Integer value) {
                            if (responseResult[0]) {
                                showStoryViewer(isLive, stories, position,px,py);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clears the marker on failure so the same profile can be tapped
                            // again.
                            if (profileObject.id.equals(StoryController.getInstance(currentAccount).loadingProfileId)) {
                                StoryController.getInstance(currentAccount).clearLoadingProfileId();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            compositeDisposable.add(disposable);
        }
    }

    private void showStoryViewer(boolean isLive, ArrayList<StoryListOfAProfileObject> stories, int position,float px,float py) {
        if (isLive) {
            LiveStreamFragment liveStreamFragment = new LiveStreamFragment(true);
            liveStreamFragment.openFromX=px;
            liveStreamFragment.openFromY=py;
            ApplicationLoader.mainActivity.presentFragment(liveStreamFragment);
        } else {
            StoryViewerFragment storyViewerFragment = new StoryViewerFragment(stories, position){
                @Override
                public TagPoint getAnimationStartPoint() {
                    try {
                        // Starts from the tap's x, so the point stays valid when no visible cell
                        // matches the viewer's current profile.
                        float x=px;
                        for (int i = 0; i < StoryListView.this.getChildCount(); i++) {
                            View child =StoryListView.this.getChildAt(i);
                            if (child instanceof StoryProfileCell) {

                                // Follows the profile at the viewer's currentPosition in the list
                                // it was given, so closing after paging animates towards that
                                // profile's cell if it is on screen.
                                if (stories.get(currentPosition).profileObject.id.equals(((StoryProfileCell)child).profile.profileObject.id)){
                                    x= child.getX()+child.getMeasuredWidth()/2.0F;
                                    break;
                                }
                            }
                        }

                        return new TagPoint(x, py);
                    } catch (Exception e) {
                        return super.getAnimationStartPoint();
                    }
                }
            };
            storyViewerFragment.setListener(new StoryPresenter.StoryViewerListener() {
                @Override
                public void onPageSelected(int u) {
                    // This is the inverse of the mapping used when opening, from viewer page back
                    // to adapter position. Page u scrolls to adapter position u+1+currentIndex, so
                    // both must change together.
                    // When the viewer got the whole list, page u is adapter position u.
                    smoothScrollToPosition(stories == StoryListView.this.stories ? u : u + 1 + currentIndex);
                }

                @Override
                public void onScroll(float dy) {

                }

                @Override
                public void onScrollEnd(float dy) {

                }
            });
            storyViewerFragment.openFromX=px;
            storyViewerFragment.openFromY=py;
            ApplicationLoader.mainActivity.presentFragment(storyViewerFragment);
        }
    }


    /**
     * Appends to the list; when clear is set, it empties the list first and resets currentIndex.
     * Example: setStories(a, true, 2) then setStories(b, false, 1) leaves a followed by b, with
     * currentIndex 3.
     */
    public void setStories(ArrayList<StoryListOfAProfileObject> stories, boolean clear, int count2) {

        if (clear) {
            this.stories.clear();
            currentIndex = 0;
        }
        currentIndex += count2;
        this.stories.addAll(stories);
        // Whole-list refresh, which fits the disabled item animations.
        getAdapter().notifyDataSetChanged();

    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the divider across the bottom pixel row, after the children.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, ThemeUtils.getDividerPaint());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (getParent() != null && getParent().getParent() != null) {
            // Runs on each intercept call and asks the grandparent, and through it the ancestors
            // above, not to intercept, so touch gestures stay with this list.
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onInterceptTouchEvent(e);
    }

    class StoryAdapter extends RecyclerView2.SelectionAdapter {

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            StoryProfileCell cell = new StoryProfileCell(context);
            return new RecyclerView2.Holder(cell);

        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {

            // Skips binding for a position beyond the current list.
            if (position < stories.size()) {
                StoryProfileCell cell = (StoryProfileCell) holder.itemView;
                cell.setProfile(stories.get(position));
            }

        }

        @Override
        public int getItemCount() {
            return stories.size();
        }

        @Override
        public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
            // Every cell is enabled, so both listeners receive all positions.
            return true;
        }
    }
}
