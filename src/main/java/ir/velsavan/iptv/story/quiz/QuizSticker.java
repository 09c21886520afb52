/*
 * Builds a rounded card with a framed question field and three answer fields; a long press on an
 * answer marks it right and colours it with the theme. Every text edit, every change of right
 * answer, each delegate assignment, and each unlock re-runs checkLock, which tells the delegate
 * either that locking is possible or the first reason it is not. While locked, no lock state is
 * reported. A theme sets the card and frame colours and the question colour, then recolours the
 * right answer.
 */
package ir.velsavan.iptv.story.quiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The quiz sticker of a story: a question and answers, one of them marked right (tapping an
 * answer marks it). It can be locked only when the question, at least two answers and the right
 * answer are given; the delegate hears whether locking is possible and why not.
 */
public class QuizSticker extends FrameLayout {

    /** The sticker's column of fields. */
    private final LinearLayout content;

    /** Colour themes the editor cycles through. */
    public enum QuizTheme {
        /**
         * The theme colour is the accent, used for the question text, the frame, and the right
         * answer.
         */
        Blue(0xff3897f0), Purple(0xff8a3ab9), Green(0xff4caf50), Orange(0xffff9800);

        public final int color;

        QuizTheme(int color) {
            this.color = color;
        }

        /** The colours the sticker is drawn with in this theme. */
        public ThemeModel getThemeModel() {
            // The card is always white, whatever the theme.
            return new ThemeModel(this, color, Color.WHITE);
        }
    }

    /** A theme's colours: the accent (question, frame, right answer) and the card. */
    public static class ThemeModel {
        public final QuizTheme theme;
        public final int accentColor;
        public final int cardColor;

        public ThemeModel(QuizTheme theme, int accentColor, int cardColor) {
            this.theme = theme;
            this.accentColor = accentColor;
            this.cardColor = cardColor;
        }
    }

    /** Why a quiz cannot be locked yet. */
    public enum LockError {NoQuestion, NotEnoughAnswers, NoRightAnswer}

    /** Hears the sticker's lock state and answer selection. */
    public interface Delegate {
        Point toPoint(int x, int y);

        void onLockError(LockError error);

        void onLockEnabled();

        void onIndexChanged(int index);
    }

    private final EditText questionText;
    private final ArrayList<EditText> answerTexts = new ArrayList<>();
    private Delegate delegate;
    private QuizTheme theme = QuizTheme.Blue;
    /**
     * −1 means no answer is marked, which getLockError reports as NoRightAnswer.
     */
    private int rightIndex = -1;
    private boolean locked;
    private final GradientDrawable background = new GradientDrawable();

    public QuizSticker(Context context) {
        super(context);
        content = new LinearLayout(context);
        addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = AndroidUtilities.dp(12);
        setPadding(pad, pad, pad, pad);
        background.setCornerRadius(AndroidUtilities.dp(12));
        setBackground(background);
        // One watcher serves all four fields, and only afterTextChanged acts, so the lock state is
        // re-judged after every edit.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLock();
            }
        };
        questionText = new EditText(context);
        questionText.setHint("?");
        questionText.setGravity(Gravity.CENTER);
        questionText.addTextChangedListener(watcher);
        content.addView(questionText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // There are three answers, hinted A, B and C by adding the index to 'A'.
        for (int i = 0; i < 3; i++) {
            final int index = i;
            EditText answer = new EditText(context);
            answer.setHint(String.valueOf((char) ('A' + i)));
            answer.addTextChangedListener(watcher);
            // A long press marks the answer, using the index captured for this field.
            answer.setOnLongClickListener(v -> {
                setRightIndex(index);
                return true;
            });
            answerTexts.add(answer);
            content.addView(answer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // The delegate is still null here, so applying the first theme reports nothing.
        setTheme(theme);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        // A newly set delegate hears the current state at once, e.g. NoQuestion for an empty quiz.
        checkLock();
    }

    /** Marks the right answer. */
    public void setRightIndex(int index) {
        rightIndex = index;
        for (int i = 0; i < answerTexts.size(); i++) {
            // Only the field at index gets the accent colour, and every other field turns black.
            answerTexts.get(i).setTextColor(i == index ? theme.color : Color.BLACK);
        }
        if (delegate != null) {
            // The delegate hears the index change before the lock state that follows from it.
            delegate.onIndexChanged(index);
        }
        checkLock();
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /** Why the quiz cannot be locked now, or null when it can. */
    public LockError getLockError() {
        // The checks run in order and the first failure is returned, so an empty question hides
        // every later problem.
        if (questionText.getText().toString().trim().isEmpty()) {
            return LockError.NoQuestion;
        }
        int answers = 0;
        for (EditText answer : answerTexts) {
            if (!answer.getText().toString().trim().isEmpty()) {
                answers++;
            }
        }
        // For example, answers "Paris", "" and "Rome" count 2 and pass, but with right index 1 the
        // marked answer is blank and the result is NoRightAnswer.
        if (answers < 2) {
            return LockError.NotEnoughAnswers;
        }
        if (rightIndex < 0 || answerTexts.get(rightIndex).getText().toString().trim().isEmpty()) {
            return LockError.NoRightAnswer;
        }
        return null;
    }

    private void checkLock() {
        // Nothing is reported while locked or with no delegate.
        if (delegate == null || locked) {
            return;
        }
        LockError error = getLockError();
        if (error == null) {
            delegate.onLockEnabled();
        } else {
            delegate.onLockError(error);
        }
    }

    /** Locked, the fields no longer take text. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        questionText.setEnabled(!locked);
        for (EditText answer : answerTexts) {
            answer.setEnabled(!locked);
        }
        // Unlocking reports the current state again; locking reports nothing.
        if (!locked) {
            checkLock();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setTheme(QuizTheme theme) {
        setTheme(theme.getThemeModel());
    }

    public void setTheme(ThemeModel model) {
        this.theme = model.theme;
        background.setColor(model.cardColor);
        // The frame is 3dp wide in the accent colour.
        background.setStroke(AndroidUtilities.dp(3), model.accentColor);
        questionText.setTextColor(model.accentColor);
        // This re-applies the marked answer so it takes the new accent, which also calls
        // onIndexChanged and checkLock again.
        if (rightIndex >= 0) {
            setRightIndex(rightIndex);
        }
    }

    public QuizTheme getTheme() {
        return theme;
    }

    public EditText getDefaultFocusEditText() {
        return questionText;
    }
}
