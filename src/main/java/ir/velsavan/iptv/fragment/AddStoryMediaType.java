/*
 * Three cases; None means the editor has no media file of its own.
 */
package ir.velsavan.iptv.fragment;

/**
 * What the story editor was opened on: a video, a picture, or nothing of its own (a shared
 * widget, whose background comes from the shared post).
 */
public enum AddStoryMediaType {
    Video,
    Picture,
    None
}
