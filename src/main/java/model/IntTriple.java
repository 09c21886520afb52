/*
 * Three mutable int fields grouped as one value, each defaulting to zero.
 */
package model;

public class IntTriple {
    public int first;
    public int second;
    public int third;
}
