package ir.velsavan.iptv.model;

/**
 * Where a post sat in the explore grid (row and column), sent with getRelatedExplorePosts so the
 * server can continue the feed from that spot.
 */
public class MelvavioPostPosition {
    public int row;
    public int column;

    public MelvavioPostPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
