/*
 * Sends all logging to Android's Log class. The debug-line methods write at debug level only while
 * either static flag is true. The throwable methods always write at error level with the stack
 * trace. Every other method forwards to one of the two log overloads, so changing those two
 * changes every caller.
 */
package logging;

import android.util.Log;

/**
 * The app's one log sink: debug lines (SQL, queries, steps) go to logcat only while logging is
 * switched on, errors always do. The other logger names in the tree point here.
 */
public class ErrorLogger {

    private static final String DEFAULT_TAG = "app";

    /** Debug build switch; set by the application at start-up. */
    public static volatile boolean isDebug = false;
    /** Whether debug lines are written; follows {@link #isDebug} unless set on its own. */
    public static volatile boolean enabled = isDebug;

    protected ErrorLogger() {
    }

    /** Writes a debug line under the tag while logging is enabled. */
    public static void log(String tag, String message) {
        // Either flag turns debug lines on. enabled is copied from isDebug only once, when the
        // class loads, so setting isDebug later still takes effect through this check.
        if (enabled || isDebug) {
            // A null tag falls back to the default tag, and a null message is written as the text
            // null.
            Log.d(tag != null ? tag : DEFAULT_TAG, String.valueOf(message));
        }
    }

    /** Writes an error with its stack trace. */
    public static void log(Throwable throwable) {
        Log.e(DEFAULT_TAG, String.valueOf(throwable), throwable);
    }

    /** Same as {@link #log(Throwable)}, under the name some callers use. */
    public static void logError(Throwable throwable) {
        log(throwable);
    }

    /** Same as {@link #log(Throwable)}, under the name some callers use. */
    public static void logException(Throwable throwable) {
        log(throwable);
    }

    /** A debug line. */
    public static void debug(String tag, String message) {
        log(tag, message);
    }

    /** An error. */
    public static void error(Throwable throwable) {
        log(throwable);
    }
}
