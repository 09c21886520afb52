/*
 * Draws one chat row by hand, with no child views. setDialog stores the chat, the unread count and
 * whether a divider applies, then invalidates. onMeasure gives the row a fixed 72dp height, plus
 * one pixel when the divider is drawn. onDraw paints four things: the avatar, the title with the
 * time, the last message with the unread badge, and the divider. Every horizontal position is
 * first computed for left-to-right and then mirrored against the measured width when the layout
 * direction is right-to-left. The paints are set up once from theme colours in the constructor and
 * reused on every draw.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import model.ChatListItem;

/**
 * One chat in a chat list: avatar, title, the last message and its time, and the count of
 * unread messages. It draws everything itself, mirrored for right-to-left layouts.
 */
public class DialogCell extends View {

    /**
     * Fixed at construction; setDialog can only turn the divider off for a row, never on when this
     * is false.
     */
    private final boolean needDivider;
    /**
     * Has no fixed position; onDraw gives it bounds right before each draw.
     */
    private final ProfileInfoHolder avatar = new ProfileInfoHolder();
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint messagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint countPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint countBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for the badge rectangle, so drawing allocates no new RectF.
     */
    private final RectF rect = new RectF();

    private ChatListItem chat;
    private int unreadCount;
    private boolean drawDivider;

    /** needDivider draws a line under every row that is bound with a divider. */
    public DialogCell(Context context, boolean needDivider) {
        super(context);
        this.needDivider = needDivider;
        titlePaint.setTextSize(AndroidUtilities.dp(16));
        titlePaint.setTypeface(Typeface.create(ThemeUtils.getRegularTypeface(), Typeface.BOLD));
        titlePaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteBlackText"));
        messagePaint.setTextSize(AndroidUtilities.dp(15));
        messagePaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        timePaint.setTextSize(AndroidUtilities.dp(13));
        timePaint.setColor(ThemeUtils.getColor("windowBackgroundWhiteGrayText"));
        countPaint.setTextSize(AndroidUtilities.dp(13));
        countPaint.setColor(0xffffffff);
        countPaint.setTextAlign(Paint.Align.CENTER);
        countBackground.setColor(ThemeUtils.getColor("windowBackgroundWhiteBlueText4"));
    }

    /**
     * Shows a chat. unreadCount overrides the chat's own count when positive; useDivider asks for
     * the line under the row (when the cell was made with dividers).
     */
    public void setDialog(ChatListItem item, int unreadCount, boolean useDivider, int flags) {
        chat = item;
        // Example: a caller count of 5 gives 5. A caller count of 0 on a chat holding 3 gives 3. A
        // null item with 0 gives 0.
        this.unreadCount = unreadCount > 0 ? unreadCount : (item != null ? item.unreadCount : 0);
        // drawDivider feeds both the measured height and the line drawn at the bottom.
        drawDivider = needDivider && useDivider;
        avatar.setInfo(item != null ? item.getGuid() : null, item != null ? item.title : null);
        setContentDescription(item != null ? item.title : null);
        invalidate();
    }

    public ChatListItem getDialog() {
        return chat;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec whatever its mode; the extra pixel holds the divider drawn
        // at height minus one.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(72) + (drawDivider ? 1 : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A cell that has no chat bound draws nothing, not even the avatar.
        if (chat == null) {
            return;
        }
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = getMeasuredWidth();
        int size = AndroidUtilities.dp(54);
        int side = AndroidUtilities.dp(10);
        // Example at density 1 with width 400: the avatar spans 10..64 left-to-right and 336..390
        // right-to-left.
        int avatarLeft = rtl ? width - side - size : side;
        avatar.setBounds(avatarLeft, AndroidUtilities.dp(9), avatarLeft + size, AndroidUtilities.dp(9) + size);
        avatar.draw(canvas);

        // Measured from the start edge: 10 + 54 + 12 = 76dp. Right-to-left positions convert it as
        // width minus textStart.
        int textStart = side + size + AndroidUtilities.dp(12);
        int textEnd = width - AndroidUtilities.dp(14);
        String time = chat.timeText != null ? chat.timeText : "";
        float timeWidth = timePaint.measureText(time);
        // The title gets the space left after the time and an 8dp gap. Clamping at 0 keeps the
        // width passed to ellipsize from going negative when the time fills the row.
        float titleWidth = Math.max(0, textEnd - textStart - timeWidth - AndroidUtilities.dp(8));
        CharSequence title = TextUtils.ellipsize(chat.title != null ? chat.title : "", titlePaint, titleWidth, TextUtils.TruncateAt.END);
        // In right-to-left the title's right edge sits at width minus textStart, so its x is that
        // point minus the ellipsized title's width.
        float titleX = rtl ? width - textStart - titlePaint.measureText(title, 0, title.length()) : textStart;
        canvas.drawText(title, 0, title.length(), titleX, AndroidUtilities.dp(30), titlePaint);
        // In right-to-left the time starts 14dp from the left edge, mirroring left-to-right where
        // it ends at textEnd.
        float timeX = rtl ? width - textEnd : textEnd - timeWidth;
        canvas.drawText(time, timeX, AndroidUtilities.dp(30), timePaint);

        String countText = unreadCount > 0 ? String.valueOf(unreadCount) : null;
        // The badge is at least 22dp wide, a circle for one digit; longer counts get the text
        // width plus 6dp on each side.
        float countWidth = countText != null ? Math.max(AndroidUtilities.dp(22), countPaint.measureText(countText) + AndroidUtilities.dp(12)) : 0;
        float messageWidth = Math.max(0, textEnd - textStart - countWidth - AndroidUtilities.dp(8));
        // Newlines become spaces so the preview stays on its single baseline.
        String text = chat.text != null ? chat.text.replace('\n', ' ') : "";
        CharSequence message = TextUtils.ellipsize(text, messagePaint, messageWidth, TextUtils.TruncateAt.END);
        float messageX = rtl ? width - textStart - messagePaint.measureText(message, 0, message.length()) : textStart;
        canvas.drawText(message, 0, message.length(), messageX, AndroidUtilities.dp(56), messagePaint);

        if (countText != null) {
            // In right-to-left the badge's left edge is at width minus textEnd, so its right edge
            // is that plus countWidth.
            float right = rtl ? width - textEnd + countWidth : textEnd;
            rect.set(right - countWidth, AndroidUtilities.dp(40), right, AndroidUtilities.dp(62));
            canvas.drawRoundRect(rect, AndroidUtilities.dp(11), AndroidUtilities.dp(11), countBackground);
            Paint.FontMetrics fm = countPaint.getFontMetrics();
            // Subtracting half of ascent plus descent from the rectangle's centre centres the
            // digits vertically; the paint's CENTER alignment centres them horizontally.
            canvas.drawText(countText, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2f, countPaint);
        }
        if (drawDivider) {
            // The line starts under the text column, leaving the avatar area clear; right-to-left
            // mirrors it to run from 0 to width minus textStart.
            int lineStart = rtl ? 0 : textStart;
            int lineEnd = rtl ? width - textStart : width;
            canvas.drawLine(lineStart, getMeasuredHeight() - 1, lineEnd, getMeasuredHeight() - 1, ThemeUtils.dividerPaint);
        }
    }
}
