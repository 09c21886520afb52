/*
 * A single category_id string, null until the caller sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Body of getCategoryHighlightList: the highlighted items of a news category.
 */
public class GetCategoryHighlightsInput {
    public String category_id;
}
