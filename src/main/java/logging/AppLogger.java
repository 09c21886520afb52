package logging;

/**
 * Name some callers use for {@link ErrorLogger}; its static methods are reached through it.
 */
public final class AppLogger extends ErrorLogger {

    private AppLogger() {
    }
}
