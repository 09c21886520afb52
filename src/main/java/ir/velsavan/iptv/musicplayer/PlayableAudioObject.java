/*
 * A list item with public string fields read through getters, a type that starts as music, and a
 * count of seconds that getDurationString formats for display.
 */
package ir.velsavan.iptv.musicplayer;

import java.util.Locale;

import presenter.ListItem;

/**
 * One track the in-app music player can play: an audio-on-demand episode or a music file, with
 * what the playlist row and the floating player show for it.
 */
public class PlayableAudioObject extends ListItem {

    /** Where the track comes from; aod items also show a subtitle (their programme). */
    public enum Type {
        aod,
        music
    }

    public String id;
    public String title;
    public String subtitle;
    public String image_url;
    public String audio_url;
    /** Length in seconds, as the server gives it; 0 when unknown. */
    public int duration;
    public Type type = Type.music;

    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getAudioUrl() {
        return audio_url;
    }

    /** The length as m:ss (or h:mm:ss), empty when unknown. */
    public String getDurationString() {
        if (duration <= 0) {
            return "";
        }
        // Example: 3725 seconds gives h 1, m 2, s 5 and prints 1:02:05; 125 seconds gives 2:05,
        // with the minutes unpadded when there are no hours.
        int h = duration / 3600;
        int m = (duration % 3600) / 60;
        int s = duration % 60;
        if (h > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }
}
