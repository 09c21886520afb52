/*
 * A mutable record with public fields and no logic. Type separates audio from the two video kinds,
 * and unset fields keep Java's defaults of 0, false and null.
 */
package ir.jallavan.rghapp.messenger.objects;

/**
 * What a document is, beyond its file: audio (music or voice) with duration and performer, or
 * video / animation with its size. Built from a message's file when it is shown.
 */
public class DocumentAttribute {
    public Type type;
    /** Duration in seconds. */
    public int duration;
    public int width;
    public int height;
    public String fileName;
    public String performer;
    public boolean voice;
    public boolean round;
    public boolean supportsStreaming;

    public enum Type {
        Audio, Video, Animated
    }
}
