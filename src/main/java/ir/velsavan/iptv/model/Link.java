/*
 * A plain holder. type picks the kind of target, and each kind reads its own field: an action
 * enum, shortcut data, chat data or a notification object.
 */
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

    /** The app action an action link runs. */
    public enum EnumBannerAction {
        openPlayingMusic,
        openMelvavio,
        openMessenger
    }

    /**
     * Selects which of the per-kind fields below applies; the others may stay null.
     */
    public LinkTypeEnum type;
    public EnumBannerAction action;
    /** What an addshortcut link adds. */
    public AddShortcutDataInLink addshortcut_data;
    /** The chat an openchat link opens. */
    public OpenChatDataObject open_chat_data;
    /** The Melvavio notification a melvavioEvent link opens. */
    public MelvavioNewEventObject instaNewEventObject;
    /** The address for url links, or the target's id for the other kinds. */
    public String link_url;
    public String object_guid;

    /**
     * Leaves every field null, so only the fields the link's kind needs have to be filled.
     */
    public Link() {
    }
}
