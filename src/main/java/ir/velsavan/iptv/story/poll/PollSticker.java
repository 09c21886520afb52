/*
 * Builds a white rounded card with a question field and two answer fields, and turns their text
 * into a StoryPollObject or fills them from one. setPollAddStoryMode enables the fields only in
 * EDIT, and getPollObject replaces blank answers with the field's hint. The static size helpers
 * work from two dp constants, scaled to three quarters for viewing, so callers can place a sticker
 * without measuring it. The offset getters report the padding, which is where the field column
 * begins.
 */
package ir.velsavan.iptv.story.poll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.StoryPollObject;

/**
 * The poll sticker of a story: a question field and two answer fields on a white card. While
 * being edited the fields take text; locked, they are fixed and {@link #getPollObject()} gives
 * the poll that is sent with the story.
 */
public class PollSticker extends FrameLayout {

    /** The sticker's column of fields. */
    private final LinearLayout content;

    /** Where the sticker is shown: in the story editor, or on a story being watched. */
    public enum PollStickerMode {ADD_STORY, VIEW_STORY}

    /**
     * These are sizes in dp for the editor, and getStickerWidth and getStickerHeight scale them
     * for VIEW_STORY.
     */
    private static final int WIDTH_DP = 240;
    private static final int HEIGHT_DP = 150;

    private final EditText questionText;
    private final ArrayList<EditText> answerTexts = new ArrayList<>();
    /**
     * It starts as EDIT, which matches the fields being enabled when they are created.
     */
    private PollView.PollAddStoryMode addStoryMode = PollView.PollAddStoryMode.EDIT;

    public PollSticker(Context context) {
        super(context);
        content = new LinearLayout(context);
        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = AndroidUtilities.dp(12);
        setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AndroidUtilities.dp(12));
        setBackground(background);
        questionText = new EditText(context);
        questionText.setHint("?");
        questionText.setGravity(Gravity.CENTER);
        content.addView(questionText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The answers are made in order, "YES" first, and getPollObject falls back to these hints
        // for empty answers.
        for (String hint : new String[]{"YES", "NO"}) {
            EditText answer = new EditText(context);
            answer.setHint(hint);
            answer.setGravity(Gravity.CENTER);
            answerTexts.add(answer);
            content.addView(answer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Width in pixels of a sticker in the given mode. */
    public static float getStickerWidth(PollStickerMode mode) {
        // ADD_STORY gives dp(240); VIEW_STORY uses float division, 240 × 3 / 4f = 180, so dp(180),
        // and the height becomes 112.5dp.
        return AndroidUtilities.dp(mode == PollStickerMode.ADD_STORY ? WIDTH_DP : WIDTH_DP * 3 / 4f);
    }

    /** Height in pixels of a sticker in the given mode. */
    public static float getStickerHeight(PollStickerMode mode) {
        return AndroidUtilities.dp(mode == PollStickerMode.ADD_STORY ? HEIGHT_DP : HEIGHT_DP * 3 / 4f);
    }

    public static float getDefaultWidth(PollStickerMode mode) {
        // The default size is the full sticker size for the mode.
        return getStickerWidth(mode);
    }

    public static float getDefaultHeight(PollStickerMode mode) {
        return getStickerHeight(mode);
    }

    /** Editing lets the fields take text; locking fixes them. */
    public void setPollAddStoryMode(PollView.PollAddStoryMode mode) {
        addStoryMode = mode;
        // Only EDIT enables the fields; LOCK disables them.
        boolean editable = mode == PollView.PollAddStoryMode.EDIT;
        questionText.setEnabled(editable);
        for (EditText answer : answerTexts) {
            answer.setEnabled(editable);
        }
    }

    public PollView.PollAddStoryMode getPollAddStoryMode() {
        return addStoryMode;
    }

    public EditText getDefaultFocusEditText() {
        return questionText;
    }

    /** Shows a poll's question and answers. */
    public void setPollObject(StoryPollObject poll) {
        // A null poll leaves every field as it was.
        if (poll == null) {
            return;
        }
        questionText.setText(poll.question);
        // This fills min(answer fields, choices) fields, so extra choices are dropped and missing
        // ones leave the fields' old text; a null list sets only the question.
        for (int i = 0; i < answerTexts.size() && poll.choices_list != null && i < poll.choices_list.size(); i++) {
            answerTexts.get(i).setText(poll.choices_list.get(i));
        }
    }

    /** The poll as typed: the question and the answers (an empty answer takes its hint). */
    public StoryPollObject getPollObject() {
        StoryPollObject poll = new StoryPollObject();
        poll.question = questionText.getText().toString();
        poll.choices_list = new ArrayList<>();
        for (EditText answer : answerTexts) {
            // Answers are trimmed and the question is not, so an untouched pair of answers comes
            // back as "YES" and "NO".
            String text = answer.getText().toString().trim();
            poll.choices_list.add(text.isEmpty() ? String.valueOf(answer.getHint()) : text);
        }
        return poll;
    }

    /** Shows text (for previews in the sticker picker). */
    public TextView getQuestionView() {
        return questionText;
    }

    /** Left of the poll card within the sticker, in pixels. */
    public float getPollViewOffsetX() {
        // The column is placed inside the 12dp padding, so the card's content starts at the
        // padding edge.
        return getPaddingLeft();
    }

    /** Top of the poll card within the sticker, in pixels. */
    public float getPollViewOffsetY() {
        return getPaddingTop();
    }
}
