/*
 * Builds a white ScrollView around a vertical LinearLayout. For the emoji-slider type with a story
 * present, it requests up to 50 slider results for the story's id and appends one TextView per
 * result as they arrive. The request is held in compositeDisposable, so it ends with the screen.
 * Any other type, or a null story, leaves the list empty.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.observers.DisposableObserver;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.model.EmojiSliderResultObject;
import ir.velsavan.iptv.model.Melvavio;
import ir.velsavan.iptv.model.StoryObject;

/**
 * The answers to a story's sticker: for an emoji slider, each page that answered and where it
 * put the slider, as the server lists them (first 50).
 */
public class StoryAnswersFragment extends ActionBarHost {

    /**
     * The only type this screen fills; other values produce an empty scroll view.
     */
    public static final int TYPE_EMOJI_SLIDER = 1;

    private final StoryObject story;
    private final int type;

    public StoryAnswersFragment(StoryObject story, int type) {
        this.story = story;
        this.type = type;
        fragmentName = "StoryAnswersFragment";
    }

    @Override
    public View createView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        // Final so the observer can still add rows to it after createView has returned.
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(64), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        scrollView.addView(list);
        fragmentView = scrollView;
        if (type == TYPE_EMOJI_SLIDER && story != null) {
            // The null argument and the limit of 50 are passed straight to the data manager. Rows
            // are added in the order the output lists them.
            compositeDisposable.add(getMelvavioDataManager().getStoryEmojiResults(story.id, null, 50)
                    .subscribeWith(new DisposableObserver<Melvavio.GetEmojiResultsOutput>() {
                        @Override
                        public void onNext(Melvavio.GetEmojiResultsOutput output) {
                            // A reply with no result list adds no rows.
                            if (output.emoji_slider_results == null) {
                                return;
                            }
                            for (EmojiSliderResultObject result : output.emoji_slider_results) {
                                TextView row = new TextView(context);
                                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                                row.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
                                // A missing profile or username gives an empty name, so the row
                                // then shows only the answer percentage text after two spaces.
                                String name = result.profile != null && result.profile.username != null ? result.profile.username : "";
                                row.setText(name + "  " + result.answerPercentText);
                                list.addView(row);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }
        return fragmentView;
    }
}
