package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import cells.UserCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.messenger.UserObject2;
import logging.ErrorLogger;

/**
 * Picks contacts to add to a group or channel, opened from its profile. Tapping a contact
 * toggles it; "done" hands the picked guids, comma-separated, to the listener and closes.
 */
public class InviteMembersFragment extends ActionBarHost {

    /** Receives the picked users' guids joined with commas. */
    public interface OnMembersSelectedListener {
        void onMembersSelected(String guids);
    }

    /** Whether the user may add members directly (else the list is only for inviting). */
    public boolean canAddMembers;
    public boolean isChannel;

    private final ChatObject chat;
    private final boolean inviteOnly;
    private final OnMembersSelectedListener listener;
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();
    private LinearLayout list;

    /**
     * @param inviteOnly true when the user may not add members directly
     * The four flags after the listener (show contacts, search, header, multi-chat) are the
     * options of the caller's list style; this screen always lists contacts with search-free rows.
     */
    public InviteMembersFragment(ChatObject chat, boolean inviteOnly, OnMembersSelectedListener listener,
            boolean showContacts, boolean allowSearch, boolean showHeader, boolean multiChat) {
        this.chat = chat;
        this.inviteOnly = inviteOnly;
        this.listener = listener;
        fragmentName = "InviteMembersFragment";
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = (FrameLayout) super.createView(context);
        actionBar.setTitle(isChannel ? "افزودن مشترک" : "افزودن عضو");
        actionBar.createMenu().addItem(1, app.melvavio.main.R.drawable.ic_check_grey);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    done();
                }
            }
        });
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.topMargin = ActionBar.getCurrentActionBarHeight();
        frame.addView(scroll, 0, params);
        loadContacts();
        return fragmentView;
    }

    private void loadContacts() {
        compositeDisposable.add(Observable.fromCallable(() -> {
                    ArrayList<UserObject2> contacts = DatabaseHelper.getInstance(currentAccount).getContacts();
                    return contacts != null ? contacts : new ArrayList<UserObject2>();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<UserObject2>>() {
                    @Override
                    public void onNext(ArrayList<UserObject2> contacts) {
                        for (final UserObject2 user : contacts) {
                            final UserCell cell = new UserCell(getContext(), 0, 1, false, false);
                            cell.setData(user, null, user.phone, 0);
                            cell.setOnClickListener(v -> {
                                boolean picked = !selected.remove(user.user_guid);
                                if (picked) {
                                    selected.add(user.user_guid);
                                }
                                cell.setChecked(picked, true);
                            });
                            list.addView(cell);
                        }
                        if (contacts.isEmpty()) {
                            TextView empty = new TextView(getContext());
                            empty.setPadding(40, 40, 40, 40);
                            empty.setText("مخاطبی نیست");
                            list.addView(empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.logError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void done() {
        if (!selected.isEmpty() && listener != null) {
            listener.onMembersSelected(TextUtils.join(",", selected));
        }
        finishFragment();
    }
}
