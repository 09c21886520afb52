package ir.velsavan.iptv.model;

/**
 * An in-app link: what kind of target it has and where it points. Banners, section cards, bot
 * buttons and server replies carry one; actions.ActionHandler follows it.
 */
public class Link {

    /** The kind of target a link opens. */
    public enum LinkTypeEnum {
        url,
        action,
        openchat,
        addshortcut,
        melvavioEvent
    }

    public LinkTypeEnum type;
    /** The address for url links, or the target's id for the other kinds. */
    public String link_url;
    public String object_guid;

    public Link() {
    }
}
