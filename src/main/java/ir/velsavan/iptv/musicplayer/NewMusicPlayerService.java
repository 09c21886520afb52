/*
 * Holds only a static helper; the private constructor keeps the class from being instantiated.
 */
package ir.velsavan.iptv.musicplayer;

import android.content.Context;

/**
 * Plain stand-in for the app's background playback service (the audio device and its
 * notification are not rebuilt here): playback runs in the one MusicPlayer, so stopping the
 * service stops and forgets the loaded track there, which tells the player's listeners.
 */
public final class NewMusicPlayerService {

    private NewMusicPlayerService() {
    }

    /** Stops playback, as the floating bubble's close target asks. */
    public static void stopPlayer(Context context) {
        // Uses the shared singleton, creating it first if needed; stop always sends STOP, so
        // listeners hear it even when nothing was loaded.
        MusicPlayer.getInstance().stop();
    }
}
