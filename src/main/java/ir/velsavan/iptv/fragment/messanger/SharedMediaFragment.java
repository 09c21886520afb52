/*
 * Builds a tab row above a scrolling vertical list under the action bar, with one tab per enabled
 * kind, and loads the first enabled kind at once. Each load clears the list, disposes the previous
 * request and asks the messenger manager for filtered messages starting at the chat's last message
 * id. Each message in the result becomes one text row showing its file name, or else its text.
 * Tabs keep no selected state, so any tap reloads its kind.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.GetMessagesInput;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import logging.ErrorLogger;

/**
 * The files shared in one chat, opened from its profile. filter[i] == 1 turns on the i-th kind
 * of GetMessagesInput.FilterTypeEnum (media, files, voice, music, links); the kinds that are on
 * get a tab each, and each tab lists that kind as FilteredLoader gives it (the stored messages,
 * else the server's).
 */
public class SharedMediaFragment extends ActionBarHost {

    /**
     * Titles follow the same order as the FilterTypeEnum values and are matched to filter by
     * position.
     */
    private static final String[] TITLES = {"رسانه", "فایل", "صدا", "موسیقی", "پیوند"};

    private final int[] filter;
    private final MessengerManager2.ChatInfo chatInfo;
    /**
     * Holds the rows for the current kind; it is cleared on every load.
     */
    private LinearLayout list;
    private LinearLayout tabs;
    /**
     * The pending load. It is disposed when another tab is tapped, so an earlier result cannot
     * fill the list after a later request.
     */
    private Disposable loading;

    public SharedMediaFragment(int[] filter, MessengerManager2.ChatInfo chatInfo) {
        this.filter = filter;
        this.chatInfo = chatInfo;
        fragmentName = "SharedMediaFragment";
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = (FrameLayout) super.createView(context);
        actionBar.setTitle("فایل‌های اشتراکی");
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(tabs);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        content.addView(scroll, new LinearLayout.LayoutParams(-1, -1));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.topMargin = ActionBar.getCurrentActionBarHeight();
        // Added at index 0 so it draws beneath the frame's existing children, with a top margin
        // equal to the action bar's height.
        frame.addView(content, 0, params);

        GetMessagesInput.FilterTypeEnum first = null;
        GetMessagesInput.FilterTypeEnum[] kinds = GetMessagesInput.FilterTypeEnum.values();
        // The loop stops at the shorter of filter and the enum; a null filter gives no tabs and no
        // load.
        for (int i = 0; filter != null && i < filter.length && i < kinds.length; i++) {
            if (filter[i] != 1) {
                continue;
            }
            final GetMessagesInput.FilterTypeEnum kind = kinds[i];
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            tab.setPadding(30, 24, 30, 24);
            // Each listener captures its own kind, so tapping a tab always loads that kind.
            tab.setOnClickListener(v -> load(kind));
            tabs.addView(tab);
            if (first == null) {
                first = kind;
            }
        }
        if (first != null) {
            load(first);
        }
        return fragmentView;
    }

    /**
     * Lists the newest page of the chat's messages that carry this kind of content, newest first,
     * from up to the chat's last message as ChatFragment's first page.
     */
    private void load(final GetMessagesInput.FilterTypeEnum kind) {
        list.removeAllViews();
        if (loading != null) {
            loading.dispose();
        }
        // Without a chat guid or a cached chat, the list stays cleared and nothing is requested.
        if (chatInfo == null || chatInfo.guid == null || chatInfo.cachedChat == null) {
            return;
        }
        compositeDisposable.add(loading = getMessengerManager().loadFilteredMessages(chatInfo, chatInfo.cachedChat.chat.last_message_id, kind)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LoadMessagesResult>() {
                    @Override
                    public void onNext(LoadMessagesResult result) {
                        // Rows are added in the order the result lists them; when there are no
                        // messages, a single placeholder row is shown instead.
                        ArrayList<RGHMessage> messages = result.messages;
                        for (RGHMessage message : messages) {
                            TextView row = new TextView(getContext());
                            row.setPadding(40, 24, 40, 24);
                            row.setText(describe(message));
                            list.addView(row);
                        }
                        if (messages.isEmpty()) {
                            TextView empty = new TextView(getContext());
                            empty.setPadding(40, 40, 40, 40);
                            empty.setText("چیزی به اشتراک گذاشته نشده");
                            list.addView(empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list stays cleared, and only the error is logged.
                        ErrorLogger.logError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private static String describe(RGHMessage message) {
        FileInlineObject file = message.file_inline;
        // A row prefers the attached file's name, then the message text, and falls back to an
        // empty line.
        if (file != null && file.file_name != null) {
            return file.file_name;
        }
        return message.text != null ? message.text : "";
    }
}
