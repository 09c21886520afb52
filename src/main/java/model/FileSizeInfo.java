/*
 * Pairs an int count with a long size total.
 */
package model;

public class FileSizeInfo {
    public int count;
    public long size;
}
