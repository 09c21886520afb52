/*
 * Plain data from a bot button; has_link is kept as its own flag, separate from link and
 * link_title.
 */
package ir.velsavan.iptv.model;

/**
 * What a bot button asks of the code scanner: the text of the "enter the code" button (and the
 * heading of the code entry screen), and an optional extra link shown under the camera.
 */
public class BarcodescanData {
    public String code_entry_message;
    public boolean has_link;
    public Link link;
    public String link_title;
}
