package ir.jallavan.messenger;

/**
 * Switches fixed when the app is built, read by code that behaves differently in test builds.
 */
public class BuildFlags {

    /**
     * Whether every video message may be streamed while it downloads; off, so each video's own
     * supports-streaming attribute decides.
     */
    public static final boolean streamAllVideos = false;
}
