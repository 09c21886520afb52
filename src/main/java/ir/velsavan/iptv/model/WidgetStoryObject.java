/*
 * Wraps one story sticker. The constructor inspects the data's class, sets type and stores the
 * data in the matching field, leaving the others null, so readers switch on type and read that one
 * field. position places the sticker on the story in screen-independent units.
 */
package ir.velsavan.iptv.model;

/**
 * One interactive sticker of a story (a poll, an emoji slider, ...); the field matching its type
 * holds the sticker's data.
 */
public class WidgetStoryObject {

    /** The kind of sticker. */
    public enum WidgetTypeEnum {
        Poll,
        EmojiSlider,
        PostTest,
        QuestionTest,
        Hashtag,
        Mention
    }

    public WidgetTypeEnum type;
    public StoryPollObject poll;
    public EmojiSliderObject emoji_slider;
    public HashtagStoryObject hashtag;
    public MentionStoryObject mention;
    /** Where the sticker sits on the story. */
    public StoryPositionObject position;
    /** A post shared to a story (the post sticker); kept on this device only. */
    public transient MelvavioPostObject melvavioPostObject;
    /** A question shared to a story (the question sticker). */
    public StoryShareQuestionObject shareQuestionObject;

    public WidgetStoryObject() {
    }

    /** A widget for a sticker's data, its type following the data's class. */
    public WidgetStoryObject(Object widget, StoryPositionObject position) {
        this.position = position;
        // Data of any other class, or null, matches no branch: type and every data field stay
        // null, while position is still set.
        if (widget instanceof StoryPollObject) {
            type = WidgetTypeEnum.Poll;
            poll = (StoryPollObject) widget;
        } else if (widget instanceof EmojiSliderObject) {
            type = WidgetTypeEnum.EmojiSlider;
            emoji_slider = (EmojiSliderObject) widget;
        } else if (widget instanceof HashtagStoryObject) {
            type = WidgetTypeEnum.Hashtag;
            hashtag = (HashtagStoryObject) widget;
        } else if (widget instanceof MentionStoryObject) {
            type = WidgetTypeEnum.Mention;
            mention = (MentionStoryObject) widget;
        } else if (widget instanceof MelvavioPostObject) {
            // A post maps to PostTest and a shared question to QuestionTest, so these enum names
            // do not follow the data class names.
            type = WidgetTypeEnum.PostTest;
            melvavioPostObject = (MelvavioPostObject) widget;
        } else if (widget instanceof StoryShareQuestionObject) {
            type = WidgetTypeEnum.QuestionTest;
            shareQuestionObject = (StoryShareQuestionObject) widget;
        }
    }
}
