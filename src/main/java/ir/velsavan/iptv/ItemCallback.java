/*
 * Callback that hands one selected ListItem back to whoever registered it.
 */
package ir.velsavan.iptv;

import presenter.ListItem;

public interface ItemCallback {

    void onItemSelected(ListItem i);

}
