/*
 * A bottom sheet that shares one post, or else one story, to chats the user picks from a
 * recent-chat list or from search results. The sheet builds a fixed header (thumbnail and search
 * field) over a vertical list, and as the list scrolls, updateLayout moves the header, divider and
 * empty view down by the first row's top gap and the shadow background follows. Typing in the
 * search field swaps the list between SuggestedChatsAdapter and SearchAdapter and saves or
 * restores the scroll position through pendingScroll. Tapping a row sends the content to that chat
 * at once, and the bottom button then only closes the sheet. The chat list is fed by a reactive
 * subscription, and if it is still empty after the constructor runs, one chatsListUpdated
 * notification triggers a reload.
 */
package ir.jallavan.ui.ActionBar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import model.ChatListItem;

import app.melvavio.main.R;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.rghapp.components.EmptyStateView;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.SearchEditText;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.fragment.melvavio.ShareChatCell;
import ir.velsavan.iptv.fragment.melvavio.ShareToStoryView;
import ir.velsavan.iptv.fragment.melvavio.MelvavioThumbnailView;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.StoryController;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.model.StoryObject;
import ir.velsavan.iptv.model.messenger.MelvavioPostData;
import ir.velsavan.iptv.model.messenger.MelvavioStoryData;
import ir.velsavan.iptv.model.messenger.UserObject2;
import ir.ralbefen.messenger.manager.MessengerManager;
import ir.ralbefen.messenger.manager.MessengerManager2;
import app.rx.IoScheduler;
import mainthread.MainScheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import localization.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class SharePostSheet extends BaseBottomSheet implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Sheet background, mutated so the MULTIPLY tint applied below only changes this copy of the
     * drawable; onDraw draws it starting at the current scrollOffset.
     */
    private final Drawable shadowDrawable;
    private final FrameLayout headerContainer;
    private final View dividerView;
    private final FrameLayout sendBar;
    private final TextView sendButton;
    private final View headerShadow;

    private final SearchAdapter searchAdapter;
    private final MelvavioPostObject post;
    private final StoryObject story;

    private final MelvavioThumbnailView thumbnailView;
    private final RecyclerView2 recyclerView;
    private final HorizontalLayoutManager layoutManager;
    private final SuggestedChatsAdapter chatsAdapter;
    private final EmptyStateView emptyView;
    private final SearchEditText searchInput;
    /**
     * Subscription that feeds SuggestedChatsAdapter; replaced on every loadChats call and disposed
     * in dismiss.
     */
    private io.reactivex.observers.DisposableObserver<Integer> chatsDisposable;
    /**
     * Current search request; searchChats disposes it before starting a new one, so only the
     * latest query can deliver results.
     */
    private io.reactivex.observers.DisposableObserver searchDisposable;
    /**
     * Chats already sent to, keyed by chat or user guid; rows bind as checked when their guid is
     * in here, and a non-empty map shows the send bar.
     */
    private final HashMap<String, ChatListItem> selectedChats = new HashMap<>();
    /**
     * Vertical gap in pixels between the top of the sheet and its visible content, set by
     * updateLayout; 0 means the first row is scrolled under the header or the list is full height.
     */
    private int scrollOffset;
    /**
     * Distance to restore when switching between adapters; -1000 is the marker for "nothing
     * pending", and values of 0 or less are never applied.
     */
    private int pendingScroll;
    private final int accountId;


    public SharePostSheet(int accountId, Context context, MelvavioPostObject post, StoryObject storyObject) {
        super(context, true);
        this.accountId = accountId;
        this.shadowDrawable = context.getResources().getDrawable(R.drawable.sheet_shadow).mutate();
        shadowDrawable.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("dialogBackground"), PorterDuff.Mode.MULTIPLY));
        this.searchAdapter  = new SearchAdapter(context);
        this.post = post;
        this.story = storyObject;

        // Root view: it draws the shadow background, closes the sheet on taps above the content,
        // and sizes itself from the row count of the larger adapter.
        containerView = new FrameLayout(context) {

            @Override
            protected void onDraw(Canvas canvas) {
                // The background starts at scrollOffset, so the area above the first row stays
                // transparent; subtracting backgroundPaddingTop leaves room for the shadow edge.
                shadowDrawable.setBounds(0, scrollOffset - backgroundPaddingTop, getMeasuredWidth(), getMeasuredHeight());
                shadowDrawable.draw(canvas);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // A down event (action 0) in the transparent band above the content closes the
                // sheet and is consumed. When scrollOffset is 0 there is no such band, so the
                // check is skipped.
                if (ev.getAction() == 0 && scrollOffset != 0 && ev.getY() < scrollOffset) {
                    dismiss();
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Rows can move during layout, so the header position is recomputed after every
                // layout pass, and not only on scroll.
                updateLayout();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int totalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                // From API 21 the status bar area is taken out of the available height.
                if (Build.VERSION.SDK_INT >= 21) {
                    totalHeight -= AndroidUtilities.statusBarHeight;
                }

                int itemCount = Math.max(searchAdapter.getItemCount(), chatsAdapter.getItemCount());
                // Height for a 4-column grid, at least 3 rows: with dp = 1, backgroundPaddingTop =
                // 0 and 10 items, ceil(10/4) = 3 rows gives 48 + 300 = 348 px.
                int rawH = AndroidUtilities.dp(48) + Math.max(3, (int) Math.ceil(itemCount / 4.0f)) * AndroidUtilities.dp(100) + backgroundPaddingTop;
                // If the content fits, there is no top padding. Otherwise the list is padded so
                // the first row starts lower down: with totalHeight 800 and dp = 1, offset = 800 -
                // 160*3 + 8 = 328. That 328 px becomes the gap that updateLayout turns into
                // scrollOffset.
                int offset = rawH < totalHeight ? 0 : totalHeight - totalHeight / 5 * 3 + AndroidUtilities.dp(8);

                // The send bar is tagged only while a selection exists, and then 56 dp of bottom
                // padding keeps the last row clear of the button.
                int bottomPadding = AndroidUtilities.dp(sendBar.getTag() != null ? 56 : 8);
                if (recyclerView.getPaddingTop() != offset || recyclerView.getPaddingBottom() != bottomPadding) {
                    // setPadding asks for a new layout; the flag makes requestLayout ignore that
                    // call, since this happens inside a measure pass.
                    updatingPadding = true;
                    recyclerView.setPadding(AndroidUtilities.dp(6), offset, AndroidUtilities.dp(6), bottomPadding);
                    updatingPadding = false;
                }

                // The sheet is measured to an exact height: the content height capped at the
                // available height, for example min(348, 800) = 348.
                int totalH = Math.min(rawH, totalHeight);
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(totalH, View.MeasureSpec.EXACTLY));
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Once the sheet is dismissed, touches are no longer handled.
                if (!isDismissed()) {
                    return super.onTouchEvent(ev);
                }
                return false;
            }

            // Read by requestLayout below; true only for the duration of the padding change in
            // onMeasure.
            private boolean updatingPadding = false;

            @Override
            public void requestLayout() {
                if (updatingPadding) {
                    return;
                }
                super.requestLayout();
            }
        };
        // Without this the FrameLayout skips onDraw and the shadow background never appears.
        containerView.setWillNotDraw(false);
        containerView.setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, 0);


        headerContainer = new FrameLayout(context);
        headerContainer.setBackgroundColor(ThemeUtils.getColor("dialogBackground"));
        // Consumes every touch so taps on the header do not reach the list drawn under it.
        headerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        thumbnailView = new MelvavioThumbnailView(context);
        // Post has priority: a story thumbnail is used only when no post was given.
        if (post != null) {
            thumbnailView.setThumbnail(post.post.full_thumbnail_url, "");
        } else if(storyObject != null){
            thumbnailView.setThumbnail(storyObject.full_thumbnail_url, "");
        }

        headerContainer.addView(thumbnailView, LayoutHelper.createFrame(-1, -2, 48, 4, 0, 4, 0));

        FrameLayout layout = new FrameLayout(context);

        ThemeUtils.ThemeInfo t = ThemeUtils.getCurrentTheme();
        // The themes named Night and Dark get a filled grey search box; every other theme, dark or
        // light, gets the bordered transparent shape.
        if (t.isDark()) {
            if (t.getName().equals("Night")) {
                layout.setBackground(context.getResources().getDrawable(R.drawable.melvavio_shape_rectangle_grey));
            } else if (t.getName().equals("Dark")) {
                layout.setBackground(context.getResources().getDrawable(R.drawable.melvavio_shape_rectangle_grey));
            } else {
                layout.setBackground(context.getResources().getDrawable(R.drawable.melvavio_shape_transparent_rectangle_border_grey_c6));
            }
        } else {
            layout.setBackground(context.getResources().getDrawable(R.drawable.melvavio_shape_transparent_rectangle_border_grey_c6));
        }

        //ic_ab_search
        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(R.drawable.ic_ab_search);
        searchIcon.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("melvavioGrayColor"), PorterDuff.Mode.SRC_ATOP));
        searchIcon.setScaleType(ImageView.ScaleType.CENTER);
        searchIcon.setPadding(0, AndroidUtilities.dp(2), 0, 0);
        // Gravity 21 is RIGHT | CENTER_VERTICAL, so the search icon sits on the right and the
        // clear button on the left.
        layout.addView(searchIcon, LayoutHelper.createFrame(32, 32, 21, 0, 0, 0, 0));

        ImageView clearButton = new ImageView(context);
        clearButton.setImageDrawable(context.getResources().getDrawable(R.drawable.melvavio_canvas_close));
        clearButton.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("melvavioGrayColor"), PorterDuff.Mode.SRC_ATOP));
        clearButton.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
        // Hidden until the query is non-empty; the text watcher toggles it.
        clearButton.setVisibility(View.GONE);
        layout.addView(clearButton, LayoutHelper.createFrameNoMargins(40, 40, Gravity.CENTER_VERTICAL | Gravity.LEFT));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the text watcher, which switches back to the chat list
                // and resets the search.
                if (searchInput != null) {
                    searchInput.setText("");
                }
            }
        });


        searchInput = new SearchEditText(context);
        searchInput.setHint(StringResources.getString("ShareSendTo",R.string.melvavioSearch));
        searchInput.setMaxLines(1);
        searchInput.setSingleLine(true);
        // Gravity 21 (RIGHT | CENTER_VERTICAL) right-aligns the typed text next to the icon.
        searchInput.setGravity(21);

        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        searchInput.setBackgroundDrawable(null);
        searchInput.setHintTextColor(ThemeUtils.getColor("dialogTextHint"));
        searchInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchInput.setCursorColor(ThemeUtils.getColor("dialogTextBlack"));
        searchInput.setCursorSize(AndroidUtilities.dp(12));
        searchInput.setCursorWidth(1.5f);
        searchInput.setTypeface(ThemeUtils.getTypeface());
        searchInput.setTextColor(ThemeUtils.getColor("dialogTextBlack"));
        // The side margins of 48 and 40 keep the text clear of the icon on the right and the clear
        // button on the left.
        layout.addView(searchInput, LayoutHelper.createFrame(-1, 36, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 48, 0, 40, 0));

        // The 84 dp top margin places the search box below the thumbnail, inside the 120 dp
        // header.
        headerContainer.addView(layout, LayoutHelper.createFrame(-1, 36, Gravity.TOP, 16, 84, 16, 4));


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is re-read from the field, not taken from the Editable argument.
                String query = searchInput.getText().toString();
                if (query.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    // The adapter is swapped only on the change from empty to non-empty. Before
                    // the swap, the current scroll gap is saved so SearchAdapter.setResults can
                    // restore it once results arrive.
                    if (recyclerView.getAdapter() != searchAdapter) {
                        pendingScroll = computeTopOffset();
                        recyclerView.setAdapter(searchAdapter);
                        searchAdapter.notifyDataSetChanged();
                    }
                    if (emptyView != null) {
                        emptyView.setText(StringResources.getString("NoResult",R.string.NoResult));
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                    if (recyclerView.getAdapter() != chatsAdapter) {
                        int top = computeTopOffset();
                        // This branch reads emptyView without a null check. That is possible
                        // because emptyView is assigned in the constructor after the listener is
                        // added, and text changes only happen after construction.
                        emptyView.setText(StringResources.getString("NoChats",R.string.NoChats));
                        recyclerView.setAdapter(chatsAdapter);
                        chatsAdapter.notifyDataSetChanged();
                        // A positive gap means the chat list was not scrolled to its top.
                        // Scrolling item 0 to a negative offset puts it back the same distance
                        // above the padding edge.
                        if (top > 0) {
                            layoutManager.scrollToPositionWithOffset(0, -top);
                        }
                    }
                }
                // The query is passed on for either branch, and an empty string clears the search
                // results.
                if (searchAdapter != null) {
                    searchAdapter.setQuery(query);
                }
            }
        });

        recyclerView = new RecyclerView2(context);
        // Integer tag 13 on the list; its meaning lies outside this file.
        recyclerView.setTag(Integer.valueOf(13));
        recyclerView.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), AndroidUtilities.dp(8));
        recyclerView.setClipToPadding(false);
        layoutManager = new HorizontalLayoutManager(getContext(), 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        // The 120 dp top margin equals the header height, and the header is added later so it
        // draws on top of the list.
        containerView.addView(recyclerView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT, 0, 120, 0, 0));

        chatsAdapter = new SuggestedChatsAdapter(context);
        recyclerView.setAdapter(chatsAdapter);
        recyclerView.setGlowColor(ThemeUtils.getColor("dialogScrollGlow"));

        recyclerView.setOnItemClickListener(new RecyclerView2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Negative positions (no adapter position) are ignored.
                if (position < 0) {
                    return;
                }

                BaseRecyclerView.Adapter adapter = recyclerView.getAdapter();
                SuggestedChatsAdapter suggestedAdapter = chatsAdapter;
                ChatListItem chatItem = null;
                SearchAdapter.SearchItem searchItem = null;
                String guid = null;
                // Which adapter is active decides where the row comes from. A chat row gives both
                // the item and the chat guid. A search row that is only a contact gives just the
                // user guid, and a ChatListItem is built from the user further down.
                if (adapter == suggestedAdapter) {
                    chatItem = chatsAdapter.getChat(position);
                    guid = chatItem.chat.object_guid;
                } else {
                    searchItem = searchAdapter.getItem(position);
                    if (searchItem.chatItem != null) {
                        chatItem = searchItem.chatItem;
                        guid = searchItem.chatItem.chat.object_guid;
                    } else if (searchItem.user != null) {
                        guid = searchItem.user.user_guid;
                    }
                }

                if (chatItem == null && searchItem == null) {
                    return;
                }

                if (guid == null) {
                    return;
                }

                // The tapped view is cast to ShareChatCell, which matches the type-0 rows that
                // both adapters create.
                ShareChatCell row = (ShareChatCell) view;
                // A guid is only added, never removed: tapping an already-checked row sends
                // nothing again and leaves it checked. Each new tap sends right away through
                // sendToChat.
                if (!selectedChats.containsKey(guid)) {
                    if (chatItem != null) {
                        selectedChats.put(guid, chatItem);
                    } else if (searchItem.user != null) {
                        selectedChats.put(guid, ChatListItem.fromUser(accountId, searchItem.user));
                    }
                    row.setChecked(true, true);
                    sendToChat(selectedChats.get(guid));
                }

                // Runs on every valid tap, so the send bar appears after the first selection and
                // onMeasure then picks the larger bottom padding.
                updateSendButton();
            }
        });

        recyclerView.setOnScrollListener(new BaseRecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(BaseRecyclerView recyclerView, int dx, int dy) {
                // Every scroll moves the header with the first row.
                updateLayout();
            }
        });


        emptyView = new EmptyStateView(context);
        emptyView.setShowAtCenter(true);
        emptyView.showTextView();

        // Default empty text for the chat list; the text watcher changes it to the no-result text
        // while searching.
        emptyView.setText(StringResources.getString("NoChats", R.string.NoChats));
        recyclerView.setEmptyView(emptyView);
        containerView.addView(emptyView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT, 0, 64, 0, 0));


        containerView.addView(headerContainer, LayoutHelper.createFrame(-1, 120, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

        dividerView = new View(context);
        dividerView.setBackgroundColor(ThemeUtils.getColor("melvavioGrayColor"));
        dividerView.setAlpha(0.2f);
        // The divider is offset 66 dp and moves with the header through updateLayout.
        containerView.addView(dividerView, LayoutHelper.createFrame(-1, 1, Gravity.TOP | Gravity.LEFT, 0, 66, 0, 0));

        sendBar = new FrameLayout(context);
        sendBar.setBackgroundColor(ThemeUtils.getColor("dialogBackground"));
        containerView.addView(sendBar, LayoutHelper.createFrameNoMargins(-1, -2, Gravity.BOTTOM | Gravity.LEFT));
        // Consumes touches so the list under the bar does not get them.
        sendBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        sendButton = new TextView(context);
        sendButton.setText(StringResources.getResString(R.string.melvavioSharePostDown));
        sendButton.setTextColor(Color.WHITE);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        sendButton.setTypeface(ThemeUtils.getTypeface());
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setBackground(context.getResources().getDrawable(R.drawable.melvavio_follow_background_shape_blue));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content was already sent at tap time, so this button only closes the sheet.
                dismiss();
            }
        });
        sendBar.addView(sendButton, LayoutHelper.createFrame(-1, 44, Gravity.TOP | Gravity.LEFT, 0, 1, 0, 0));

        // Starts hidden, since nothing is selected yet.
        updateSendButton();

        headerShadow = new View(context);
        headerShadow.setBackgroundResource(R.drawable.header_shadow_reverse);
        // The shadow is pushed 53 dp down from its bottom-aligned frame; it is not moved by
        // updateLayout.
        headerShadow.setTranslationY(AndroidUtilities.dp(53));
        containerView.addView(headerShadow, LayoutHelper.createFrame(-1, 3, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 48));

        // loadChats ran in the adapter constructor. If it has not filled the list by now, the
        // sheet waits for one chatsListUpdated notification to reload.
        if (chatsAdapter.chatItems.isEmpty()) {
            NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.chatsListUpdated);
        }

    }

    /**
     * Measures how far the first visible row sits below the list's top padding edge, as paddingTop
     * minus the row's top. Only row 0 counts, with a negative top clamped to 0; any other first
     * row gives the full padding. For example, with padding 328 and row 0 at top 300 the result is
     * 28. -1000 means nothing could be measured.
     */
    private int computeTopOffset() {
        if (recyclerView.getChildCount() == 0) {
            return -1000;
        }
        View child = recyclerView.getChildAt(0);
        RecyclerView2.Holder holder = (RecyclerView2.Holder) recyclerView.getChildViewHolder(child);
        if (holder != null) {
            int top = 0;
            if (holder.getAdapterPosition() == 0) {
                top = child.getTop() < 0 ? 0 : child.getTop();
            }
            return recyclerView.getPaddingTop() - top;
        }
        return -1000;
    }

    /**
     * Sends to one chat. If the thumbnail view holds text, it is trimmed and sent first as a plain
     * message, and then the post or story is sent as a structured message. A null item does
     * nothing.
     */
    private void sendToChat(ChatListItem chatItem) {
        if (chatItem == null) {
            return;
        }

        String cap = "";
        // Concatenating with "" turns a null text into the string "null" instead of throwing.
        cap += AndroidUtilities.getTrimmedString(thumbnailView.getText() + "");
        if (cap.length() > 0) {
            MessengerManager.getInstance(accountId).sendMessage(cap, null, chatItem.chat.object_guid, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0);
        }


        // Post has priority over story, the same order the thumbnail uses; with neither, only the
        // caption can be sent.
        if (post != null) {
            MelvavioPostData melvavioPostData = new MelvavioPostData();
            melvavioPostData.post_id = post.post.id;
            melvavioPostData.post_profile_id = post.profile.id;
            melvavioPostData.profileObject = post.profile;
            melvavioPostData.melvavioPost = post.post;
            MessengerManager.getInstance(accountId).sendMelvavioPost(chatItem.chat.object_guid, chatItem.chat.getType(), null,melvavioPostData);
        } else if (story != null) {
            MelvavioStoryData storyData = new MelvavioStoryData();
            storyData.story_id = story.id;
            storyData.story_profile_id = story.profile_id;
            storyData.storyObject = story;
            // The story carries only a profile id, so the profile object is looked up through
            // StoryController before sending.
            storyData.profileObject = StoryController.getInstance(accountId).getProfile(story.profile_id);
            storyData.type = MelvavioStoryData.Type.Direct;
            MessengerManager.getInstance(accountId).sendMelvavioStory(chatItem.chat.object_guid, chatItem.chat.getType(), null, storyData);
        }


    }

    /**
     * Keeps the button and the send bar tag in step with the selection. onMeasure reads the tag to
     * choose the bottom padding, so both must change together.
     */
    private void updateSendButton() {
        if (selectedChats.size() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            sendBar.setTag(Integer.valueOf(1));
        } else {
            sendButton.setVisibility(View.GONE);
            sendBar.setTag(null);
        }
    }

    @Override
    protected boolean canDismissWithSwipe() {
        return false;
    }

    @SuppressLint("NewApi")
    private void updateLayout() {
        if (recyclerView.getChildCount() <= 0) {
            return;
        }
        View child = recyclerView.getChildAt( 0);
        RecyclerView2.Holder holder = (RecyclerView2.Holder) recyclerView.getChildViewHolder(child);
        int newOffset = child.getTop() - AndroidUtilities.dp(8);
        int top = newOffset > 0 && holder != null && holder.getAdapterPosition() == 0 ? newOffset : 0;
        if (scrollOffset != top) {
            // The glow edge, header, divider and empty view all move by the same offset, and the
            // invalidate redraws the shadow at its new top.
            recyclerView.setTopGlowOffset(scrollOffset = top);
            headerContainer.setTranslationY(scrollOffset);
            dividerView.setTranslationY(scrollOffset);
            emptyView.setTranslationY(scrollOffset);
            containerView.invalidate();
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Reloads the chat list once, then unregisters, so later updates reach the list only
        // through its reactive subscription.
        if (id == NotificationCenter.chatsListUpdated) {
            if (chatsAdapter != null) {
                chatsAdapter.loadChats();
            }
            NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.chatsListUpdated);
        }
    }

    /**
     * Recent chats the account may post in, shown while the search field is empty.
     */
    private class SuggestedChatsAdapter extends RecyclerView2.Adapter {
        private final Context context;
        private final ArrayList<ChatListItem> chatItems = new ArrayList<>();

        public SuggestedChatsAdapter(Context context) {
            this.context = context;
            loadChats();
        }

        /**
         * Drops any earlier subscription before making a new one, so only one stream updates
         * chatItems. Every emission rebuilds the list on the main thread.
         */
        public void loadChats() {
            if (chatsDisposable != null) {
                chatsDisposable.dispose();
            }
            chatsDisposable = MessengerManager2.getInstance(accountId).getChatsObservable()
                    .observeOn(MainScheduler.mainThread())

                    .subscribeWith(new io.reactivex.observers.DisposableObserver<Integer>() {
                        @Override
                        public void onNext(@NotNull Integer integer) {
                            chatItems.clear();
                            // Only the first 100 chats are scanned; chats without SendMessages
                            // access are skipped, so the list can hold fewer than 100 items. The
                            // emitted integer is not used.
                            for (int i = 0; i < MessengerManager2.getInstance(accountId).chats.size() && i < 100; i++) {
                                ChatListItem item = MessengerManager2.getInstance(accountId).chats.get(i);
                                if (item.chat.access != null && item.chat.access.contains(ChatObject.ChatAccessEnum.SendMessages)) {
                                    chatItems.add(item);
                                }
                            }
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(@NotNull Throwable e) {

                        }
                    });
        }


        public ChatListItem getChat(int position) {
            // Negative positions give null; positions past the end are not checked here.
            if (position < 0) {
                return null;
            }
            return chatItems.get(position);
        }

        @Override
        public int getItemCount() {
            return chatItems.size();
        }

        @Override
        public boolean onFailedToRecycleView(BaseRecyclerView.ViewHolder holder) {
            // Reports every holder as recyclable, even one that failed to recycle.
            return true;
        }

        @Override
        public int getItemViewType(int i) {
            // Every row is type 0, which onCreateViewHolder turns into a ShareChatCell.
            return 0;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {

            switch (holder.getItemViewType()) {
                case 0:
                    ShareChatCell melvavioFullActionRow = (ShareChatCell) holder.itemView;
                    ChatListItem melvavioTopActionItem = getChat(position);
                    // The checked state comes from selectedChats, so rows that are recycled or
                    // rebound keep their selection mark.
                    melvavioFullActionRow.setChat(melvavioTopActionItem, selectedChats.containsKey(melvavioTopActionItem.chat.object_guid), null);
                    break;
            }
        }


        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {

                case 0:
                    view = new ShareChatCell(context);
                    view.setLayoutParams(new BaseRecyclerView.LayoutParams(-1, -2));
                    break;

                default:
                    view = new ShareToStoryView(context);
                    view.setLayoutParams(new BaseRecyclerView.LayoutParams(-1, -2));
                    break;
            }
            return new RecyclerView2.Holder(view);
        }


    }

    /**
     * Search results for the current query. Each item holds a chat, a contact user, or both when a
     * contact matches a chat that is already listed.
     */
    public class SearchAdapter extends RecyclerView2.Adapter {
        private final Context context;
        private String query;
        private ArrayList<SearchItem> results = new ArrayList<>();
        /**
         * Incremented for every non-empty query and passed along with the search as its request
         * number.
         */
        private int requestCounter = 0;

        private class SearchItem {
            public ChatListItem chatItem;
            public UserObject2 user;
            public CharSequence title;
        }


        public SearchAdapter(Context context) {
            this.context = context;
        }

        /**
         * Runs on the IO scheduler after a 100 ms delay. Because any previous search is disposed
         * first, typing quickly cancels pending searches and only the last one completes.
         */
        private void searchChats(final String query, final int searchNum) {
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }
            searchDisposable = io.reactivex.Observable.just(query)
                    .subscribeOn(IoScheduler.ioScheduler())
                    .delay(100, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<String, io.reactivex.Observable<ArrayList<SearchItem>>>() {
                        @Override
                        public io.reactivex.Observable<ArrayList<SearchItem>> apply(String query) throws Exception {
                            // Items are keyed by guid while itemsIds keeps the display order: the
                            // self chat first, then matching chats, then contacts that match no
                            // chat.
                            ConcurrentHashMap<String, SearchItem> items = new ConcurrentHashMap<>();
                            ArrayList<String> itemsIds = new ArrayList<>();

                            ArrayList<ChatListItem> acquiredChats = DatabaseHelper.getInstance(accountId).searchChats(query);
                            for (ChatListItem x : acquiredChats) {
                                SearchItem si = new SearchItem();
                                si.chatItem = x;
                                items.put(x.chat.object_guid, si);
                                itemsIds.add(x.chat.object_guid);
                            }
                            // The self chat is added at the front only when the query is a
                            // substring of either saved-messages label and it is not already among
                            // the chat matches.
                            if (!itemsIds.contains(AppPreferences.getInstance(accountId).getMyUser().user_guid) && (StringResources.getResString(R.string.SavedMessages).contains(query) || StringResources.getResString(R.string.SavedMessagesEnglish).contains(query))) {
                                itemsIds.add(0, AppPreferences.getInstance(accountId).getMyUser().user_guid);
                                //this contains myself
                                ChatListItem myChat = MessengerManager2.getInstance(accountId).chatsMap.get(AppPreferences.getInstance(accountId).getMyUser().user_guid);
                                // If no chat entry exists for the user's own guid, one is built
                                // from the user object.
                                if (myChat == null) {
                                    myChat = ChatListItem.fromUser(accountId, AppPreferences.getInstance(accountId).getMyUser());
                                }
                                SearchItem si = new SearchItem();
                                si.chatItem = myChat;
                                items.put(myChat.chat.object_guid, si);
                            }
                            ArrayList<UserObject2> acquiredContacts = DatabaseHelper.getInstance(accountId).searchContacts(query, true);
                            for (UserObject2 x : acquiredContacts) {
                                // A contact whose guid is already a chat result is attached to
                                // that item, not added twice.
                                if (items.containsKey(x.user_guid)) {
                                    items.get(x.user_guid).user = x;
                                } else {
                                    SearchItem si = new SearchItem();
                                    si.user = x;
                                    items.put(x.user_guid, si);
                                    itemsIds.add(x.user_guid);
                                }
                            }


                            ArrayList<SearchItem> resultArray = new ArrayList<SearchItem>();
                            // Builds the result list in itemsIds order, skipping ids that have no
                            // item.
                            for (String id : itemsIds) {
                                SearchItem newItem = items.get(id);
                                if (newItem != null) {
                                    resultArray.add(newItem);
                                }
                            }
                            return io.reactivex.Observable.just(resultArray);
                        }
                    })
                    .observeOn(MainScheduler.mainThread())
                    .doOnNext(new Consumer<ArrayList<SearchItem>>() {
                        @Override
                        public void accept(ArrayList<SearchItem> resultArray) throws Exception {
                            // Results are applied on the main thread, where the adapter and layout
                            // manager may be touched.
                            setResults(resultArray, searchNum);
                        }
                    })
                    .subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<SearchItem>>() {
                        @Override
                        public void onNext(ArrayList<SearchItem> searchResult) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }


        /**
         * Replaces the results and restores the saved scroll gap at most once. When old results
         * are replaced by an empty list, the current gap is saved first. When new results arrive
         * and a positive gap is pending, item 0 is scrolled to minus that gap and the marker is
         * reset to -1000.
         */
        private void setResults(ArrayList<SearchItem> result, int searchNum) {
            boolean emptyOld = results.isEmpty();
            boolean cleared = !emptyOld && result.isEmpty();
            boolean bothEmpty = results.isEmpty() && result.isEmpty();
            if (cleared) {
                pendingScroll = computeTopOffset();
            }
            results = result;
            notifyDataSetChanged();
            if (!bothEmpty && !cleared && pendingScroll > 0) {
                layoutManager.scrollToPositionWithOffset(0, -pendingScroll);
                pendingScroll = -1000;
            }
        }

        public SearchItem getItem(int i) {
            // Positions past the end give null.
            if (i < results.size()) {
                return results.get(i);
            }
            return null;
        }

        public void setQuery(String query2) {
            // The same non-null query twice does nothing, so no second search starts.
            if (query2 != null && query != null && query2.equals(query)) {
                return;
            }
            query = query2;
            // An empty or null query clears the results right away, saves the scroll gap, and
            // starts no search.
            if (query2 == null || query2.length() == 0) {
                results.clear();
                pendingScroll = computeTopOffset();
                notifyDataSetChanged();
                return;
            }
            // Each new query gets the next counter value before the search starts.
            int time = ++requestCounter;
            searchChats(query2, time);
        }

        public int getItemCount() {
            return results.size();
        }

        public long getItemId(int i) {
            // The position is used as the id, so ids do not stay with items when results change.
            return i;
        }

        @Override
        public boolean onFailedToRecycleView(BaseRecyclerView.ViewHolder holder) {
            return true;
        }

        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {


            switch (holder.getItemViewType()) {
                case 0: {
                    ShareChatCell melvavioFullActionRow = (ShareChatCell) holder.itemView;
                    SearchItem item = results.get(position);
                    // Exceptions while binding are swallowed, and the cell keeps whatever it
                    // showed before.
                    try {
                        if (item.chatItem != null) {
                            // Chat data is used first. A user is bound only when the item has no
                            // chat, and the checked state is looked up under the matching guid.
                            melvavioFullActionRow.setChat(item.chatItem, selectedChats.containsKey(item.chatItem.chat.object_guid), item.title);
                        } else if (item.user != null) {
                            melvavioFullActionRow.setUser(item.user, selectedChats.containsKey(item.user.user_guid));
                        }
                    } catch (Exception e) {

                    }
                    break;

                }
            }
        }

        @Override
        public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {

                case 0:
                    view = new ShareChatCell(context);
                    view.setLayoutParams(new BaseRecyclerView.LayoutParams(-1, -2));
                    break;

                default:
                    view = new ShareToStoryView(context);
                    view.setLayoutParams(new BaseRecyclerView.LayoutParams(-1, -2));
                    break;
            }
            return new RecyclerView2.Holder(view);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (chatsDisposable != null) {
            chatsDisposable.dispose();
        }
        AndroidUtilities.hideKeyboard(searchInput);
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.chatsListUpdated);
    }
}
