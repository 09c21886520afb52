/*
 * Item extends ListItem so list code can show the choices; items starts empty and is filled from
 * the reply.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

import java.util.ArrayList;

/**
 * The periods and packages an operator sells, as choices for the purchase form.
 */
public class GetListPayObject {

    /**
     * One choice (a period, or a package within it). For a period, value names the packages to
     * pick from next; for a package, value is the product code and dec the amount to pay.
     */
    public static class Item extends ListItem {
        public String title;
        public String value;
        public String dec;

        /**
         * Plain getters with no fallback; they return null when the field was never set.
         */
        public String getValue() {
            return value;
        }

        public String getDec() {
            return dec;
        }

        /**
         * Lets ListItem-based lists show the period or package title.
         */
        @Override
        public String getTitle() {
            return title;
        }
    }

    public ArrayList<Item> items = new ArrayList<>();
}
