/*
 * Lists, in a plain scrolling LinearLayout, the groups shared with one user, fetched page by page.
 * loadPage sends getCommonGroups with the last next_start_id, guarded by loading and hasMore so
 * that only one request runs at a time and none runs after the last page. Each group row is
 * inserted above a footer TextView that always stays the last child; the footer serves both as
 * status text and as the tap target for the next page. Requests live in compositeDisposable, and
 * replies are handled on the main thread.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.messenger.GetCommonGroupsInput;
import ir.velsavan.iptv.model.messenger.GetCommonGroupsOutput;
import cells.UserCell;
import logging.ErrorLogger;

/**
 * The groups the signed-in user shares with another user, opened from that user's profile
 * ("groups in common"). Pages come from getCommonGroups until the server says there are no more;
 * a row opens that group's chat.
 */
public class CommonGroupsFragment extends ActionBarHost {

    /**
     * The other user's guid, sent with every page request.
     */
    private final String userGuid;
    private LinearLayout list;
    private TextView footer;
    /**
     * Null for the first request, so the server starts from the beginning; after that it is the
     * cursor from the last reply.
     */
    private String nextStartId;
    private boolean loading;
    /**
     * Starts true so that the first loadPage call goes out.
     */
    private boolean hasMore = true;

    public CommonGroupsFragment(String userGuid) {
        this.userGuid = userGuid;
        fragmentName = "CommonGroupsFragment";
    }

    @Override
    public View createView(Context context) {
        // super builds the frame and the action bar; the list is then placed below the bar.
        FrameLayout frame = (FrameLayout) super.createView(context);
        actionBar.setTitle("گروه‌های مشترک");
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        footer = new TextView(context);
        footer.setPadding(40, 30, 40, 30);
        // The footer can be tapped at any time; loadPage itself ignores taps while a page is
        // loading or after the last one.
        footer.setOnClickListener(v -> loadPage());
        list.addView(footer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.topMargin = ActionBar.getCurrentActionBarHeight();
        // Index 0 draws the scroll under the action bar, and the top margin keeps its content from
        // starting beneath it.
        frame.addView(scroll, 0, params);
        loadPage();
        return fragmentView;
    }

    /** Loads the next page; the footer shows the state and loads more when tapped. */
    private void loadPage() {
        // Keeps a second tap from sending an overlapping request for the same start id.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        footer.setText("در حال بارگذاری...");
        GetCommonGroupsInput input = new GetCommonGroupsInput();
        input.user_guid = userGuid;
        input.start_id = nextStartId;
        compositeDisposable.add(getApi().getCommonGroups(input)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<GetCommonGroupsOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<GetCommonGroupsOutput> output) {
                        // Cleared first, so a footer tap after this reply can fetch the next page.
                        loading = false;
                        GetCommonGroupsOutput data = output.data;
                        // A reply without data is treated as the end of the list.
                        if (data == null) {
                            hasMore = false;
                        } else {
                            for (ChatAbsObject group : data.abs_objects) {
                                addRow(group);
                            }
                            hasMore = data.has_continue;
                            // Stored only after the rows are added, so the next request continues
                            // after this page.
                            nextStartId = data.next_start_id;
                        }
                        showFooter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        ErrorLogger.logError(e);
                        // hasMore stays true and nextStartId unchanged, so tapping the footer
                        // retries the same page.
                        footer.setText("خطا در دریافت؛ برای تلاش دوباره بزنید");
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void addRow(ChatAbsObject group) {
        UserCell cell = new UserCell(getContext(), 0, 0, false, false);
        cell.setData(group, null, null, 0);
        // The row opens that group's chat through the messenger manager, using its guid and type.
        cell.setOnClickListener(v -> getMessengerManager().openChat(group.object_guid, group.type, null, null, null, null, null, null, false));
        // Inserts just before the footer: with only the footer present (count 1) the row goes to
        // index 0 and the footer moves to 1.
        list.addView(cell, list.getChildCount() - 1);
    }

    private void showFooter() {
        if (hasMore) {
            footer.setText("بیشتر");
        } else if (list.getChildCount() == 1) {
            footer.setText("گروه مشترکی نیست");
        } else {
            // After the last page with at least one row, the footer is left blank.
            footer.setText("");
        }
    }
}
