/*
 * A FrameLayout for one element of a story being composed. setOrEditEntityItem or the text methods
 * fill it with a single content view, and the rest of the class moves, scales and rotates it.
 * Position has two mechanisms: moveTo sets top-left margins in the layout params, which take
 * effect only after updateTransform. setOffset, translateBy and moveBy instead place it with setX
 * and setY relative to baseX and baseY. saveTransform records the current scale, pivot, params and
 * position and restarts the offset from there; getAttr and setByAttr copy a placement out and back
 * in.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.EmojiSliderObject;
import ir.velsavan.iptv.model.StoryEntityItem;
import ir.velsavan.iptv.model.StoryPollObject;
import ir.velsavan.iptv.model.StoryTextAttributeObject;
import ir.velsavan.iptv.story.ClockSticker;
import ir.velsavan.iptv.story.DateSticker;
import ir.velsavan.iptv.story.QuestionSticker;
import ir.velsavan.iptv.story.emojiSlider.EmojiSticker;
import ir.velsavan.iptv.story.poll.PollSticker;
import ir.velsavan.iptv.story.quiz.QuizSticker;

/**
 * One sticker or text on a story being made (and its preview in the sticker picker): it holds
 * the sticker's view (clock, date, quiz, poll, question, emoji slider, emoji, post) or a text with
 * its attributes, and its place on the story: position (the layout margins in its container, or
 * a base position plus an offset), scale and rotation.
 */
public class StoryEntityView extends FrameLayout {

    /**
     * storyContainer is both the starting value and the type of picker previews that have no live
     * sticker.
     */
    public enum TypeEnum {storyContainer, text, hashtag, mention, clock, date, post, poll, emojiSlider, question, quiz, emoji, sticker}

    /** The text of a text entity and its laid-out form. */
    public static class TextData {
        public Spannable spannableString;
        public Layout layout;
    }

    /** The data of an interactive sticker, sent with the story. */
    public static class StickerData {
        public StoryPollObject pollObject;
        public EmojiSliderObject emojiSliderObject;
    }

    /** A snapshot of an entity's place: margins, size, scale and rotation. */
    public static class Attr {
        /**
         * left and top come from getX and getY, so any translation is included; setByAttr applies
         * them as margins with the translation cleared.
         */
        public int left;
        public int top;
        public int width;
        public int height;
        public float scale;
        public float rotation;
    }

    /** The post sticker: the shared post's picture, in a plain or a framed style. */
    public static class PostSticker extends FrameLayout {
        /**
         * Starts false: a new post sticker is plain, white and unpadded.
         */
        private boolean framed;

        public PostSticker(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
        }

        /** Switches between the plain and the framed style. */
        public void switchStyle() {
            framed = !framed;
            // Framed means 8 dp padding on every side over black, so the black shows as a border
            // round the content; plain means no padding and white.
            int pad = framed ? AndroidUtilities.dp(8) : 0;
            setPadding(pad, pad, pad, pad);
            setBackgroundColor(framed ? Color.BLACK : Color.WHITE);
        }

        public boolean isFramed() {
            return framed;
        }
    }

    /**
     * Set by each show method; it tells which of the sticker fields below holds the content.
     */
    public TypeEnum type = TypeEnum.storyContainer;
    public StoryEntityItem entityItem;
    public StoryTextAttributeObject textAttributes;
    public final TextData textData = new TextData();
    public final StickerData stickerData = new StickerData();
    private TextView textView;

    /**
     * setOrEditEntityItem sets only the field matching the new type; the others keep whatever an
     * earlier call left.
     */
    public QuizSticker stickerView;
    public PollSticker pollSticker;
    /**
     * pollView and pollSticker are set together to the same view, here and in attachPollSticker.
     */
    public PollSticker pollView;
    public QuestionSticker questionSticker;
    public EmojiSticker emojiSticker;
    public ClockSticker clockSticker;
    public DateSticker dateSticker;
    public PostSticker postSticker;
    public FrameLayout overlayView;

    /**
     * Cached copy of the view's FrameLayout params, refreshed by frameParams; moveTo edits it
     * before updateTransform applies it.
     */
    public FrameLayout.LayoutParams layoutParams;
    /**
     * Snapshot taken by saveTransform, a separate object from layoutParams.
     */
    public FrameLayout.LayoutParams savedLayoutParams;

    public boolean deleted;
    public boolean hasFixedPosition;
    public boolean highlighted;
    public boolean removable = true;
    public boolean touchDisabled;
    public boolean canChangeStyle = true;
    public boolean styleChangeRequested;
    public boolean actionPending;
    public boolean isPressed;
    public boolean releasePending;
    public boolean pressAnimationFinished = true;
    public boolean isScaledDown;
    public boolean isDefaultStyle = true;

    public float fixedScale = 1f;
    public float originalScale = 1f;
    /**
     * savedScale, savedPivotX and savedPivotY are written by saveTransform.
     */
    public float savedScale = 1f;
    public float savedPivotX;
    public float savedPivotY;
    public float trashScale = 1f;

    /** Base position (left, top) and offset of entities moved by base plus offset (the colour pin). */
    public int baseX;
    public int baseY;
    /**
     * Displacement from the base since the last saveTransform or setOffset; translateBy adds to
     * it.
     */
    private int offsetX;
    private int offsetY;

    public StoryEntityView(Context context) {
        super(context);
        // Children are not clipped, so content drawn outside this view's bounds still shows.
        setClipChildren(false);
    }

    /** Shows a picker entry or a sticker's data: makes the view of its kind. */
    public void setOrEditEntityItem(StoryEntityItem item) {
        entityItem = item;
        // The old content goes first, so the entity holds at most one content view; a null item or
        // type leaves it empty, with entityItem still set to that item.
        removeAllViews();
        Context context = getContext();
        if (item == null || item.storyEntityType == null) {
            return;
        }
        // The item's size in dp, converted to pixels; only the clock and date stickers take it.
        int size = AndroidUtilities.dp(item.getSizeDp());
        switch (item.storyEntityType) {
            case clock:
            case clockPreview:
                type = TypeEnum.clock;
                // Without a clock object the clock is circular and shows the current time; the
                // date sticker below likewise defaults to the white theme and now.
                clockSticker = new ClockSticker(context, item.clockObject != null ? item.clockObject.mode : ClockSticker.ClockMode.CIRCULAR,
                        item.clockObject != null ? item.clockObject.date : System.currentTimeMillis(), size);
                addContent(clockSticker);
                break;
            case date:
            case datePreview:
                type = TypeEnum.date;
                dateSticker = new DateSticker(context, item.dateObject != null ? item.dateObject.theme : DateSticker.DateTheme.WHITE,
                        item.dateObject != null ? item.dateObject.date : System.currentTimeMillis(), size);
                addContent(dateSticker);
                break;
            case quiz:
                type = TypeEnum.quiz;
                stickerView = new QuizSticker(context);
                addContent(stickerView);
                break;
            case poll:
            case pollShare:
                type = TypeEnum.poll;
                pollSticker = new PollSticker(context);
                pollView = pollSticker;
                if (item.pollObject != null) {
                    pollSticker.setPollObject(item.pollObject);
                }
                // Stored even when null, so stickerData always matches this item's poll.
                stickerData.pollObject = item.pollObject;
                addContent(pollSticker);
                break;
            case question:
            case questionShare:
                type = TypeEnum.question;
                questionSticker = new QuestionSticker(context);
                if (item.shareQuestionObject != null) {
                    questionSticker.setQuestion(item.shareQuestionObject.question);
                }
                addContent(questionSticker);
                break;
            case emojiSlider:
                type = TypeEnum.emojiSlider;
                emojiSticker = new EmojiSticker(context);
                stickerData.emojiSliderObject = item.emojiSliderObject;
                addContent(emojiSticker);
                break;
            case post:
                type = TypeEnum.post;
                postSticker = new PostSticker(context);
                addContent(postSticker);
                break;
            case emoji:
            case sticker:
                // Emoji and sticker entries both show their text at 36 sp; a null emoji shows an
                // empty label.
                type = item.storyEntityType == StoryEntityItem.StoryEntityTypeEnum.emoji ? TypeEnum.emoji : TypeEnum.sticker;
                addContent(makeLabel(item.emoji != null ? item.emoji : "", 36));
                break;
            default:
                // The picker's previews of the editors: a label naming the sticker.
                type = TypeEnum.storyContainer;
                addContent(makeLabel(previewLabel(item.storyEntityType), 14));
                break;
        }
    }

    private static String previewLabel(StoryEntityItem.StoryEntityTypeEnum type) {
        switch (type) {
            case hashtagPreview:
                return "#HASHTAG";
            case mentionPreview:
                return "@MENTION";
            case pollPreview:
                return "POLL";
            case emojiSliderPreview:
                return "\uD83D\uDE0D";
            case questionPreview:
                return "QUESTIONS";
            case quizPreview:
                return "QUIZ";
            default:
                // Any other type is labelled with its enum constant's name.
                return type.name();
        }
    }

    private TextView makeLabel(String text, int sizeSp) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /** Adds a content view, centred. */
    public void addContent(View view) {
        // A View can have only one parent and addView throws otherwise, so the view is detached
        // first; this lets stickers move between containers.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Puts the (quiz) sticker view back into this entity. */
    public void setStickerView(View view) {
        addContent(view);
    }

    /**
     * Detaches the view from its parent, if it has one, and returns it unchanged; null goes in and
     * comes out.
     */
    private static <T extends View> T detach(T view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Returns the quiz view detached, ready to be added to another parent; setStickerView puts it
     * back.
     */
    public QuizSticker getQuizStickerViewAndRemoveFromParent() {
        return detach(stickerView);
    }

    public PollSticker getPollStickerViewAndRemoveFromParent() {
        return detach(pollSticker);
    }

    public QuestionSticker getQuestionStickerViewAndRemoveFromParent() {
        return detach(questionSticker);
    }

    public EmojiSticker getEmojiStickerViewAndRemoveFromParent() {
        return detach(emojiSticker);
    }

    public void attachPollSticker(PollSticker sticker) {
        pollSticker = sticker;
        pollView = sticker;
        addContent(sticker);
    }

    public void attachQuestionSticker(QuestionSticker sticker) {
        questionSticker = sticker;
        addContent(sticker);
    }

    /** Shows a text with its attributes; hashtag styles a hashtag (true) or mention (false) tag. */
    public void applyAttributes(StoryTextAttributeObject attributes, boolean hashtag) {
        // The type is set first; showText then builds or reuses the text view, and only after that
        // can the hashtag background go on it.
        type = hashtag ? TypeEnum.hashtag : TypeEnum.mention;
        showText(attributes);
        if (textView != null) {
            textView.setBackground(attributes.getHashtagBackground());
        }
    }

    /** Shows a text entity with its attributes; isDefault marks the default style. */
    public void setTextAttributes(StoryTextAttributeObject attributes, boolean isDefault) {
        // A hashtag or mention keeps its type when restyled; anything else becomes text.
        if (type != TypeEnum.hashtag && type != TypeEnum.mention) {
            type = TypeEnum.text;
        }
        isDefaultStyle = isDefault;
        showText(attributes);
    }

    /** Shows a text entity at the size it was laid out with in the editor. */
    public void setTextAttributes(StoryTextAttributeObject attributes, int width, int height) {
        type = TypeEnum.text;
        showText(attributes);
        if (textView != null) {
            // Width is fixed to the editor's value while the height wraps the text.
            textView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void showText(StoryTextAttributeObject attributes) {
        textAttributes = attributes;
        // The text view is reused only while it is still a child here; otherwise all children,
        // sticker content included, are removed and a fresh TextView is added.
        if (textView == null || textView.getParent() != this) {
            removeAllViews();
            textView = new TextView(getContext());
            addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // A copy of the attribute text, spans included, so textData does not share an object with
        // the attributes; null text shows as empty.
        Spannable text = attributes.spannableString != null ? new SpannableString(attributes.spannableString) : new SpannableString("");
        textData.spannableString = text;
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, attributes.textSizeInDp);
        textView.setTextColor(attributes.getTextColor());
        textView.setTypeface(attributes.getTypeFace());
        textView.setGravity(StoryTextAttributeObject.getGravity(attributes));
        textView.setShadowLayer(attributes.getShadowRadius(), attributes.getShadowDx(), attributes.getShadowDy(), attributes.getShadowColor());
        // getLayout() is null until the view has been laid out, so the value read now may be null
        // and the posted task reads it again later.
        textView.post(() -> textData.layout = textView.getLayout());
        textData.layout = textView.getLayout();
    }

    /** The entity's text (a text, hashtag or mention entity), or "". */
    public String getText() {
        return textData.spannableString != null ? textData.spannableString.toString() : "";
    }

    public float getCenterX() {
        // getX includes translation, so this is the drawn centre of the view before scale.
        return getX() + getWidth() / 2f;
    }

    public float getCenterY() {
        return getY() + getHeight() / 2f;
    }

    public float getWidthAfterScale() {
        return getWidth() * getScaleX();
    }

    public float getHeightAfterScale() {
        return getHeight() * getScaleY();
    }

    public float getXAfterScale() {
        // Assumes scaling about the centre: e.g. x 100, width 200 and scale 1.5 give centre 200,
        // scaled width 300 and left 50.
        return getCenterX() - getWidthAfterScale() / 2f;
    }

    public float getYAfterScale() {
        return getCenterY() - getHeightAfterScale() / 2f;
    }

    public float getReverseRotationAngle() {
        return -getRotation();
    }

    public void setRotationAngle(float angle) {
        setRotation(angle);
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    private FrameLayout.LayoutParams frameParams() {
        // Uses the view's own params when they are FrameLayout ones, else the cached ones, else
        // new wrap-content params, so callers always get a non-null object to edit.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) params;
        } else if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layoutParams;
    }

    /**
     * Places the entity (dx, dy) pixels away from its base position, the place it had when the
     * gesture's fingers went down (setBasePosition); the offset is the whole drag so far.
     */
    public void moveBy(int dx, int dy) {
        // The position is the base plus the whole drag, not plus the last step: e.g. base 100 and
        // drags of 10 then 25 place it at 110 then 125.
        setX(baseX + dx);
        setY(baseY + dy);
    }

    /** Places the entity's left top corner at (x, y) in its container; updateTransform applies it. */
    public void moveTo(int x, int y) {
        FrameLayout.LayoutParams params = frameParams();
        // Top-left gravity makes the margins count from the container's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.leftMargin = x;
        params.topMargin = y;
        // Translation is cleared so the margins alone decide the place; otherwise an old offset
        // would be added on top.
        setTranslationX(0);
        setTranslationY(0);
    }

    public void updateTransform() {
        // Applying the params again is what makes the margin changes from moveTo take effect.
        setLayoutParams(frameParams());
        requestLayout();
    }

    public void applyPosition(int x, int y) {
        moveTo(x, y);
    }

    public void applyTransform() {
        updateTransform();
    }

    public void setBasePosition(int x, int y) {
        baseX = x;
        baseY = y;
    }

    /** Places the entity at its base position plus (x, y). */
    public void setOffset(int x, int y) {
        // Both offsets are stored so translateBy can add to them.
        offsetX = x;
        offsetY = y;
        setX(baseX + offsetX);
        setY(baseY + offsetY);
    }

    public void translateBy(int dx, int dy) {
        // A relative step: e.g. offset 10 and translateBy(5, 0) give offset 15, so x becomes baseX
        // + 15.
        setOffset(offsetX + dx, offsetY + dy);
    }

    /** Keeps the current scale, pivot and layout as the ones to go back to. */
    public void saveTransform() {
        savedScale = getScaleX();
        savedPivotX = getPivotX();
        savedPivotY = getPivotY();
        // A new params object, so later moveTo edits to the live params leave the snapshot
        // unchanged.
        savedLayoutParams = new FrameLayout.LayoutParams(frameParams());
        // The current drawn position becomes the new base and the offset restarts at zero, so
        // later translateBy steps count from here.
        baseX = (int) getX();
        baseY = (int) getY();
        offsetX = 0;
        offsetY = 0;
    }

    /** The entity's bounds in its container, scale included. */
    public RectF getEntityClickableRect() {
        // Rotation is not included: the rectangle is the scaled, unrotated box.
        float left = getXAfterScale();
        float top = getYAfterScale();
        return new RectF(left, top, left + getWidthAfterScale(), top + getHeightAfterScale());
    }

    public Attr getAttr() {
        Attr attr = new Attr();
        attr.left = (int) getX();
        attr.top = (int) getY();
        attr.width = getWidth();
        attr.height = getHeight();
        attr.scale = getScaleX();
        attr.rotation = getRotation();
        return attr;
    }

    public void setByAttr(Attr attr) {
        if (attr == null) {
            return;
        }
        // moveTo clears translation, so left and top from getAttr are reapplied as margins;
        // updateTransform then commits them.
        moveTo(attr.left, attr.top);
        setScale(attr.scale);
        setRotation(attr.rotation);
        updateTransform();
    }
}
