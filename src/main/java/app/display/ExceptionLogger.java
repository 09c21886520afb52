package app.display;

/**
 * No-op sink so callers can report exceptions without handling them further.
 */
public class ExceptionLogger {
    // Exceptions passed here are deliberately ignored.
    public static void log(Throwable throwable) {
    }
}
