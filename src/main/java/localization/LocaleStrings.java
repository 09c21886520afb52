package localization;

/**
 * Name some callers use for {@link StringResources}; its static methods are reached through it.
 */
public final class LocaleStrings extends StringResources {

    private LocaleStrings() {
    }
}
