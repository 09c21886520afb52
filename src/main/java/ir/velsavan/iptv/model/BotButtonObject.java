package ir.velsavan.iptv.model;

import java.util.ArrayList;

import presenter.ListItem;

/**
 * The buttons a bot offers; each one is a BotButtonSimpleObject that the bot-button cells
 * (text, small image, big image) show and mark when picked.
 */
public class BotButtonObject extends ListItem {
    public ArrayList<BotButtonSimpleObject> buttons = new ArrayList<>();

    /** One bot button: its caption, its picture and whether the user has picked it. */
    public static class BotButtonSimpleObject extends ListItem {
        public String text;
        public String image_url;
        public boolean presenterIsSelected;

        @Override
        public String getTitle() {
            return text;
        }
    }
}
