/*
 * Static helpers that read strings from the application context's resources and fall back to
 * system resources when there is no context. Most public methods are aliases that forward to
 * getString(int), getString(String, int), getFormattedString or wrap. wrap forces APP_LANGUAGE on
 * each context it creates, sets the JVM's default locale, and refreshes isRTL. Because the default
 * locale is set there, locale-dependent formatting elsewhere, such as DateSticker's date text,
 * follows it.
 */
package localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import ir.velsavan.iptv.ApplicationLoader;

/**
 * The app's one string and locale helper: looks up (and formats) string resources from code that
 * has no Context, looks a string up by its key name first, and wraps screens' base contexts in
 * the app's Persian locale.
 */
public class StringResources {

    /** The language every screen is shown in. */
    public static final String APP_LANGUAGE = "fa";

    /** Whether the app's language is written right to left. */
    public static volatile boolean isRTL = isRtlLanguage(APP_LANGUAGE);

    /**
     * The constructor is protected, so the class cannot be built from outside its package but can
     * be subclassed.
     */
    protected StringResources() {
    }

    private static Resources resources() {
        Context context = ApplicationLoader.applicationContext;
        // Before applicationContext is set, system resources are used, which hold only framework
        // resources.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /** The string resource's text. */
    public static String getString(int resId) {
        return resources().getString(resId);
    }

    /**
     * The string named key when the app defines one (a keyed override), else the given
     * resource's text.
     */
    /** The same as getString(int) (the share sheet's name for it). */
    public static String getResString(int resId) {
        return getString(resId);
    }

    /** The same as getString(int). */
    public static String getStringById(int resId) {
        return getString(resId);
    }

    /**
     * The key is looked up by name among the app's string resources and wins when it exists; a
     * null or empty key, no context, or no match falls back to resId.
     */
    public static String getString(String key, int resId) {
        Context context = ApplicationLoader.applicationContext;
        if (context != null && !TextUtils.isEmpty(key)) {
            // getIdentifier returns 0 when no string has that name.
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (id != 0) {
                return context.getResources().getString(id);
            }
        }
        return getString(resId);
    }

    /** Same as {@link #getString(String, int)}. */
    public static String getStringWithKey(String key, int resId) {
        return getString(key, resId);
    }

    /** Same as {@link #getString(String, int)}. */
    public static String getStringByKey(String key, int resId) {
        return getString(key, resId);
    }

    /** Same as {@link #getString(String, int)}. */
    public static String getLocalizedString(String key, int resId) {
        return getString(key, resId);
    }

    /** Same as {@link #getString(String, int)}. */
    public static String getKeyedString(String key, int resId) {
        return getString(key, resId);
    }

    /** Same as {@link #getString(String, int)}. */
    public static String getStringWithFallback(String key, int resId) {
        return getString(key, resId);
    }

    /** The resource's text with the arguments put in its placeholders. */
    public static String getFormattedString(int resId, Object... args) {
        // Resources.getString(id, args) fills the placeholders with String.format in the current
        // locale.
        return resources().getString(resId, args);
    }

    /** Same as {@link #getFormattedString(int, Object...)}. */
    public static String format(int resId, Object... args) {
        return getFormattedString(resId, args);
    }

    /** Same as {@link #getFormattedString(int, Object...)}. */
    public static String formatString(int resId, Object... args) {
        return getFormattedString(resId, args);
    }

    /** Same as {@link #getFormattedString(int, Object...)}. */
    public static String getStringWithArgs(int resId, Object... args) {
        return getFormattedString(resId, args);
    }

    /** The resource's text, formatted when arguments are given. */
    public static CharSequence getText(int resId, Object... args) {
        // With no arguments the styled text, spans included, is returned; with arguments the
        // result is a plain formatted String.
        return args == null || args.length == 0 ? resources().getText(resId) : getFormattedString(resId, args);
    }

    /** The base context with the app's language and its layout direction applied. */
    public static Context wrap(Context base) {
        Locale locale = new Locale(APP_LANGUAGE);
        // This changes the process-wide default locale, not just the returned context.
        Locale.setDefault(locale);
        // The configuration is copied, so the base context's own configuration is left unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // This is always true for "fa"; the field is volatile so other threads see the update.
        isRTL = isRtlLanguage(APP_LANGUAGE);
        return base.createConfigurationContext(configuration);
    }

    /** Same as {@link #wrap(Context)}. */
    public static Context wrapContext(Context base) {
        return wrap(base);
    }

    private static boolean isRtlLanguage(String language) {
        // Only these four language codes count as right to left.
        return "fa".equals(language) || "ar".equals(language) || "he".equals(language) || "ur".equals(language);
    }
}
