/*
 * Holds the account's sessions as the server lists them; the sessions list has no initializer, so
 * it stays null until filled, unlike the list fields of most other replies in this package.
 */
package ir.velsavan.iptv.model.messenger;

/**
 * Reply payload of getMySessions, read from MessangerOutput.data.
 */
public class GetMySessionsOutput2 {
    /** One signed-in device of the account. */
    public static class SessionObject {
        /** Sent back in TerminateSessionInput to end this session. */
        public String session_key;
        /**
         * Device and origin details of the session, kept as plain strings and shown only to tell
         * sessions apart.
         */
        public String app_name;
        public String device_model;
        public String ip;
        public String country;
        /** Last activity, in seconds. */
        public long time;
        /** True for the session of this device, which cannot be terminated from here. */
        public boolean is_current;
    }

    public java.util.ArrayList<SessionObject> sessions;
}
