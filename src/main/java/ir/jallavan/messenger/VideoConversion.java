/*
 * Declares only the callback type that a conversion and its caller share; the private constructor
 * stops anyone making instances, so the outer class serves purely as a container for that
 * interface.
 */
package ir.jallavan.messenger;

/**
 * What a video conversion shares with whoever runs it: the callback through which the transcoder
 * reports how far it got and asks whether it should stop.
 */
public final class VideoConversion {

    private VideoConversion() {
    }

    /** Told of a running conversion's progress; asked between steps whether to stop. */
    public interface ProgressCallback {
        /** eta: milliseconds left (an estimate); progress: 0..1. */
        void onProgress(long eta, float progress);

        boolean isCancelled();
    }
}
