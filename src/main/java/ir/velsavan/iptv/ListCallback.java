/*
 * Callback that delivers a loaded list whose elements may be any ListItem subtype.
 */
package ir.velsavan.iptv;

import java.util.ArrayList;

import presenter.ListItem;

public interface ListCallback {

    void onItemsLoaded(ArrayList<? extends ListItem> list);

}
