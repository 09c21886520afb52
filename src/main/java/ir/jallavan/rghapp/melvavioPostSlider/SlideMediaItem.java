/*
 * An immutable pair of a file and a video flag. Both are set once in the constructor and never
 * change afterwards.
 */
package ir.jallavan.rghapp.melvavioPostSlider;

import java.io.File;

/**
 * One slide of a post's media slider: the local file it shows (a picture or a video), as the
 * story editor takes it for the background of a shared post.
 */
public class SlideMediaItem {

    private final File file;
    public final boolean isVideo;

    public SlideMediaItem(File file, boolean isVideo) {
        this.file = file;
        this.isVideo = isVideo;
    }

    public File getFile() {
        return file;
    }
}
