/*
 * Builds the photo network's home screen inside a presenter fragment: initViews fits the badge
 * into the toolbar and adds the story strip, and onShow reloads the strip each time the screen is
 * shown. The badge always reads the own page from the preferences, and every notice the fragment
 * observes redraws it. Story requests go into the fragment's own disposable container, not the
 * base class's compositeDisposable. onFragmentDestroy removes the observers and disposes that
 * container.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import app.melvavio.main.R;
import disposable.DisposableContainer;
import io.reactivex.disposables.Disposable;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.helper.StoryController;
import ir.velsavan.iptv.model.GetProfilesStoriesInput;
import ir.velsavan.iptv.model.GetProfilesStoriesOutput;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.StoryListOfAProfileObject;
import logging.ErrorLogger;

/**
 * The photo network's home: its layout has the app's toolbar, which shows the home bar (logo and
 * the search button that opens the search tabs, and the badge of the own page's new likes and new
 * followers while it has any), and under it the story strip. The strip lists the
 * acting page first (its own story, or making one) and then the pages with stories, as the server
 * answers getProfilesStories; each ring shows whether all of a page's stories were seen.
 */
public class MelvavioHomeFragment extends PresenterFragment implements NotificationCenter.NotificationCenterDelegate {

    /** How many pages the strip asks for. */
    private static final int STORY_PAGES = 30;

    /**
     * Created in initViews; loadStories writes into it from its subscriber, so it relies on
     * initViews having run first.
     */
    public StoryListView storyListView;
    /**
     * Exists only when the layout supplies a toolbar; only then are the notices that call
     * updateBadge registered.
     */
    private NotificationBadgeView badgeView;
    /**
     * Holds the story requests apart from the base class's compositeDisposable; onFragmentDestroy
     * disposes it.
     */
    private final DisposableContainer disposables = new DisposableContainer();

    @Override
    public int getLayoutId() {
        return R.layout.melvavio_home_fragment;
    }

    public MelvavioHomeFragment() {
        hideActionBar = true;
    }

    @Override
    protected void initViews() {
        // Without a toolbar there is no badge, so the observers are never added and
        // didReceivedNotification never reaches updateBadge with a null badgeView.
        if (toolbar != null) {
            toolbar.showHome(false);
            badgeView = new NotificationBadgeView(context);
            toolbar.addLeftView(badgeView);
            // Drawn once at once from the cached own page, before any fresh answer arrives.
            updateBadge();
            getNotificationCenter().addObserver(this, NotificationCenter.melvavioProfileLoaded);
            getNotificationCenter().addObserver(this, NotificationCenter.melvavioNotificationCountsCleared);
            // As the own page screen does, the own page is asked afresh; its answer updates the badge.
            getMelvavioDataManager().fetchProfile(compositeDisposable, true, AppMelvavioPreferences.getInstance(currentAccount).getMyProfile().id, true);
        }
        // The strip is 104dp tall and fills the width; it is added to the layout's linearLayout
        // whether or not a toolbar exists.
        storyListView = new StoryListView(context, disposables);
        linearLayout.addView(storyListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(104)));
    }

    @Override
    protected void onShow() {
        // Runs on every show, so returning to the screen refreshes the rings; each call adds
        // another subscription to disposables.
        loadStories();
    }

    /** Asks the server for the pages with stories and fills the strip, the acting page first. */
    public void loadStories() {
        // The acting page (getCurrentProfile) can differ from the own page the badge uses
        // (getMyProfile). When it is null the request goes without profile_id and no page is
        // pinned first.
        final MelvavioProfileObject me = AppMelvavioPreferences.getInstance(currentAccount).getCurrentProfile();
        GetProfilesStoriesInput input = new GetProfilesStoriesInput();
        input.profile_id = me != null ? me.id : null;
        input.limit = STORY_PAGES;
        // Each answer builds a fresh list that replaces the strip's contents; an error only goes
        // to ErrorLogger, so the strip keeps what it showed.
        Disposable load = getApi().getProfilesStories(input).subscribe(output -> {
            ArrayList<StoryListOfAProfileObject> list = new ArrayList<>();
            HashMap<String, Melvavio.StoryStatusEnum> statuses = new HashMap<>();
            boolean mineListed = false;
            if (output.data != null && output.data.profiles != null) {
                for (GetProfilesStoriesOutput.ProfileStoriesItem item : output.data.profiles) {
                    // Entries without a page id are dropped, because both the statuses map and the
                    // first-place test key on that id.
                    if (item.profile == null || item.profile.id == null) {
                        continue;
                    }
                    StoryListOfAProfileObject entry = new StoryListOfAProfileObject(currentAccount);
                    entry.profileObject = item.profile;
                    // current holds the first story id, or null when the page's id list is empty.
                    entry.current = item.story_ids.isEmpty() ? null : item.story_ids.get(0);
                    statuses.put(item.profile.id, item.story_ids.isEmpty() ? Melvavio.StoryStatusEnum.NoStory
                            : item.is_all_seen ? Melvavio.StoryStatusEnum.AllStoriesViewed : Melvavio.StoryStatusEnum.HasNewStory);
                    // The acting page is moved to index 0 wherever the server lists it; e.g.
                    // server order A, me, B becomes me, A, B.
                    if (me != null && item.profile.id.equals(me.id)) {
                        list.add(0, entry);
                        mineListed = true;
                    } else {
                        list.add(entry);
                    }
                }
            }
            // The acting page always comes first, so a page without stories can make one.
            if (!mineListed && me != null && me.id != null) {
                // This added entry has no current story and no key in statuses.
                StoryListOfAProfileObject mine = new StoryListOfAProfileObject(currentAccount);
                mine.profileObject = me;
                list.add(0, mine);
            }
            // Every listed page, the added acting page included, is handed to StoryController
            // together with the whole status map.
            for (StoryListOfAProfileObject entry : list) {
                StoryController.getInstance(currentAccount).setProfileStoryStatus(statuses, entry.profileObject.id);
            }
            storyListView.setStories(list, true, 0);
        }, ErrorLogger::log);
        disposables.add(load);
    }

    /** Shows the badge with the own page's new likes and new followers while either is above zero. */
    private void updateBadge() {
        // Read afresh on each call, so the badge shows whatever own page the preferences hold at
        // that moment.
        MelvavioProfileObject me = AppMelvavioPreferences.getInstance(currentAccount).getMyProfile();
        // e.g. 3 new likes and 0 follow requests shows the badge with only the first text; both at
        // zero hides it.
        badgeView.setVisibility(me.new_general_count > 0 || me.new_follow_request_count > 0 ? View.VISIBLE : View.GONE);
        badgeView.setTexts(me.new_general_count > 0 ? NumberFormatter.format(me.new_general_count) : null,
                me.new_follow_request_count > 0 ? NumberFormatter.format(me.new_follow_request_count) : null, AndroidUtilities.dp(20));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Both observed notices just redraw the badge; id and args are not looked at.
        updateBadge();
    }

    @Override
    public void onFragmentDestroy() {
        // The observers are removed before the story requests are disposed and the base class
        // cleans up.
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioProfileLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioNotificationCountsCleared);
        disposables.dispose();
        super.onFragmentDestroy();
    }
}
