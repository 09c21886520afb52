/*
 * The nested GameComment is reused by GameGetCommentsOutput for its list; the comment field stays
 * null until filled.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of addGameComment: the stored comment.
 */
public class GameAddCommentOutput {
    /** One comment of a game's chat. */
    public static class GameComment {
        public String id;
        public String text;
        public String author_title;
        public long time;
    }

    public GameComment comment;
}
