/*
 * A plain value holder for a video play span and the media's placement. It is copied with clone
 * when a segment takes it from the renderer.
 */
package ir.jallavan.rghapp;

/**
 * The part of a renderer's scene that a story segment keeps: which span of the video it plays
 * (ms), plus the media's placement at the time it was taken.
 */
public class GLSceneState implements Cloneable {
    public long videoPlaybackStartTime;
    public long videoPlaybackEndTime;
    public float mediaWidth;
    public float mediaHeight;
    public float mediaX;
    public float mediaY;
    public float mediaRotation;

    public long getVideoPlaybackStartTime() {
        return videoPlaybackStartTime;
    }

    public long getVideoPlaybackEndTime() {
        return videoPlaybackEndTime;
    }

    /**
     * Every field is a primitive, so the field-by-field copy from super.clone is fully independent
     * of the source.
     */
    @Override
    public GLSceneState clone() {
        try {
            return (GLSceneState) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
