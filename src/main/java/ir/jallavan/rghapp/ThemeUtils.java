/*
 * Serves colours from one static map that three static blocks fill in textual order, and builds
 * shared paints and drawables from those colours. Class initialization runs top to bottom, so each
 * paint uses only keys already put, and a later put replaces an earlier one. init and
 * createCommonResources size the context-dependent paints and may run repeatedly. reloadResources
 * and applyChatBackground read the selected account's appearance setting, and only the second
 * posts didSetNewWallpaper to every valid account. The current theme and the theme list are
 * guarded by the class lock.
 */
package ir.jallavan.rghapp;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.HashMap;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;

/**
 * The app theme: colours looked up by key (the keys the views draw with), the shared paints that
 * message layouts and sheets draw with, and the app's typefaces.
 */
public class ThemeUtils {

    /** Colour used when a key is unknown. */
    private static final int FALLBACK_COLOR = 0xff000000;

    /**
     * Only the static blocks write this map, during class initialization, which the JVM completes
     * before other threads can use the class, so reads take no lock.
     */
    private static final HashMap<String, Integer> defaultColors = new HashMap<>();

    /** Message text paint; its metrics size the emoji in message text. */
    public static TextPaint textPaint;
    /** Message text size in dp, from the font size setting (16 until reloadResources reads it). */
    private static float messageTextSizeDp = 16;
    /** Inline keyboard button label paint; made by {@link #init(Context)}. */
    public static TextPaint keypadPaint;
    /** One-pixel divider lines under rows. */
    public static Paint dividerPaint;
    /** Scratch paint for the bottom alert's background and handle. */
    public static Paint sharedPaint;
    /** Scratch paint for the profile list sheet's background and handle. */
    public static Paint sheetPaint;

    static {
        // The third static block puts actionBarDefaultIcon again, so its white value replaces the
        // grey one put here.
        defaultColors.put("windowBackgroundWhite", 0xffffffff);
        defaultColors.put("actionBarDefaultIcon", 0xff757575);
        // Services home page cards.
        defaultColors.put("services_card_background", 0xffffffff);
        defaultColors.put("services_title_color", 0xff212121);
        defaultColors.put("services_sub_title_color", 0xff757575);
        defaultColors.put("services_btn_txt_color", 0xffffffff);
        defaultColors.put("services_btn_back_color", 0xff1e88e5);
        defaultColors.put("services_icon_title_color", 0xff424242);
        defaultColors.put("services_Banner_text_color", 0xffffffff);
        defaultColors.put("windowBackgroundGray", 0xfff0f0f0);
        defaultColors.put("melvavioBlueColor", 0xff3897f0);
        defaultColors.put("windowBackgroundWhiteBlackText", 0xff222222);
        defaultColors.put("windowBackgroundWhiteGrayText", 0xff838c96);
        defaultColors.put("windowBackgroundWhiteBlueText4", 0xff3a8ccf);
        defaultColors.put("divider", 0xffd9d9d9);
        defaultColors.put("windowBackgroundGrayShadow", 0xff000000);
        defaultColors.put("emptyListPlaceholder", 0xff959595);
        defaultColors.put("windowBackgroundWhiteHintText", 0xff979797);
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

        // 16 dp matches the starting messageTextSizeDp; init sets the size again from that field.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AndroidUtilities.dp(16));
        textPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        dividerPaint = new Paint();
        // A 1 pixel stroke for the divider lines that rows draw with drawLine.
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(getColor("divider"));
        sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sheetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /** Makes the paints that need the screen's context (the keyboard button labels). */
    public static void init(Context context) {
        if (context != null) {
            // The display is checked before the dp sizes below are worked out. Without a context,
            // the sizes are still set.
            AndroidUtilities.checkDisplaySize(context);
        }
        // Using messageTextSizeDp means a size read by reloadResources survives a later init.
        textPaint.setTextSize(AndroidUtilities.dp(messageTextSizeDp));
        // The paint is made only once, but its size is set again on every call.
        if (keypadPaint == null) {
            keypadPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            keypadPaint.setTypeface(getBoldTypeface());
        }
        keypadPaint.setTextSize(AndroidUtilities.dp(15));
    }

    /** The theme's colour for the key: the light theme's value, black when unknown. */
    public static int getColor(String key) {
        Integer color = defaultColors.get(key);
        // Unknown keys give opaque black.
        return color != null ? color : FALLBACK_COLOR;
    }

    /**
     * A copy of the drawable resource tinted with the theme colour of the key (for shadows and
     * dividers drawn in the theme's colour); null when the context is null.
     */
    public static Drawable getThemedDrawable(Context context, int resId, String colorKey) {
        if (context == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        // MULTIPLY scales each pixel by the colour: white parts take the colour and transparent
        // parts stay clear.
        drawable.setColorFilter(new PorterDuffColorFilter(getColor(colorKey), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    /**
     * A round button background of the given diameter: the colour, and the pressed colour while
     * the button is pressed.
     */
    public static Drawable createCircleSelectorDrawable(int size, int color, int pressedColor) {
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        normal.setSize(size, size);
        normal.setColor(color);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.OVAL);
        pressed.setSize(size, size);
        // Both states get the same intrinsic size, so the drawable measures size by size whether
        // pressed or not.
        pressed.setColor(pressedColor);
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    /** The same as getThemedDrawable. */
    public static Drawable getDrawable(Context context, int resId, String colorKey) {
        return getThemedDrawable(context, resId, colorKey);
    }

    /**
     * The underline background of the app's text fields: a line in the hint colour, or in the
     * text colour while the field has focus when alter is false.
     */
    public static Drawable getEditTextBackground(Context context, boolean alter) {
        GradientDrawable line = new GradientDrawable();
        // A transparent fill, so only the stroke is drawn.
        line.setColor(0);
        // alter picks the hint colour key; otherwise the input field key is used. Keys missing
        // from the map draw in black.
        line.setStroke(AndroidUtilities.dp(1), getColor(alter ? "windowBackgroundWhiteHintText" : "windowBackgroundWhiteInputField"));
        // Negative insets on the left, top and right push those sides of the stroke 2 dp outside
        // the bounds, leaving the bottom edge as the line.
        InsetDrawable inset = new InsetDrawable(line, -AndroidUtilities.dp(2), -AndroidUtilities.dp(2), -AndroidUtilities.dp(2), 0);
        StateListDrawable states = new StateListDrawable();
        GradientDrawable focused = new GradientDrawable();
        focused.setColor(0);
        // The focused state is a 2 dp stroke in the activated key's colour, inset the same way.
        focused.setStroke(AndroidUtilities.dp(2), getColor("windowBackgroundWhiteInputFieldActivated"));
        states.addState(new int[]{android.R.attr.state_focused}, new InsetDrawable(focused, -AndroidUtilities.dp(2), -AndroidUtilities.dp(2), -AndroidUtilities.dp(2), 0));
        states.addState(new int[0], inset);
        return states;
    }

    /** The app's text font. */
    public static Typeface getTypeface() {
        return getRegularTypeface();
    }

    /** The app's regular weight. */
    /** The typeface of tab titles (medium weight). */
    public static Typeface getTabTypeface() {
        return getMediumTypeface();
    }

    /** The paint of one-pixel row dividers, made on first use if init has not run. */
    public static Paint getDividerPaint() {
        // The static block already makes this paint, so this branch runs only after the public
        // field was set to null. The paint made here keeps the default stroke width of 0, a
        // hairline.
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setColor(getColor("divider"));
        }
        return dividerPaint;
    }

    /** The typeface of counters in badges (bold). */
    public static Typeface getBadgeTypeface() {
        return getBoldTypeface();
    }

    /** The typeface of action bar titles (medium weight). */
    public static Typeface getTitleTypeface() {
        return getMediumTypeface();
    }

    public static Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }

    /** The app's medium weight, from fonts/rmedium.ttf. */
    public static Typeface getMediumTypeface() {
        return AndroidUtilities.getTypeface("fonts/rmedium.ttf");
    }

    /** Tints a drawable with a colour (null does nothing). */
    public static void setDrawableColor(android.graphics.drawable.Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha and replaces its colours with the given colour.
            drawable.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN));
        }
    }

    /** The app's bold weight. */
    public static Typeface getBoldTypeface() {
        // A bold style of the default typeface, created on each call.
        return Typeface.create(getRegularTypeface(), Typeface.BOLD);
    }

    /** Title paint of chat and user rows (medium weight, 17 dp). */
    public static TextPaint nameTextPaint;
    /** Second-line paint of chat and user rows (15 dp, grey). */
    public static TextPaint subtitleTextPaint;
    /** Background paint of the unread counter badge in rows. */
    public static Paint badgePaint;
    /** Row icons before a title: 1 group, 2 channel, 3 bot, 4 secret or locked chat. */
    public static Drawable badgeOneDrawable;
    public static Drawable badgeTwoDrawable;
    public static Drawable badgeThreeDrawable;
    public static Drawable badgeFourDrawable;
    /** The verified mark after a title, and the tick drawn over it. */
    public static Drawable nameBadgeDrawable;
    public static Drawable nameBadgeOverlayDrawable;

    static {
        defaultColors.put("chats_name", 0xff222222);
        defaultColors.put("chats_message", 0xff8e959b);
        defaultColors.put("chats_unreadCounter", 0xff4ecc5e);
        defaultColors.put("chats_verifiedBackground", 0xff33a8e6);
        defaultColors.put("chats_verifiedCheck", 0xffffffff);
        defaultColors.put("chats_icon", 0xff8e959b);
        defaultColors.put("listSelector", 0x0f000000);
        defaultColors.put("chat_botSwitchToInlineText", 0xff4391cc);
        defaultColors.put("windowBackgroundWhiteGrayText4", 0xff808080);
        defaultColors.put("windowBackgroundWhiteGrayText8", 0xff6d6d72);
        defaultColors.put("windowBackgroundWhiteRedText4", 0xffcf3030);
        defaultColors.put("windowBackgroundWhiteRedText5", 0xffed3939);
        defaultColors.put("windowBackgroundWhiteValueText", 0xff3a95d5);
        defaultColors.put("windowBackgroundWhiteGreenText", 0xff26972c);
        nameTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        nameTextPaint.setTextSize(AndroidUtilities.dp(17));
        nameTextPaint.setColor(getColor("chats_name"));
        subtitleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        subtitleTextPaint.setTextSize(AndroidUtilities.dp(15));
        subtitleTextPaint.setColor(getColor("chats_message"));
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(getColor("chats_unreadCounter"));
        // The group and bot icons are ovals, and the channel and locked icons are squares with 2
        // dp rounded corners. All four are 12 dp, in the chats_icon colour.
        badgeOneDrawable = roundShape(12, getColor("chats_icon"), false);
        badgeTwoDrawable = roundShape(12, getColor("chats_icon"), true);
        badgeThreeDrawable = roundShape(12, getColor("chats_icon"), false);
        badgeFourDrawable = roundShape(12, getColor("chats_icon"), true);
        // The verified mark is a 14 dp oval, and its tick is a 6 dp oval drawn over it.
        nameBadgeDrawable = roundShape(14, getColor("chats_verifiedBackground"), false);
        nameBadgeOverlayDrawable = roundShape(6, getColor("chats_verifiedCheck"), false);
    }

    /** The verified mark and its tick under the names the profile header uses. */
    public static Drawable verifiedDrawable = nameBadgeDrawable;
    /**
     * These initializers stand below the static block, so they run after it and take the built
     * badges instead of null.
     */
    public static Drawable verifiedCheckDrawable = nameBadgeOverlayDrawable;
    /** A short shadow drawn above white list sections. */
    public static Drawable shadowDrawable;
    /** The white ground of list sections. */
    public static Paint backgroundPaint;

    /**
     * Makes the shared drawables and paints screens draw with (the section shadow and ground);
     * safe to call again.
     */
    public static void createCommonResources(Context context) {
        // init runs first, so the text paints are sized whenever the common resources are made.
        init(context);
        if (shadowDrawable == null) {
            // The gradient fades from faint black at the bottom to transparent at the top.
            GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{0x1a000000, 0x00000000});
            // A width of 0 leaves the width to the bounds; the intrinsic height is 3 dp.
            shadow.setSize(0, AndroidUtilities.dp(3));
            shadowDrawable = shadow;
        }
        // The null checks keep repeated calls from building anything twice. Only the background
        // colour is set again on each call.
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
        }
        backgroundPaint.setColor(getColor("windowBackgroundWhite"));
    }

    /** Makes the chat-row drawables (verified marks); fromChat is kept for the callers' shape. */
    public static void createChatResources(Context context, boolean fromChat) {
        // The common resources are built too, so a screen that calls only this method still gets
        // the shadow and the background paint.
        createCommonResources(context);
        // Points the verified fields back at the badges, whatever they were set to in the
        // meantime.
        verifiedDrawable = nameBadgeDrawable;
        verifiedCheckDrawable = nameBadgeOverlayDrawable;
    }

    private static Drawable roundShape(int sizeDp, int color, boolean rect) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(rect ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        if (rect) {
            // The rect shapes are squares with 2 dp rounded corners; the others are ovals of the
            // same size.
            shape.setCornerRadius(AndroidUtilities.dp(2));
        }
        shape.setColor(color);
        shape.setSize(AndroidUtilities.dp(sizeDp), AndroidUtilities.dp(sizeDp));
        return shape;
    }

    /**
     * Pressed-state background of tappable rows: a light overlay while pressed, clear otherwise;
     * on a white ground when whiteBackground is true.
     */
    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        StateListDrawable states = new StateListDrawable();
        android.graphics.drawable.ColorDrawable pressed = new android.graphics.drawable.ColorDrawable(getColor("listSelector"));
        // Pressed and selected share one ColorDrawable. The catch-all state, white or fully
        // transparent, comes last so it matches only when neither applies.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_selected}, pressed);
        states.addState(new int[0], new android.graphics.drawable.ColorDrawable(whiteBackground ? getColor("windowBackgroundWhite") : 0));
        return states;
    }

    /** Same as {@link #getEditTextBackground(Context, boolean)}. */
    public static Drawable createEditTextDrawable(Context context, boolean alter) {
        return getEditTextBackground(context, alter);
    }

    /** Same as {@link #getEditTextBackground(Context, boolean)}. */
    public static Drawable getEditTextDrawable(Context context, boolean alter) {
        return getEditTextBackground(context, alter);
    }


    /** The theme colour of the key (the services cards' name for getColor). */
    public static int getThemeColor(String key) {
        return getColor(key);
    }

    /** The font of body text (regular weight). */
    public static Typeface getTextTypeface() {
        return getRegularTypeface();
    }

    /** The app's default font (regular weight). */
    public static Typeface getDefaultTypeface() {
        return getRegularTypeface();
    }

    /** The font that stresses a value, e.g. the countdown's digits (bold). */
    public static Typeface getAccentTypeface() {
        return getBoldTypeface();
    }

    /** A colour theme of the chats: its id, its kind, and the chat background it comes with. */
    public static class ThemeInfo {
        public final String themeId;
        public final String themeType;
        public final ir.velsavan.iptv.model.messenger.ChatBackGroundObject defaultChatBackground;

        public ThemeInfo(String themeId, String themeType, ir.velsavan.iptv.model.messenger.ChatBackGroundObject defaultChatBackground) {
            this.themeId = themeId;
            this.themeType = themeType;
            this.defaultChatBackground = defaultChatBackground;
        }

        /** A dark kind of theme ("Dark" or "Night"). */
        public boolean isDark() {
            // A null type counts as not dark.
            return "Dark".equals(themeType) || "Night".equals(themeType);
        }

        /** The theme's kind as its name: "Light", "Dark" or "Night". */
        public String getName() {
            return themeType;
        }
    }

    private static ThemeInfo currentTheme;
    /** The chat background in use, as applyChatBackground last worked it out. */
    public static ir.velsavan.iptv.model.messenger.ChatBackGroundObject currentChatBackground;

    /** The theme in use: the app's one light theme, whose default background is a pale grey-blue. */
    public static synchronized ThemeInfo getCurrentTheme() {
        // Built lazily under the class lock, the same lock used by setThemes, getThemes and the
        // block in applyTheme.
        if (currentTheme == null) {
            ir.velsavan.iptv.model.messenger.ChatBackGroundObject background = new ir.velsavan.iptv.model.messenger.ChatBackGroundObject();
            background.chat_background_type = ir.velsavan.iptv.model.messenger.ChatBackGroundObject.BackGroundTypeEnum.Color;
            background.chat_background_color = new ir.velsavan.iptv.model.ColorObject("#E6EBEE");
            currentTheme = new ThemeInfo("default", "Light", background);
        }
        return currentTheme;
    }

    /**
     * Takes the chat background of the current theme from the selected account's appearance
     * settings (the theme's default when none was chosen) and tells every account's screens that
     * the background changed (didSetNewWallpaper).
     */
    public static void applyChatBackground() {
        currentChatBackground = chatBackgroundFromSettings();
        // Every valid account index below MAX_ACCOUNT_COUNT is told, with the new background as
        // the notification argument.
        for (int a = 0; a < org.jallavan.messenger.voip.ui.UserConfig.MAX_ACCOUNT_COUNT; a++) {
            if (org.jallavan.messenger.voip.ui.UserConfig.isValidAccount(a)) {
                NotificationCenter.getInstance(a).postNotificationName(NotificationCenter.didSetNewWallpaper, currentChatBackground);
            }
        }
    }

    private static ir.velsavan.iptv.model.messenger.ChatBackGroundObject chatBackgroundFromSettings() {
        int account = org.jallavan.messenger.voip.ui.UserConfig.selectedAccount;
        ir.velsavan.iptv.model.messenger.ChatBackGroundObject background = null;
        if (org.jallavan.messenger.voip.ui.UserConfig.isValidAccount(account)) {
            ir.velsavan.iptv.model.messenger.AppearanceSettingObject setting = ir.ralbefen.messenger.manager.MessengerPreferences.getInstance(account).getAppearanceSetting();
            background = setting != null ? setting.getChatBackground() : null;
        }
        // Falls back to the theme's default background when the account is invalid, has no
        // appearance setting, or has no chosen background.
        return background != null ? background : getCurrentTheme().defaultChatBackground;
    }

    /** The message text paint (the same object as textPaint); its size follows the font size setting. */
    public static TextPaint chatMessageTextPaint;
    /** The themes the server offers, in its order (the default light theme when none came). */
    private static final java.util.ArrayList<ThemeInfo> themes = new java.util.ArrayList<>();
    /**
     * Nothing in this class writes these two fields, so isAnimatingColor reports false and
     * getThemeAnimationValue reports 1.
     */
    private static boolean animatingColor;
    private static float themeAnimationValue = 1f;

    static {
        defaultColors.put("actionBarDefault", 0xff527da3);
        defaultColors.put("actionBarDefaultIcon", 0xffffffff);
        defaultColors.put("actionBarDefaultTitle", 0xffffffff);
        defaultColors.put("actionBarDefaultSubmenuItem", 0xff222222);
        defaultColors.put("actionBarDefaultSubmenuBackground", 0xffffffff);
        defaultColors.put("melvavio_add_post_actionBarTabLine", 0xff262626);
        defaultColors.put("melvavio_add_post_TabActiveText", 0xff262626);
        defaultColors.put("melvavio_add_post_actionBarTabUnactiveText", 0xff8e8e8e);
        defaultColors.put("melvavio_add_post_actionBarTabSelector", 0x0f000000);
        // Runs after the first block made textPaint, so after class initialization both names
        // refer to one paint, and a size set through either changes both.
        chatMessageTextPaint = textPaint;
    }

    /**
     * Takes the server's theme list: each entry's theme_id and type (Light, Dark, Night). The
     * current theme stays when the list still has it.
     */
    public static synchronized void setThemes(java.util.ArrayList<com.google.gson.JsonObject> list) {
        // The list is cleared first, so a null list leaves it empty, and getThemes then offers
        // only the current theme.
        themes.clear();
        if (list != null) {
            for (com.google.gson.JsonObject json : list) {
                if (json == null || !json.has("theme_id")) {
                    continue;
                }
                String id = json.get("theme_id").getAsString();
                // A missing type, or a JSON null type, counts as Light.
                String type = json.has("type") && !json.get("type").isJsonNull() ? json.get("type").getAsString() : "Light";
                ThemeInfo current = getCurrentTheme();
                // On a matching id the current theme's own object is reused, so the list holds the
                // identical object. Other entries copy its default background. Duplicate ids are
                // each added.
                themes.add(id.equals(current.themeId) ? current : new ThemeInfo(id, type, current.defaultChatBackground));
            }
        }
    }

    /** The themes to choose from; at least the current one. */
    public static synchronized java.util.ArrayList<ThemeInfo> getThemes() {
        // A copy, so callers can change the list they get without touching the stored one.
        java.util.ArrayList<ThemeInfo> result = new java.util.ArrayList<>(themes);
        if (result.isEmpty()) {
            result.add(getCurrentTheme());
        }
        return result;
    }

    /**
     * Makes the theme the current one and applies its chat background. save: keep the choice;
     * nightTheme: chosen by auto night mode, not by the user.
     */
    public static void applyTheme(ThemeInfo theme, boolean save, boolean nightTheme) {
        if (theme == null) {
            return;
        }
        // Only the assignment holds the lock. applyChatBackground then runs outside it and posts
        // to every account.
        synchronized (ThemeUtils.class) {
            currentTheme = theme;
        }
        applyChatBackground();
    }

    /**
     * Reads the appearance settings of the selected account again: the message text size, and
     * the chat background (without telling the screens; applyChatBackground does).
     */
    public static void reloadResources() {
        int account = org.jallavan.messenger.voip.ui.UserConfig.selectedAccount;
        if (org.jallavan.messenger.voip.ui.UserConfig.isValidAccount(account)) {
            ir.velsavan.iptv.model.messenger.AppearanceSettingObject setting = ir.ralbefen.messenger.manager.MessengerPreferences.getInstance(account).getAppearanceSetting();
            // A font size of 0 or less leaves the current text size in place.
            if (setting != null && setting.android_font_size > 0) {
                messageTextSizeDp = setting.android_font_size;
                // chatMessageTextPaint is textPaint, so the size of message text and of emoji in
                // it both change.
                chatMessageTextPaint.setTextSize(AndroidUtilities.dp(messageTextSizeDp));
            }
        }
        // Quietly: the screens that reload redraw themselves, and a reload may run inside a
        // list's layout, where a notification's redraw is not allowed.
        currentChatBackground = chatBackgroundFromSettings();
    }

    /** The chat background in use as a drawable: its colour, or null when it is not a colour. */
    public static android.graphics.drawable.Drawable getCachedWallpaper() {
        // Until a background has been worked out, the current theme's default is used.
        ir.velsavan.iptv.model.messenger.ChatBackGroundObject background = currentChatBackground != null ? currentChatBackground : getCurrentTheme().defaultChatBackground;
        // Only the colour field decides the result, not the background type. Each call returns a
        // new ColorDrawable.
        if (background != null && background.chat_background_color != null) {
            return new android.graphics.drawable.ColorDrawable(background.chat_background_color.getColor());
        }
        return null;
    }

    /** Whether a change of theme colours is being animated; the themes here switch at once. */
    public static boolean isAnimatingColor() {
        return animatingColor;
    }

    /** How far a theme change animation has come, 0..1 (1 when none runs). */
    public static float getThemeAnimationValue() {
        return themeAnimationValue;
    }
}
