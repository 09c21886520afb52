/*
 * Only the nested ListLoadListener lives here; the outer class has no state or methods, so
 * implementers refer to it as ListHelper.ListLoadListener.
 */
package ir.velsavan.iptv.helper;

import java.util.ArrayList;

import ir.velsavan.iptv.model.GetListOutput;
import presenter.ListItem;

/**
 * The callbacks of the paged lists: a list screen (or dialog) that loads its rows page by page
 * tells its owner of each page it added, and of a page that failed.
 */
public class ListHelper {

    /** Told after a page of rows was added to a list, or when a page could not be loaded. */
    public interface ListLoadListener {
        void onLoaded(ArrayList<? extends ListItem> items, GetListOutput output);

        void onFailure(Throwable t);
    }
}
