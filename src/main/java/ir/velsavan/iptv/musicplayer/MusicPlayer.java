/*
 * Wraps one Android MediaPlayer in a lazily created singleton. play builds a fresh MediaPlayer,
 * prepares it asynchronously and starts it from the prepared callback; pause, resume and stop then
 * act on that same instance. The prepared flag guards every query, because duration and position
 * are read only after preparation. Every listener call goes through notifyCommand or notifyState,
 * which iterate over a copy, so a listener may remove itself while it is being notified. A ticker
 * posted on the main looper reports progress every 500 ms while audio plays.
 */
package ir.velsavan.iptv.musicplayer;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The app's single audio player: plays one PlayableAudioObject at a time and tells listeners
 * (playlist rows, the floating player) when the track, its state or its position changes.
 * Positions and lengths are in milliseconds.
 */
public class MusicPlayer {

    /** Commands sent to listeners through onCommand. */
    public static final String COMMAND_PLAY = "play";
    public static final String COMMAND_PAUSE = "pause";
    public static final String COMMAND_STOP = "stop";

    /** Told about every change of the player. */
    public interface PlayerListener {
        void onCommand(String command);

        void onProgressChanged();

        void onStateChanged();
    }

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * player.
     */
    private static volatile MusicPlayer instance;

    private final ArrayList<PlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayableAudioObject playingAudio;
    /**
     * Set only in the prepared callback and cleared on release; while it is false the MediaPlayer
     * may exist but is neither queried for position nor started.
     */
    private boolean prepared;

    /**
     * Re-posts itself every 500 ms only while isPlaying is true, so after a pause, completion or
     * release the loop ends on its next run; releasePlayer also removes any pending post.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                for (PlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onProgressChanged();
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (MusicPlayer.class) {
                if (instance == null) {
                    instance = new MusicPlayer();
                }
            }
        }
        return instance;
    }

    public void addListener(PlayerListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /** The track loaded in the player (playing or paused), or null. */
    public PlayableAudioObject getPlayingAudio() {
        return playingAudio;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** Starts the track from its start, replacing the one loaded. */
    public void play(PlayableAudioObject audio) {
        // Releasing first drops the old track's pending ticks before the new track is set.
        releasePlayer();
        playingAudio = audio;
        // A null track, or one without a URL, is still kept as playingAudio, but with no
        // MediaPlayer isLoaded is false, so duration and progress read 0; listeners get STOP.
        if (audio == null || audio.getAudioUrl() == null) {
            notifyCommand(COMMAND_STOP);
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        // Playback, the PLAY command and the first progress tick all wait for preparation, which
        // ends here rather than when play returns.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            notifyCommand(COMMAND_PLAY);
            handler.post(progressTicker);
        });
        // On completion the player and the track stay loaded and only listeners hear STOP, so
        // resume can start the same prepared player again.
        mediaPlayer.setOnCompletionListener(mp -> notifyCommand(COMMAND_STOP));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener; stop releases the player and clears the track.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stop();
            return true;
        });
        // setDataSource and prepareAsync can throw for a bad URL or a bad state; stop then
        // releases the half-built player and reports STOP.
        try {
            mediaPlayer.setDataSource(audio.getAudioUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stop();
            return;
        }
        // Listeners learn at once that the track changed, before it is prepared and playing.
        notifyState();
    }

    public void pause() {
        // Does nothing unless audio is actually playing, so a pause while the track is still
        // preparing is ignored and the track starts once prepared.
        if (isPlaying()) {
            mediaPlayer.pause();
            notifyCommand(COMMAND_PAUSE);
        }
    }

    public void resume() {
        // Needs a prepared player that is not running; the ticker is posted again because it ended
        // when playback stopped.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            notifyCommand(COMMAND_PLAY);
            handler.post(progressTicker);
        }
    }

    /** Stops and forgets the loaded track. */
    public void stop() {
        releasePlayer();
        playingAudio = null;
        notifyCommand(COMMAND_STOP);
    }

    /** The length of the track in ms when it is the loaded one and known, else 0. */
    public int getDuration(PlayableAudioObject audio) {
        // Example: asked before preparation, a 245 s track returns 245000 from its own duration
        // field; once it is prepared the player's value is used, and MediaPlayer's -1 for an
        // unknown length is clamped to 0.
        if (!isLoaded(audio)) {
            return 0;
        }
        if (prepared) {
            return Math.max(0, mediaPlayer.getDuration());
        }
        return audio.duration * 1000;
    }

    /** How far the track has played in ms when it is the loaded one, else 0. */
    public int getProgress(PlayableAudioObject audio) {
        // Before preparation the position is not read and 0 is returned.
        if (!isLoaded(audio) || !prepared) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Matches the same object, or another object with an equal non-null id, so a freshly built
     * copy of the playing track still reads its progress; either way a live MediaPlayer is
     * required.
     */
    private boolean isLoaded(PlayableAudioObject audio) {
        return audio != null && playingAudio != null && mediaPlayer != null
                && (audio == playingAudio || (audio.getId() != null && audio.getId().equals(playingAudio.getId())));
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTicker);
        if (mediaPlayer != null) {
            // Errors from release are swallowed so the fields below are always reset.
            try {
                mediaPlayer.release();
            } catch (Exception ignore) {
                // Already released with its session.
            }
        }
        mediaPlayer = null;
        prepared = false;
    }

    /**
     * Every command is followed by a state notification, so onStateChanged also fires after each
     * onCommand.
     */
    private void notifyCommand(String command) {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onCommand(command);
        }
        notifyState();
    }

    private void notifyState() {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged();
        }
    }
}
