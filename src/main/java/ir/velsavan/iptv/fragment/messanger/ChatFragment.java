/*
 * Shows one chat's messages as drawn bubbles in a bottom-anchored list and pages older messages in
 * from the top. createView first resolves the chat's info (user info for users and bots,
 * resolveChat otherwise). Once that arrives it sets the title and calls loadOlder. loadOlder, the
 * scroll listener and onPageLoaded share the loading and hasOlder flags so that only one page
 * request runs at a time. messages stays oldest-first, which matches adapter positions.
 * MessageCell measures and draws each bubble itself from the message text, a contact card or a
 * reply quote.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.melvavio.main.R;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.messenger.objects.MessageItem;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.ContactMessageObject;
import ir.velsavan.iptv.model.LoadMessagesResult;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import logging.ErrorLogger;

/**
 * The chat screen in its plainest form: the chat's title (a tap opens the chat's profile), back,
 * and the messages as bubbles, newest at the bottom. The first page loads when the screen opens
 * and an older one each time the list reaches its top, both through MessengerManager2.
 */
public class ChatFragment extends ActionBarHost {

    private final String guid;
    private final ChatObject.ChatType type;
    /** The shown messages, oldest first. */
    private final ArrayList<MessageItem> messages = new ArrayList<>();
    /**
     * Null until the info request returns; loadOlder reads it, so paging must not start before
     * then.
     */
    private MessengerManager2.ChatInfo chatInfo;
    private RecyclerView2 listView;
    private LinearLayoutManager layoutManager;
    /**
     * True while a page request is pending; it stops the scroll listener from sending overlapping
     * requests.
     */
    private boolean loading;
    /**
     * Starts false, so scrolling cannot call loadOlder before chatInfo exists; after that each
     * page's has_continue_older sets it.
     */
    private boolean hasOlder;

    public ChatFragment(String guid, ChatObject.ChatType type) {
        this.guid = guid;
        this.type = type;
        fragmentName = "ChatFragment";
    }

    @Override
    public View createView(Context context) {
        FrameLayout frame = (FrameLayout) super.createView(context);
        // As the other screens: the bar in their bar colour, left to the host, which puts the list below it.
        applyActionBarTheme(actionBar);
        actionBar.setAddToContainer(true);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back_white);
        // Tapping the title opens the chat's profile for this guid and type.
        actionBar.getTitleTextView().setOnClickListener(v -> getMessengerManager().openUserProfile(guid, type, null, null, null, null, null, null, false));
        frame.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));
        listView = new RecyclerView2(context);
        layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps the rows anchored to the bottom, so the newest message sits
        // at the bottom even when the page is short.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(new MessagesAdapter());
        // Also called after a layout that changes the visible rows, so a short first page that
        // leaves the top in view asks for the next one too.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only when the first row is visible, more pages exist and no request is pending.
                if (hasOlder && !loading && layoutManager.findFirstVisibleItemPosition() == 0) {
                    loadOlder();
                }
            }
        });
        // Index 0 puts the list under every other child of the frame, so it does not cover the
        // bar.
        frame.addView(listView, 0, new FrameLayout.LayoutParams(-1, -1));
        // A user's or bot's chat (with the rights on it, a bot's with its status) comes with the user's info; other chats' with theirs.
        Observable<MessengerManager2.ChatInfo> info = type == ChatObject.ChatType.User || type == ChatObject.ChatType.Bot ? getContactsManager().getUserInfo(guid)
                : getMessengerManager().resolveChat(guid, type, null, null, null, null, null, null);
        compositeDisposable.add(info.observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            chatInfo = result;
            // Without a cached chat the title stays unset and no messages are loaded.
            if (chatInfo.cachedChat != null) {
                actionBar.setTitle(chatInfo.cachedChat.title);
                loadOlder();
            }
        }, ErrorLogger::logError));
        return fragmentView;
    }

    /**
     * Loads the page up to the chat's last message, then each time the page below the oldest shown
     * one, and puts it on top. Ids start at 1: below message 1 there is none to ask for (max_id 0 would mean no bound).
     */
    private void loadOlder() {
        // When the oldest shown message has id 1 or less, nothing can be older; hasOlder is
        // cleared so scrolling stops asking.
        if (!messages.isEmpty() && messages.get(0).getMessageId() <= 1) {
            hasOlder = false;
            return;
        }
        loading = true;
        // The first page is bounded by the chat's last message id; after that, with id 120 as the
        // oldest shown, the next request uses maxId 119.
        long maxId = messages.isEmpty() ? chatInfo.cachedChat.chat.last_message_id : messages.get(0).getMessageId() - 1;
        compositeDisposable.add(getMessengerManager().loadOlderMessages(chatInfo, maxId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPageLoaded, e -> {
                    // loading is cleared on failure but hasOlder is not, so the next scroll to the
                    // top tries again.
                    loading = false;
                    ErrorLogger.logError(e);
                }));
    }

    /** A page comes newest first. */
    private void onPageLoaded(LoadMessagesResult result) {
        // Putting each message at index 0 reverses the page: a page of ids 50, 49, 48 becomes 48,
        // 49, 50, which matches the oldest-first order of messages.
        ArrayList<MessageItem> page = new ArrayList<>();
        for (RGHMessage message : result.messages) {
            page.add(0, new MessageItem(currentAccount, guid, type, message));
        }
        // Prepending and reporting an insert at 0 keeps the existing rows' views and positions
        // consistent with the adapter.
        messages.addAll(0, page);
        listView.getAdapter().notifyItemRangeInserted(0, page.size());
        // Cleared after the list is updated, so a scroll event raised by this insert cannot start
        // another load in between.
        hasOlder = result.has_continue_older;
        loading = false;
    }

    private class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every chat type other than User is built as a group-style cell.
            MessageCell cell = new MessageCell(parent.getContext(), type != ChatObject.ChatType.User, false, false, null);
            cell.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView2.Holder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((MessageCell) holder.itemView).setMessageObject(messages.get(position), false, false);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    /**
     * One message as a bubble: outgoing on the end side in green, incoming on the start side in
     * white, with the quoted message (its author's name and text) on top when it is a reply. The
     * text (a contact card's name and phone number) is laid out with the message text paint, so it
     * follows the font size setting.
     */
    public static class MessageCell extends View {

        private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint quoteLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint replyNamePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint replyTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bubbleRect = new RectF();
        private MessageItem messageObject;
        private StaticLayout textLayout;
        private CharSequence replyName;
        private CharSequence replyText;
        private int bubbleWidth;

        /**
         * @param isChat   the bubble is in a group (kept for callers)
         * @param isPinned the bubble shows a pinned message (kept for callers)
         * @param isSelect the bubble is in selection mode (kept for callers)
         * @param delegate who hears taps on the bubble; null for a preview
         */
        public MessageCell(Context context, boolean isChat, boolean isPinned, boolean isSelect, Object delegate) {
            super(context);
            // The reply name and its side bar share one colour.
            quoteLinePaint.setColor(0xff3a95d5);
            replyNamePaint.setColor(0xff3a95d5);
            replyNamePaint.setFakeBoldText(true);
            replyTextPaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        }

        /** Shows the message; the two flags (grouping with the bubbles around it) are kept for callers. */
        public void setMessageObject(MessageItem messageObject, boolean pinnedTop, boolean pinnedBottom) {
            this.messageObject = messageObject;
            requestLayout();
            invalidate();
        }

        public MessageItem getMessageObject() {
            return messageObject;
        }

        /** The user's own message: MessageItem's out flag marks other people's, so it is isIncoming(). */
        private boolean isOut() {
            // Needs both a message item and its message; with either missing the bubble is drawn
            // as incoming.
            return messageObject != null && messageObject.message != null && messageObject.isIncoming();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The cell takes the full available width; only the bubble inside it is narrow.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            TextPaint paint = ThemeUtils.chatMessageTextPaint;
            // The reply paints are re-sized on every measure to 90% of the message text size, so
            // they follow the font size setting.
            replyNamePaint.setTextSize(paint.getTextSize() * 0.9f);
            replyTextPaint.setTextSize(paint.getTextSize() * 0.9f);
            // The text may use the width less 100dp, but never less than 40dp: a 360dp-wide list
            // leaves 260dp.
            int maxText = Math.max(AndroidUtilities.dp(40), width - AndroidUtilities.dp(100));
            String text = messageObject != null && messageObject.message != null && messageObject.message.text != null ? messageObject.message.text : "";
            ContactMessageObject contact = messageObject != null && messageObject.message != null ? messageObject.message.contact_message : null;
            if (contact != null) {
                // A contact card has no text: its name over its phone number.
                text = ContactsManager.joinNames(contact.first_name, contact.last_name) + "\n" + (contact.phone_number != null ? contact.phone_number : "");
            } else if (text.isEmpty() && messageObject != null && messageObject.message != null) {
                // A post, a story and the other kinds without text: what the chat list says of them.
                String kind = messageObject.toChatMessage().text;
                text = kind != null ? kind : "";
            }
            // Short text gets its natural width, so the bubble shrinks to fit; longer text is
            // capped at maxText and wraps.
            int textWidth = (int) Math.ceil(Math.min(maxText, Layout.getDesiredWidth(text, paint)));
            // Width 1 at least, so an empty text still gives a valid StaticLayout.
            textLayout = new StaticLayout(text, paint, Math.max(1, textWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            int contentWidth = textWidth;
            int height = textLayout.getHeight();
            replyName = null;
            replyText = null;
            MessageItem reply = messageObject != null ? messageObject.replyMessageObject : null;
            if (reply != null && reply.message != null) {
                String quote = reply.message.text != null ? reply.message.text : "";
                String name = messageObject.replyName != null ? messageObject.replyName : "";
                // The quote is as wide as its wider line plus 10dp, capped at maxText; both lines
                // are then cut with an ellipsis to fit.
                int quoteWidth = (int) Math.min(maxText, Math.max(replyNamePaint.measureText(name), replyTextPaint.measureText(quote)) + AndroidUtilities.dp(10));
                replyName = TextUtils.ellipsize(name, replyNamePaint, quoteWidth, TextUtils.TruncateAt.END);
                replyText = TextUtils.ellipsize(quote, replyTextPaint, quoteWidth, TextUtils.TruncateAt.END);
                contentWidth = Math.max(contentWidth, quoteWidth);
                // The quote adds one line of each reply paint plus a 6dp gap before the message
                // text, the same gap onDraw leaves.
                height += (int) (replyNamePaint.getFontSpacing() + replyTextPaint.getFontSpacing()) + AndroidUtilities.dp(6);
            }
            // 12dp of padding on each side of the content.
            bubbleWidth = contentWidth + AndroidUtilities.dp(24);
            // 12dp above and below the content; onDraw insets the bubble 4dp from the top and
            // bottom edges of the cell.
            setMeasuredDimension(width, height + AndroidUtilities.dp(24));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (textLayout == null) {
                return;
            }
            boolean out = isOut();
            // The user's own bubbles sit 10dp from the right edge, and incoming ones 10dp from the
            // left.
            float left = out ? getMeasuredWidth() - bubbleWidth - AndroidUtilities.dp(10) : AndroidUtilities.dp(10);
            bubbleRect.set(left, AndroidUtilities.dp(4), left + bubbleWidth, getMeasuredHeight() - AndroidUtilities.dp(4));
            bubblePaint.setColor(out ? 0xffefffde : 0xffffffff);
            canvas.drawRoundRect(bubbleRect, AndroidUtilities.dp(12), AndroidUtilities.dp(12), bubblePaint);
            float x = left + AndroidUtilities.dp(12);
            // Content starts 12dp down, matching the top padding counted in onMeasure.
            float y = AndroidUtilities.dp(12);
            if (replyName != null) {
                float quoteTop = y;
                // ascent() is negative, so subtracting it moves y from the top of the quote to the
                // baseline of the name.
                y -= replyNamePaint.ascent();
                canvas.drawText(replyName.toString(), x + AndroidUtilities.dp(8), y, replyNamePaint);
                // Steps from the name's baseline past its descent to the baseline of the quote
                // text.
                y += replyNamePaint.descent() - replyTextPaint.ascent();
                canvas.drawText(replyText.toString(), x + AndroidUtilities.dp(8), y, replyTextPaint);
                y += replyTextPaint.descent();
                // The 2dp bar spans from the top of the name to the bottom of the quote text; both
                // lines start 8dp to its right.
                canvas.drawRect(x, quoteTop, x + AndroidUtilities.dp(2), y, quoteLinePaint);
                y += AndroidUtilities.dp(6);
            }
            canvas.save();
            // The StaticLayout draws from its own origin, so the canvas is moved to the text
            // position and restored afterwards.
            canvas.translate(x, y);
            textLayout.draw(canvas);
            canvas.restore();
        }
    }
}
