/*
 * Displays the overall result of a story's emoji slider: a slider set to the average answer, the
 * slider's emoji placed along it, and a line giving the answer count. The constructor inflates,
 * wires and themes the views once. setData must then be called with a story to fill them in. The
 * see-answers row opens StoryAnswersFragment for whichever story setData stored last.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.EmojiSliderObject;
import ir.velsavan.iptv.model.StoryObject;

import localization.StringResources;

public class EmojiSliderResultView extends FrameLayout {
    public EmojiSliderObject emojiSlider;
    public StoryObject story;
    public Context context;

    public EmojiSliderResultView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.emoji_slider_result_cell, null);
        addView(view, LayoutHelper.createFrame(-1, -2, Gravity.RIGHT, 8, 8, 16, 8));
        seekbarContainer = view.findViewById(R.id.seekbarContainer);
        resultText = view.findViewById(R.id.textView);
        emojiText = view.findViewById(R.id.textViewEmoji);
        questionText = view.findViewById(R.id.textView1);
        countText = view.findViewById(R.id.textView2);
        seeAnswersView = view.findViewById(R.id.seeAnswersView);
        arrowIcon = view.findViewById(R.id.imageView);
        divider = view.findViewById(R.id.divider);


        // The slider is 200 wide, matching the 200-wide frame it is added with below. Clipping is
        // turned off on its container so the slider's contents can draw past the container's
        // bounds.
        slider = new EmojiSliderView(this.context, 200, true);
        seekbarContainer.setClipChildren(false);
        seekbarContainer.setClipToPadding(false);
        seekbarContainer.addView(slider, LayoutHelper.createFrame(200, 16, Gravity.LEFT));

        divider.setBackgroundColor(ThemeUtils.getColor("melvavioGrayColor"));
        divider.setAlpha(0.5f);
        resultText.setTextColor(ThemeUtils.getColor("melvavioGrayColor"));
        questionText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        countText.setTextColor(ThemeUtils.getColor("melvavioBlackColor"));
        arrowIcon.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor("melvavioBlackColor"), PorterDuff.Mode.SRC_ATOP));
        resultText.setTypeface(ThemeUtils.getRegularTypeface());
        questionText.setTypeface(ThemeUtils.getBoldTypeface());
        countText.setTypeface(ThemeUtils.getRegularTypeface());


        // The listener reads the story field at click time, so it opens the story from the latest
        // setData call. Nothing happens when the main activity is absent.
        seeAnswersView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApplicationLoader.mainActivity != null) {
                    ApplicationLoader.mainActivity.presentFragment(new StoryAnswersFragment(story, StoryAnswersFragment.TYPE_EMOJI_SLIDER));
                }
            }
        });
    }

    private FrameLayout seekbarContainer;
    private EmojiSliderView slider;
    private TextView resultText;
    private TextView emojiText;
    private TextView questionText;
    private TextView countText;
    private View seeAnswersView;
    private ImageView arrowIcon;
    private View divider;

    public void setData(StoryObject story) {
        this.story = story;
        emojiSlider = story.getEmojiSliderIfExist();
        if (emojiSlider != null) {
            // average_float_answer is scaled to a 0-100 progress, e.g. 0.37 becomes 37. The cast
            // truncates, so 0.999 gives 99.
            slider.setProgress((int) (emojiSlider.average_float_answer * 100));
            emojiText.setText(emojiSlider.emoji_char);

            // The %1$s and %2$s placeholders are replaced by hand: the first with the formatted
            // count, the second with one of two suffix strings chosen by whether the count exceeds
            // 1. Zero answers hide the see-answers row and use a separate string instead.
            if (emojiSlider.answer_count > 0) {
                seeAnswersView.setVisibility(View.VISIBLE);
                resultText.setText(StringResources.getString(R.string.melvavioEmojiSliderResultCount).
                        replace("%1$s", NumberFormatter.formatNumber(emojiSlider.answer_count)).
                        replace("%2$s", emojiSlider.answer_count > 1 ? "اند" : "است"));
            } else {
                seeAnswersView.setVisibility(View.GONE);
                resultText.setText(StringResources.getString(R.string.melvavioEmojiSliderResultCountZero));
            }
            // Progress is read back from the seek bar rather than taken from the answer, so the
            // value the bar holds after setProgress drives the emoji position.
            float percent = slider.seekBar.getProgress() * 1f / 100f;
            // Offset = progress fraction × (container width − both bar paddings) − half the emoji
            // width + right padding. E.g. progress 37, width 600, paddings 20 and 20, emoji width
            // 40: 0.37 × 560 = 207.2, minus 20, plus 20, truncated to 207.
            int translationX = (int) (percent * ((seekbarContainer.getWidth() - slider.seekBar.getPaddingRight() - slider.seekBar.getPaddingLeft())) - emojiText.getWidth() / 2 + slider.seekBar.getPaddingRight());
            // Negative offsets, which occur at low progress or while the views still report zero
            // width, are clamped to 0 before being stored as the emoji's right margin.
            translationX = Math.max(0, translationX);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emojiText.getLayoutParams();
            layoutParams.rightMargin = translationX;
        } else {
            // Without a slider, the progress, emoji and text are cleared so no values from an
            // earlier story remain.
            seeAnswersView.setVisibility(View.GONE);
            slider.setProgress(0);
            resultText.setText("");
            emojiText.setText("");
        }
    }
}
