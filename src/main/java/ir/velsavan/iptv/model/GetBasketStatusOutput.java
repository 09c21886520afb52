/*
 * total_items is a long while basket_count is an int; both default to zero.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of the basket status call: how many baskets are open and how many items they hold.
 */
public class GetBasketStatusOutput {
    public int basket_count;
    public long total_items;
}
