/*
 * Builds a one-time list of the account's chats in createView. It copies the messenger manager's
 * chat map and sorts it by title. It drops entries without a chat and, when onlyWritable is set,
 * chats lacking send access, then adds a tappable cell per chat to a scroll view under the action
 * bar. A tap reports the chat's guid and type to the delegate and closes the screen if
 * closeOnSelect is set. The list is not rebuilt while the screen stays open.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import cells.UserCell;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.model.ChatObject;
import model.ChatListItem;

/**
 * Picks a chat to send something to (a shared contact, a forwarded item). It lists the
 * account's chats the user may write in; a tap hands the chat to the delegate and closes.
 */
public class ChatSelectActivity extends ActionBarHost {

    /** Receives the picked chat. message is the text typed with it (none here); notify: send with sound. */
    public interface ChatSelectDelegate {
        void didSelectChat(ChatSelectActivity fragment, String guid, ChatObject.ChatType type, CharSequence message, boolean notify);
    }

    private ChatSelectDelegate delegate;
    private final boolean onlyWritable;
    private final boolean closeOnSelect;

    /**
     * @param args         unused screen arguments (kept for the callers' shape)
     * @param onlyWritable list only chats the user may send messages in
     * @param closeOnSelect close this screen once a chat is picked
     */
    public ChatSelectActivity(Object args, boolean onlyWritable, boolean closeOnSelect) {
        this.onlyWritable = onlyWritable;
        this.closeOnSelect = closeOnSelect;
        fragmentName = "ChatSelectActivity";
    }

    public void setDelegate(ChatSelectDelegate value) {
        delegate = value;
    }

    @Override
    public View createView(Context context) {
        // The cast relies on the base class's view being a FrameLayout.
        FrameLayout frame = (FrameLayout) super.createView(context);
        actionBar.setTitle("انتخاب گفتگو");
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // -1 is MATCH_PARENT. The top margin keeps the list below the action bar, and index 0
        // makes it the first child, so it is drawn beneath later ones.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.topMargin = ActionBar.getCurrentActionBarHeight();
        frame.addView(scroll, 0, params);

        ArrayList<ChatListItem> chats = new ArrayList<>(getMessengerManager().chatsByGuid.values());
        // Titles compare in plain, case-sensitive String order; a missing title counts as empty
        // and sorts first.
        Collections.sort(chats, (a, b) -> title(a).compareTo(title(b)));
        for (final ChatListItem item : chats) {
            if (item.chat == null) {
                continue;
            }
            // A chat with no access list counts as not writable.
            if (onlyWritable && (item.chat.access == null || !item.chat.access.contains(ChatObject.ChatAccessEnum.SendMessages))) {
                continue;
            }
            UserCell cell = new UserCell(context, 0, 0, false, false);
            cell.setData(item.chat.abs_object, title(item), null, 0);
            cell.setOnClickListener(v -> select(item));
            list.addView(cell);
        }
        // When every chat was filtered out, a single text line takes the list's place.
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(context);
            empty.setPadding(40, 40, 40, 40);
            empty.setText("گفتگویی نیست");
            list.addView(empty);
        }
        return fragmentView;
    }

    private static String title(ChatListItem item) {
        String title = item.chat != null ? item.chat.getTitle() : null;
        // Never returns null, so the sort comparator cannot fail on a missing title.
        return title != null ? title : "";
    }

    private void select(ChatListItem item) {
        if (delegate != null) {
            // item.chat is non-null here because null chats were skipped when cells were made. No
            // message goes with the pick, and notify is always true.
            delegate.didSelectChat(this, item.chat.object_guid, item.chat.getType(), null, true);
        }
        if (closeOnSelect) {
            finishFragment();
        }
    }
}
