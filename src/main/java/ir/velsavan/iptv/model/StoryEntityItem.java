/*
 * Carries one story entity: storyEntityType says which kind it is, and the matching object field
 * holds its data. getSizeDp picks a dp width by kind, getPreviewRealWidth turns that width into
 * pixels and caps it by maxWidthInArray, and getPreviewPaddingPercentage gives a fixed padding
 * share.
 */
package ir.velsavan.iptv.model;

/**
 * One entry of the story sticker picker, or the data of a sticker placed on a story: its kind
 * and the object of that kind. Preview kinds open the matching editor when picked.
 */
public class StoryEntityItem {

    public enum StoryEntityTypeEnum {
        hashtagPreview, mentionPreview, pollPreview, emojiSliderPreview, questionPreview, quizPreview,
        sticker, emoji, clockPreview, datePreview, clock, date, quiz, poll, pollShare, question,
        questionShare, emojiSlider, post
    }

    public StoryEntityTypeEnum storyEntityType;
    public MelvavioClockObject clockObject;
    public MelvavioDateObject dateObject;
    public StoryQuizObject quizObject;
    public StoryPollObject pollObject;
    public MelvavioPostObject postObject;
    public StoryShareQuestionObject shareQuestionObject;
    public StoryQuestionObject questionObject;
    public EmojiSliderObject emojiSliderObject;
    /** The emoji or sticker text of an emoji entry. */
    public String emoji;
    /** Width in pixels a picker cell allows this preview, 0 for no cap. */
    public float maxWidthInArray;

    public StoryEntityItem() {
    }

    public StoryEntityItem(StoryEntityTypeEnum type) {
        this.storyEntityType = type;
    }

    /** Width in dp of the entry's preview in the picker. */
    public int getSizeDp() {
        if (storyEntityType == null) {
            // A missing kind gets the small 48 dp size, the same as emoji and stickers.
            return 48;
        }
        switch (storyEntityType) {
            case emoji:
            case sticker:
                return 48;
            case clockPreview:
            case datePreview:
            case clock:
            case date:
                return 96;
            default:
                // Every other kind, from polls to posts, gets 120 dp.
                return 120;
        }
    }

    /** Width in pixels the preview is drawn at before scaling (maxWidthInArray caps it). */
    public float getPreviewRealWidth() {
        float width = ir.jallavan.messenger.AndroidUtilities.dp(getSizeDp());
        // The cap applies only when maxWidthInArray is positive; for example, if dp(96) yields 192
        // and the cap is 150, the width is 150.
        return maxWidthInArray > 0 ? Math.min(width, maxWidthInArray) : width;
    }

    /** Padding on each side of a preview, as a share of its width. */
    public float getPreviewPaddingPercentage() {
        // The share is the same 10 percent for every kind.
        return 0.1f;
    }
}
