/*
 * Highlights are NewsObject entries, the same type the news list replies use.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getCategoryHighlightList: the highlighted news of the category.
 */
public class GetCategoryHighlightListOutput {
    public ArrayList<NewsObject> highlights = new ArrayList<>();
}
