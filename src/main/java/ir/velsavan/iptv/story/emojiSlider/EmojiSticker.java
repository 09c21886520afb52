/*
 * Lays out a question field on a themed rounded card and draws, below it, a track with an emoji
 * placed at a 0..1 progress. The bottom padding leaves a 40dp strip that onDraw paints and
 * handleTouch reads touches from, so those two methods must agree on its height. setSliderTheme
 * colours the card, the question, and the track paint together. getEmojiSliderObject reads the
 * current question and emoji.
 */
package ir.velsavan.iptv.story.emojiSlider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.EmojiSliderObject;

/**
 * The emoji-slider sticker of a story: a question above a track with an emoji handle that
 * viewers drag. In edit mode the question takes text and the handle can be dragged to try it.
 */
public class EmojiSticker extends FrameLayout {

    /** The sticker's column of fields. */
    private final LinearLayout content;

    /** Colour themes the editor cycles through. */
    public enum SliderTheme {
        /**
         * Each theme pairs a card colour with a text colour, and the text colour is also used for
         * the track and the emoji.
         */
        White(Color.WHITE, Color.BLACK), Black(Color.BLACK, Color.WHITE), Pink(0xffe91e63, Color.WHITE), Blue(0xff3897f0, Color.WHITE);

        public final int background;
        public final int text;

        SliderTheme(int background, int text) {
            this.background = background;
            this.text = text;
        }
    }

    private final EditText questionText;
    private final TextView emojiText;
    private final GradientDrawable background = new GradientDrawable();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SliderTheme theme = SliderTheme.White;
    private String emoji = "\uD83D\uDE0D";
    /**
     * The handle's place along the track, from 0 at the left padding to 1 at the right; it starts
     * in the middle.
     */
    private float progress = 0.5f;
    private boolean editMode = true;

    public EmojiSticker(Context context) {
        super(context);
        content = new LinearLayout(context);
        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout normally skips onDraw, and the track and emoji are drawn there.
        setWillNotDraw(false);
        int pad = AndroidUtilities.dp(12);
        // The 40dp bottom padding is the track strip, and nothing is laid out in it.
        setPadding(pad, pad, pad, AndroidUtilities.dp(40));
        background.setCornerRadius(AndroidUtilities.dp(12));
        setBackground(background);
        questionText = new EditText(context);
        questionText.setHint("?");
        questionText.setGravity(Gravity.CENTER);
        // A 216dp field plus the two 12dp side paddings makes the card 240dp wide.
        content.addView(questionText, new LinearLayout.LayoutParams(AndroidUtilities.dp(216), LinearLayout.LayoutParams.WRAP_CONTENT));
        emojiText = new TextView(context);
        emojiText.setText(emoji);
        // The starting colours go through the same path as later theme changes.
        setSliderTheme(theme);
    }

    public void setSliderTheme(SliderTheme theme) {
        this.theme = theme;
        background.setColor(theme.background);
        questionText.setTextColor(theme.text);
        trackPaint.setColor(theme.text);
        invalidate();
    }

    public SliderTheme getTheme() {
        return theme;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
        emojiText.setText(emoji);
        invalidate();
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        questionText.setEnabled(editMode);
    }

    public EditText getFocusEditText() {
        return questionText;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * A touch at (x, y) in the sticker's own coordinates: on the track it moves the handle and
     * is taken (true); elsewhere it is left to the caller.
     */
    public boolean handleTouch(float x, float y, int action) {
        // Only the bottom 40dp of the sticker is the track, and touches above it are returned
        // false for the caller. Before layout the width is 0 and every touch is declined.
        float trackTop = getHeight() - AndroidUtilities.dp(40);
        if (y < trackTop || getWidth() <= 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float left = getPaddingLeft();
            float right = getWidth() - getPaddingRight();
            // Progress is the clamped share of the padded width, e.g. left 24, right 456, x 240
            // gives 216 / 432 = 0.5, and x 10 gives 0. The Math.max(1f, …) keeps the division
            // finite when the padding leaves no width.
            progress = Math.max(0f, Math.min(1f, (x - left) / Math.max(1f, right - left)));
            invalidate();
        }
        // Other actions inside the strip, such as CANCEL, are still taken but leave the handle
        // where it was.
        return true;
    }

    /** The slider's data: the question and the emoji. */
    public EmojiSliderObject getEmojiSliderObject() {
        EmojiSliderObject object = new EmojiSliderObject();
        // The question is taken as typed, untrimmed.
        object.question = questionText.getText().toString();
        object.emoji_char = emoji;
        return object;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track line runs 20dp above the bottom edge, the middle of the padded strip.
        float y = getHeight() - AndroidUtilities.dp(20);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        trackPaint.setStrokeWidth(AndroidUtilities.dp(4));
        canvas.drawLine(left, y, right, y, trackPaint);
        trackPaint.setTextSize(AndroidUtilities.dp(24));
        trackPaint.setTextAlign(Paint.Align.CENTER);
        // The emoji is centred at the progress point, e.g. 0.5 puts it midway, and its baseline
        // sits 8dp below the line so the glyph rides over it.
        canvas.drawText(emoji, left + (right - left) * progress, y + AndroidUtilities.dp(8), trackPaint);
    }
}
