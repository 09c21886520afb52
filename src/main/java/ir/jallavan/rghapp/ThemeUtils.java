package ir.jallavan.rghapp;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.HashMap;

import ir.jallavan.messenger.AndroidUtilities;

/**
 * The app theme: colours looked up by key (the keys the views draw with), the shared paints that
 * message layouts and sheets draw with, and the app's typefaces.
 */
public class ThemeUtils {

    /** Colour used when a key is unknown. */
    private static final int FALLBACK_COLOR = 0xff000000;

    private static final HashMap<String, Integer> defaultColors = new HashMap<>();

    /** Message text paint; its metrics size the emoji in message text. */
    public static TextPaint textPaint;
    /** Inline keyboard button label paint; made by {@link #init(Context)}. */
    public static TextPaint keypadPaint;
    /** One-pixel divider lines under rows. */
    public static Paint dividerPaint;
    /** Scratch paint for the bottom alert's background and handle. */
    public static Paint sharedPaint;
    /** Scratch paint for the profile list sheet's background and handle. */
    public static Paint sheetPaint;

    static {
        defaultColors.put("windowBackgroundWhite", 0xffffffff);
        defaultColors.put("windowBackgroundGray", 0xfff0f0f0);
        defaultColors.put("windowBackgroundWhiteBlackText", 0xff222222);
        defaultColors.put("windowBackgroundWhiteGrayText", 0xff838c96);
        defaultColors.put("windowBackgroundWhiteBlueText4", 0xff3a8ccf);
        defaultColors.put("divider", 0xffd9d9d9);
        defaultColors.put("dialogBackground", 0xffffffff);
        defaultColors.put("dialogBackgroundGray", 0xfff0f0f0);
        defaultColors.put("dialogButtonSelector", 0x0f000000);
        defaultColors.put("dialogScrollGlow", 0xfff5f6f7);
        defaultColors.put("dialogShadowLine", 0x12000000);
        defaultColors.put("dialogTextBlack", 0xff222222);
        defaultColors.put("graySection", 0xfff5f5f5);
        defaultColors.put("key_graySectionText", 0xff82868a);
        defaultColors.put("key_sheet_scrollUp", 0xffe1e4e8);
        defaultColors.put("melvavioBlackColor", 0xff262626);
        defaultColors.put("melvavioGrayColor", 0xff8e8e8e);
        defaultColors.put("melvavioFollowingBorderColor", 0xffdbdbdb);
        defaultColors.put("player_actionBarSubtitle", 0xff8a8a8a);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AndroidUtilities.dp(16));
        textPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(getColor("divider"));
        sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sheetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /** Makes the paints that need the screen's context (the keyboard button labels). */
    public static void init(Context context) {
        if (context != null) {
            AndroidUtilities.checkDisplaySize(context);
        }
        textPaint.setTextSize(AndroidUtilities.dp(16));
        if (keypadPaint == null) {
            keypadPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            keypadPaint.setTypeface(getBoldTypeface());
        }
        keypadPaint.setTextSize(AndroidUtilities.dp(15));
    }

    /** The theme's colour for the key: the light theme's value, black when unknown. */
    public static int getColor(String key) {
        Integer color = defaultColors.get(key);
        return color != null ? color : FALLBACK_COLOR;
    }

    /** The app's text font. */
    public static Typeface getTypeface() {
        return getRegularTypeface();
    }

    /** The app's regular weight. */
    public static Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }

    /** The app's medium weight, from fonts/rmedium.ttf. */
    public static Typeface getMediumTypeface() {
        return AndroidUtilities.getTypeface("fonts/rmedium.ttf");
    }

    /** The app's bold weight. */
    public static Typeface getBoldTypeface() {
        return Typeface.create(getRegularTypeface(), Typeface.BOLD);
    }

}
