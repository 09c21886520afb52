/*
 * Holds a bot's button list for the list presenters. Each BotButtonSimpleObject picks its own cell
 * type from whether it has an image, and it records its selection in presenterIsSelected, which
 * the cells read back. BotButtonSelection only defines the enums for how selection choices are
 * fetched and searched.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;
import presenter.ListItem;

/**
 * The buttons a bot offers; each one is a BotButtonSimpleObject that the bot-button cells
 * (text, small image, big image) show and mark when picked.
 */
public class BotButtonObject extends ListItem {
    /**
     * Starts empty, so a bot without buttons still gives a list.
     */
    public ArrayList<BotButtonSimpleObject> buttons = new ArrayList<>();

    /** How a selection button gets its choices and how it searches them. */
    public static class BotButtonSelection {
        /** Local: the choices come with the button; Api: they are loaded page by page. */
        public enum GetType {
            Local,
            Api
        }

        /** Local: the shown choices are filtered; Api: the server is searched. */
        public enum SearchType {
            None,
            Local,
            Api
        }
    }

    /** One bot button: its caption, its picture and whether the user has picked it. */
    public static class BotButtonSimpleObject extends ListItem {
        public String id;
        public String text;
        public String image_url;
        public boolean presenterIsSelected;

        @Override
        public String getTitle() {
            return text;
        }

        /** A button with a picture shows it beside its text; one without shows the text alone. */
        @Override
        public PresenterItemType getPresenterType() {
            // If image_url is null or "", the button gets botTextOnly; any other text, even
            // spaces, gets botTextImageThumb.
            return image_url == null || image_url.isEmpty() ? PresenterItemType.botTextOnly : PresenterItemType.botTextImageThumb;
        }

        /**
         * Only stores the flag; redrawing the cell is left to the caller.
         */
        @Override
        public void setPresenterSelected(boolean selected) {
            presenterIsSelected = selected;
        }
    }
}
