/*
 * A mutable pair of grid indexes; both fields can be changed after construction.
 */
package ir.velsavan.iptv.model;

/**
 * A cell of a grid: row i, column j (-1 when there is no free cell).
 */
public class Position {
    public int i;
    public int j;

    public Position(int i, int j) {
        this.i = i;
        this.j = j;
    }
}
