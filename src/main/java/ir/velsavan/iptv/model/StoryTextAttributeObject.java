/*
 * Describes how a story text looks and turns that look into drawing values. Each property is an
 * enum. The static getNext methods step a property forward and wrap around, while hashtags and
 * mentions use their own three-step colour cycles. The instance getters derive typeface, colour,
 * glow and fill from the mix of font, background and colour, so they reflect the fields at the
 * moment they are called. getBackground also caches the last non-null layout it gets, and clone is
 * shallow, so the copy shares the spannable and the layout.
 */
package ir.velsavan.iptv.model;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.view.Gravity;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;

/**
 * How a text, hashtag or mention on a story looks: background, font, alignment, size (dp), colour
 * and colour style. The story editor cycles each property with its tool button; the getters turn
 * the choice into what a TextView needs (typeface, colour, shadow, background, gradient).
 */
public class StoryTextAttributeObject implements Cloneable {

    public enum BackGroundType {none, rounded, translucent}

    public enum TextFontEnum {classic, neon, strong, modern, typewriter}

    public enum TextAlignmentEnum {center, right, left}

    /** simple: one colour; the two-colour styles draw the text with a gradient. */
    public enum TextColorTypeEnum {simple, twoColorPink, twoColorOrange, twoColorBlue}

    public BackGroundType backGroundType;
    public TextFontEnum textFont;
    public TextAlignmentEnum textAlignmentType;
    public int textSizeInDp;
    /**
     * An ARGB colour; depending on font and background it becomes the text colour, the fill or the
     * neon glow.
     */
    public int color;
    public TextColorTypeEnum textColorType;
    /** The text itself, with its hashtag and mention links as URLSpans. */
    public Spannable spannableString;
    /** The text's last layout, so a line-hugging background can be drawn; may be null. */
    public Layout layout;

    public StoryTextAttributeObject(BackGroundType backGroundType, TextFontEnum textFont, TextAlignmentEnum alignment,
                                    int textSizeInDp, int color, TextColorTypeEnum textColorType) {
        this.backGroundType = backGroundType;
        this.textFont = textFont;
        this.textAlignmentType = alignment;
        this.textSizeInDp = textSizeInDp;
        this.color = color;
        this.textColorType = textColorType;
    }

    private static <T extends Enum<T>> T next(T value, T[] all) {
        // Steps to the next constant and wraps around; for TextFontEnum's five values, typewriter
        // (ordinal 4) gives (4+1)%5 = 0, which is classic. A null value throws.
        return all[(value.ordinal() + 1) % all.length];
    }

    public static TextFontEnum getNextTextFont(StoryTextAttributeObject a) {
        return next(a.textFont, TextFontEnum.values());
    }

    public static TextAlignmentEnum getNextAlignment(StoryTextAttributeObject a) {
        return next(a.textAlignmentType, TextAlignmentEnum.values());
    }

    public static BackGroundType getNextBackGround(StoryTextAttributeObject a) {
        return next(a.backGroundType, BackGroundType.values());
    }

    /** Hashtags cycle pink gradient, plain, blue gradient. */
    public static TextColorTypeEnum getNextHashtagTextColorType(StoryTextAttributeObject a) {
        // Any style other than pink or simple, orange included, restarts the cycle at pink.
        switch (a.textColorType) {
            case twoColorPink:
                return TextColorTypeEnum.simple;
            case simple:
                return TextColorTypeEnum.twoColorBlue;
            default:
                return TextColorTypeEnum.twoColorPink;
        }
    }

    /** Mentions cycle orange gradient, plain, blue gradient. */
    public static TextColorTypeEnum getNextMentionTextColorType(StoryTextAttributeObject a) {
        // Any style other than orange or simple restarts at orange, so a text that arrives with
        // the pink hashtag style enters the mention cycle at orange.
        switch (a.textColorType) {
            case twoColorOrange:
                return TextColorTypeEnum.simple;
            case simple:
                return TextColorTypeEnum.twoColorBlue;
            default:
                return TextColorTypeEnum.twoColorOrange;
        }
    }

    /** A gradient hashtag or mention sits on a white pill; a plain one on a translucent pill. */
    public static BackGroundType getHashtagOrMentionBackGroundByColorType(StoryTextAttributeObject a) {
        // Only simple gets the translucent pill; every gradient style gets rounded, which
        // getHashtagBackground draws as solid white.
        return a.textColorType == TextColorTypeEnum.simple ? BackGroundType.translucent : BackGroundType.rounded;
    }

    public static int getGravity(StoryTextAttributeObject a) {
        // center and any unmatched value fall to Gravity.CENTER, which centres on both axes; right
        // and left centre only vertically.
        switch (a.textAlignmentType) {
            case right:
                return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            case left:
                return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            default:
                return Gravity.CENTER;
        }
    }

    /** The font's name as shown on the font button. */
    public static String getFontStringByType(StoryTextAttributeObject a) {
        switch (a.textFont) {
            case neon:
                return "Neon";
            case strong:
                return "Strong";
            case modern:
                return "Modern";
            case typewriter:
                return "Typewriter";
            default:
                return "Classic";
        }
    }

    public static int getAlignmentIconIdByType(StoryTextAttributeObject a) {
        switch (a.textAlignmentType) {
            case right:
                return R.drawable.story_text_align_right;
            case left:
                return R.drawable.story_text_align_left;
            default:
                return R.drawable.story_text_align_center;
        }
    }

    public static int getBackgroundIconIdByType(StoryTextAttributeObject a) {
        switch (a.backGroundType) {
            case rounded:
                return R.drawable.story_text_background_rounded;
            case translucent:
                return R.drawable.story_text_background_translucent;
            default:
                return R.drawable.story_text_background_none;
        }
    }

    public Typeface getTypeFace() {
        // Only classic loads a bundled font through AndroidUtilities; the other fonts use
        // Android's built-in families.
        switch (textFont) {
            case strong:
                return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            case modern:
                return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            case typewriter:
                return Typeface.MONOSPACE;
            case neon:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            default:
                return AndroidUtilities.getTypeface("fonts/iranyekanwebbold.ttf");
        }
    }

    /**
     * The colour the text is drawn in: on a filled background it must stand out from the fill
     * (the fill takes the chosen colour), neon text is white with a glow of the chosen colour.
     */
    public int getTextColor() {
        // Neon is checked first, so neon text stays white whatever the background.
        if (textFont == TextFontEnum.neon) {
            return Color.WHITE;
        }
        if (backGroundType == BackGroundType.rounded) {
            // On the rounded fill, which takes the chosen colour, the text switches to black or
            // white to contrast; with the translucent background or none, the text keeps the
            // chosen colour.
            return isLight(color) ? Color.BLACK : Color.WHITE;
        }
        return color;
    }

    public float getShadowRadius() {
        // Neon glows with an 8dp blur in the chosen colour, which getShadowColor supplies; other
        // fonts get a zero radius and a transparent shadow.
        return textFont == TextFontEnum.neon ? AndroidUtilities.dp(8) : 0f;
    }

    public float getShadowDx() {
        return 0f;
    }

    public float getShadowDy() {
        return 0f;
    }

    public int getShadowColor() {
        return textFont == TextFontEnum.neon ? color : Color.TRANSPARENT;
    }

    /** The fill behind the text, or null without one. The layout gives its corner radius. */
    public Drawable getBackground(Layout layout) {
        // A null layout keeps the cached one, so later calls can pass null and still get the
        // line-based radius.
        if (layout != null) {
            this.layout = layout;
        }
        if (backGroundType == BackGroundType.none) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        float radius = AndroidUtilities.dp(8);
        if (this.layout != null && this.layout.getLineCount() > 0) {
            radius = Math.min(radius, (this.layout.getLineBottom(0) - this.layout.getLineTop(0)) / 2f);
        }
        drawable.setCornerRadius(radius);
        // rounded fills with the colour as it is; translucent keeps the RGB and forces the alpha
        // to 0x80, about half opacity, so opaque red 0xFFFF0000 becomes 0x80FF0000.
        int fill = backGroundType == BackGroundType.rounded ? color : (color & 0x00FFFFFF) | 0x80000000;
        drawable.setColor(fill);
        return drawable;
    }

    /** The pill behind a hashtag or mention. */
    public Drawable getHashtagBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AndroidUtilities.dp(6));
        // Solid white for the rounded case and white at alpha 0x66 otherwise, matching what
        // getHashtagOrMentionBackGroundByColorType assigns to gradient and simple styles.
        drawable.setColor(backGroundType == BackGroundType.rounded ? Color.WHITE : 0x66FFFFFF);
        return drawable;
    }

    /** A left-to-right gradient over the given box for the two-colour styles; null for simple. */
    public Shader getTextPaintShader(TextColorTypeEnum type, float left, float top, float right, float bottom) {
        int start;
        int end;
        // Reads the type passed in rather than textColorType; simple yields null, so callers must
        // handle a null shader.
        switch (type) {
            case twoColorPink:
                start = 0xFFE1306C;
                end = 0xFF833AB4;
                break;
            case twoColorOrange:
                start = 0xFFFCAF45;
                end = 0xFFF56040;
                break;
            case twoColorBlue:
                start = 0xFF4FC3F7;
                end = 0xFF3949AB;
                break;
            default:
                return null;
        }
        // The gradient runs along the line from (left, top) to (right, bottom), so it is
        // horizontal only when top equals bottom; CLAMP repeats the end colours beyond that line.
        return new LinearGradient(left, top, right, bottom, start, end, Shader.TileMode.CLAMP);
    }

    private static boolean isLight(int c) {
        // Weighted luminance against a threshold of 186: yellow (255,255,0) scores about 226 and
        // counts as light, while blue (0,0,255) scores about 29 and counts as dark.
        return (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) > 186;
    }

    @Override
    public StoryTextAttributeObject clone() {
        try {
            return (StoryTextAttributeObject) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable; it is rethrown as an error
            // rather than returning null.
            throw new AssertionError(e);
        }
    }
}
