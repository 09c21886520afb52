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
}
