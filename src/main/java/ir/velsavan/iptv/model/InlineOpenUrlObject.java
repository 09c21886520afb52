/*
 * Built either empty or from an address and a title; the two-argument constructor leaves
 * internal_back_enable false unless it is set afterwards.
 */
package ir.velsavan.iptv.model;

/**
 * A link that a message or a button asks the app to open inside itself: the page address, the
 * title for the top bar, and whether back first steps through the page's own history.
 */
public class InlineOpenUrlObject {
    public String url;
    public String title;
    public boolean internal_back_enable;

    public InlineOpenUrlObject() {
    }

    public InlineOpenUrlObject(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
