/*
 * Holds only the poll sticker's mode enum, and the private constructor prevents instances.
 */
package ir.velsavan.iptv.story.poll;

/** The poll sticker's modes while a story is made: being edited, or locked on the story. */
public class PollView {

    public enum PollAddStoryMode {EDIT, LOCK}

    private PollView() {
    }
}
