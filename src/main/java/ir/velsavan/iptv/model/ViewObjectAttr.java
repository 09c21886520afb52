/*
 * A pair of ids, view and element, that locates a button inside a mini app.
 */
package ir.velsavan.iptv.model;

/**
 * Where a mini-app button sits (its view and element), sent along with what the button uploads so
 * that the mini app knows which field the file belongs to.
 */
public class ViewObjectAttr {
    public String view_id;
    public String element_id;
}
