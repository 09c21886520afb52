/*
 * Registers for three notification events on creation and drops them on destroy, builds a
 * scrolling vertical list in createView and fills it once from two requests. Follow requests and
 * events are fetched one after the other and appended as rows. Each row is also kept in rows so
 * notifications can find it. A removal notification drops the matching rows by event id, and the
 * other two registered notifications make every bound row redraw its buttons. All subscriptions go
 * into compositeDisposable.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import app.melvavio.main.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.Melvavio;
import localization.StringResources;

/**
 * The acting page's notifications: the follow requests made to it, then its other events, one
 * NewEventView row each. A row's buttons accept or delete a request or follow back; rows redraw
 * their buttons when a request is answered or a follow changes. A long press on a row offers to
 * delete its event, and the row goes once the event is removed.
 */
public class MelvavioEventsFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {

    private LinearLayout list;
    /**
     * Mirrors the rows added to list, in the same order; notifications search this instead of the
     * view tree.
     */
    private final ArrayList<NewEventView> rows = new ArrayList<>();

    public MelvavioEventsFragment() {
        fragmentName = "MelvavioEventsFragment";
    }

    @Override
    public boolean onFragmentCreate() {
        // Each observer here is paired with a removal in onFragmentDestroy. A missing removal
        // would keep this fragment receiving notifications after it is destroyed.
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioRequestActionSent);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioFollowStatusChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.melvavioNotificationRemoved);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioRequestActionSent);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioFollowStatusChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.melvavioNotificationRemoved);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(StringResources.getString(R.string.melvavioEvents));
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, ir.jallavan.messenger.AndroidUtilities.dp(56), 0, 0);
        scrollView.addView(list);
        fragmentView = scrollView;
        // Loading starts only after the list exists, since onNext adds rows to it.
        loadEvents();
        return fragmentView;
    }

    /** Asks for the requests and the events and shows them in that order. */
    private void loadEvents() {
        MelvavioDataManager manager = getMelvavioDataManager();
        // concat subscribes to the events request only after the follow-requests request
        // completes, so requests are always listed first. Both are called with null and 50.
        compositeDisposable.add(Observable.concat(manager.getFollowRequests(null, 50), manager.getNewEvents(null, 50))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Melvavio.NewEventsListObject>() {
                    @Override
                    public void onNext(Melvavio.NewEventsListObject events) {
                        for (Melvavio.NewEventObject event : events.events) {
                            // A request also comes back among the events; it is shown once.
                            if (!event.isRequest && event.event.model == Melvavio.NotifEnum.Request) {
                                continue;
                            }
                            NewEventView row = new NewEventView(list.getContext());
                            // The row's position is its index in rows when it is added; skipped
                            // events do not count.
                            row.bindNewEvent(event, rows.size());
                            row.setLongClick(v -> {
                                // The alert gets the event id and the acting page's id. The row
                                // itself is removed only later, when the removal notification
                                // arrives.
                                MelvavioDataManager.showDeleteNewEventAlert(currentAccount, getParentActivity(), compositeDisposable, event.event.id,
                                        AppMelvavioPreferences.getInstance(currentAccount).getActiveProfile().id);
                                return true;
                            });
                            rows.add(row);
                            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in either request is logged and ends the stream; rows already
                        // added stay. Under concat, the events request is never made if the
                        // requests one fails.
                        logging.ErrorLogger.logError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.melvavioNotificationRemoved) {
            // Iterates over a copy so rows can be removed during the loop. Every row with the
            // matching id is removed, duplicates included.
            for (NewEventView row : new ArrayList<>(rows)) {
                // args[0] is compared with equals against the event id; rows without a bound event
                // are skipped.
                if (row.newEvent != null && row.newEvent.event.id.equals(args[0])) {
                    rows.remove(row);
                    list.removeView(row);
                }
            }
            return;
        }
        // Any other notification (a request answered or a follow change) redraws the buttons of
        // every bound row, without checking which page it concerns.
        for (NewEventView row : rows) {
            if (row.newEvent != null) {
                row.updateButtons();
            }
        }
    }
}
