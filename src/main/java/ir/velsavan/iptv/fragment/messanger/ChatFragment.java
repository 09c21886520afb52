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

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.messenger.objects.MessageItem;

/**
 * Parts of the chat screen that other screens reuse. The chat screen itself is not in the build;
 * what is here is its message bubble, which the appearance screen shows as a live preview of the
 * message text size.
 */
public final class ChatFragment {

    private ChatFragment() {
    }

    /**
     * One message as a bubble: outgoing on the end side in green, incoming on the start side in
     * white, with the quoted message (its author's name and text) on top when it is a reply. The
     * text is laid out with the message text paint, so it follows the font size setting.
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

        private boolean isOut() {
            return messageObject != null && messageObject.message != null && messageObject.message.out;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            TextPaint paint = ThemeUtils.chatMessageTextPaint;
            replyNamePaint.setTextSize(paint.getTextSize() * 0.9f);
            replyTextPaint.setTextSize(paint.getTextSize() * 0.9f);
            int maxText = Math.max(AndroidUtilities.dp(40), width - AndroidUtilities.dp(100));
            String text = messageObject != null && messageObject.message != null && messageObject.message.text != null ? messageObject.message.text : "";
            int textWidth = (int) Math.ceil(Math.min(maxText, paint.measureText(text)));
            textLayout = new StaticLayout(text, paint, Math.max(1, textWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            int contentWidth = textWidth;
            int height = textLayout.getHeight();
            replyName = null;
            replyText = null;
            MessageItem reply = messageObject != null ? messageObject.replyMessageObject : null;
            if (reply != null && reply.message != null) {
                String quote = reply.message.text != null ? reply.message.text : "";
                String name = messageObject.replyName != null ? messageObject.replyName : "";
                int quoteWidth = (int) Math.min(maxText, Math.max(replyNamePaint.measureText(name), replyTextPaint.measureText(quote)) + AndroidUtilities.dp(10));
                replyName = TextUtils.ellipsize(name, replyNamePaint, quoteWidth, TextUtils.TruncateAt.END);
                replyText = TextUtils.ellipsize(quote, replyTextPaint, quoteWidth, TextUtils.TruncateAt.END);
                contentWidth = Math.max(contentWidth, quoteWidth);
                height += (int) (replyNamePaint.getFontSpacing() + replyTextPaint.getFontSpacing()) + AndroidUtilities.dp(6);
            }
            bubbleWidth = contentWidth + AndroidUtilities.dp(24);
            setMeasuredDimension(width, height + AndroidUtilities.dp(24));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (textLayout == null) {
                return;
            }
            boolean out = isOut();
            float left = out ? getMeasuredWidth() - bubbleWidth - AndroidUtilities.dp(10) : AndroidUtilities.dp(10);
            bubbleRect.set(left, AndroidUtilities.dp(4), left + bubbleWidth, getMeasuredHeight() - AndroidUtilities.dp(4));
            bubblePaint.setColor(out ? 0xffefffde : 0xffffffff);
            canvas.drawRoundRect(bubbleRect, AndroidUtilities.dp(12), AndroidUtilities.dp(12), bubblePaint);
            float x = left + AndroidUtilities.dp(12);
            float y = AndroidUtilities.dp(12);
            if (replyName != null) {
                float quoteTop = y;
                y -= replyNamePaint.ascent();
                canvas.drawText(replyName.toString(), x + AndroidUtilities.dp(8), y, replyNamePaint);
                y += replyNamePaint.descent() - replyTextPaint.ascent();
                canvas.drawText(replyText.toString(), x + AndroidUtilities.dp(8), y, replyTextPaint);
                y += replyTextPaint.descent();
                canvas.drawRect(x, quoteTop, x + AndroidUtilities.dp(2), y, quoteLinePaint);
                y += AndroidUtilities.dp(6);
            }
            canvas.save();
            canvas.translate(x, y);
            textLayout.draw(canvas);
            canvas.restore();
        }
    }
}
