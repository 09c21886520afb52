// Stand-in for the analytics service the app reports user events to (not in this tree).
package ir.velsavan.iptv.helper;

import android.content.Context;

import logging.ErrorLogger;

/**
 * STAND-IN for the analytics service: screens report what the user did (a category opened, an
 * invite sent, a comment posted) as an event name and a value; here each event only goes to the
 * log, since the service itself is not available.
 */
public final class EventLogger {

    /**
     * Static use only; no instance can be made.
     */
    private EventLogger() {
    }

    public static void logEvent(Context context, String event, String value) {
        // Logged under the tag Analytics: event "invite" with value "sms" logs "invite = sms", and
        // a null or empty value logs just the event name.
        ErrorLogger.log("Analytics", event + (value == null || value.isEmpty() ? "" : " = " + value));
    }
}
