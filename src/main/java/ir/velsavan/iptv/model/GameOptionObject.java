/*
 * Extends ListItem so list code can show it; getTitle returns text, which is null when unset.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * One answer option of a game question; UI_GameOption shows its text and the share of votes.
 */
public class GameOptionObject extends ListItem {
    public String id;
    public String text;

    @Override
    public String getTitle() {
        return text;
    }
}
