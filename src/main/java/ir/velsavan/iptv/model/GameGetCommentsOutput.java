/*
 * Reuses the GameComment type nested in GameAddCommentOutput; the list starts empty.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getGameComments: comments newer than min_id.
 */
public class GameGetCommentsOutput {
    public ArrayList<GameAddCommentOutput.GameComment> comments = new ArrayList<>();
}
