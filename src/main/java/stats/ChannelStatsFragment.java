/*
 * Shows a column of label-and-number rows below the action bar. createView builds the column,
 * fills a member row at once from the chat info already held, and starts load. When
 * getAllStatistics answers, the column is emptied and rebuilt with four rows from the reply. load
 * must run after createView, because addRow writes into the column that createView makes.
 */
package stats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GetAllStatisticsInput;
import ir.velsavan.iptv.model.messenger.TL_stats_broadcastStats;
import logging.ErrorLogger;

/**
 * A channel's statistics, opened from its profile menu by admins who may view them: members,
 * average views and shares of a post and members with notifications on, from getAllStatistics.
 */
public class ChannelStatsFragment extends ActionBarHost {

    private final MessengerManager2.ChatInfo chatInfo;
    private LinearLayout rows;

    public ChannelStatsFragment(MessengerManager2.ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        fragmentName = "ChannelStatsFragment";
    }

    @Override
    public View createView(Context context) {
        // The cast assumes the host's createView returns a FrameLayout.
        FrameLayout frame = (FrameLayout) super.createView(context);
        actionBar.setTitle("آمار کانال");
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(48, 24, 48, 24);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.topMargin = ActionBar.getCurrentActionBarHeight();
        // Index 0 puts the column under any views the host already added, and the top margin
        // starts it below the action bar.
        frame.addView(rows, 0, params);
        // Without channel info, the column stays empty until the reply arrives.
        if (chatInfo != null && chatInfo.channelInfo != null) {
            addRow("اعضا", chatInfo.channelInfo.count_members);
        }
        load();
        return fragmentView;
    }

    private void addRow(String title, long value) {
        TextView row = new TextView(getContext());
        row.setPadding(0, 16, 0, 16);
        row.setText(title + ": " + NumberFormatter.formatNumber(value));
        rows.addView(row);
    }

    private void load() {
        // Without chat info no request is made, so the screen stays blank.
        if (chatInfo == null) {
            return;
        }
        GetAllStatisticsInput input = new GetAllStatisticsInput();
        input.channel_guid = chatInfo.guid;
        // Results are observed on the main thread because onNext changes views; the subscription
        // is kept in compositeDisposable with the host's others.
        compositeDisposable.add(getApi().getAllStatistics(input)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<TL_stats_broadcastStats>>() {
                    @Override
                    public void onNext(MessangerOutput<TL_stats_broadcastStats> output) {
                        TL_stats_broadcastStats stats = output.data;
                        // A reply without data leaves the rows as they are.
                        if (stats == null) {
                            return;
                        }
                        // Cleared first, so the early member row is replaced rather than doubled.
                        rows.removeAllViews();
                        addRow("اعضا", stats.followers);
                        addRow("میانگین بازدید هر پست", stats.views_per_post);
                        addRow("میانگین اشتراک هر پست", stats.shares_per_post);
                        addRow("اعضای با اعلان روشن", stats.enabled_notifications);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only logged, and the early member row stays.
                        ErrorLogger.logError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
