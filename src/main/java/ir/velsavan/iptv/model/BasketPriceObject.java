/*
 * Basket price row; price is kept as text, so no sum or formatting happens here.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * One price line of a basket: its title and the amount as text.
 */
public class BasketPriceObject extends ListItem {
    public String title;
    public String price;
}
