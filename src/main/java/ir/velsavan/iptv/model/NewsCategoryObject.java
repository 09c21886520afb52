/*
 * Holds one news category for a tiled grid: list code reads its name through getTitle, while the
 * position fields place its tile.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A news category: its title and thumbnail, and where its tile sits in the category grid
 * (order, its size in grid cells xAxis/yAxis, and its corners X1,Y1 - X2,Y2 in percent of the grid width).
 */
public class NewsCategoryObject extends ListItem {
    public String id;
    public String title;
    public String thumb_Url;
    public int listType;
    public int order;
    public int xAxis;
    public int yAxis;
    public float X1;
    public float Y1;
    public float X2;
    public float Y2;

    /**
     * Returns the title field as it is, null included.
     */
    @Override
    public String getTitle() {
        return title;
    }
}
