/*
 * A search-screen category that also serves as a list row of type searchTab. A tab either holds
 * child tabs in items, as flagged by has_tabs, or searches by type. With serverList, view_tag
 * names the server list to search. setMelvavioTab applies a preset and returns this, so the call
 * can be chained after construction.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import presenter.ListItem;

import java.util.ArrayList;

/**
 * A category of the search screen: its title and icon, and either the sub-tabs it opens or the
 * kind of results it searches (type, or a server list named by view_tag).
 */
public class TabObject extends ListItem {

    /** What a tab searches. */
    public enum TypeEnum {
        melvavioProfile,
        melvavioHashtag,
        melvavioPost,
        messenger,
        serverList
    }

    public String tab_id;
    public String title;
    public String image_url;
    public boolean has_tabs;
    public boolean has_suggestion;
    public ArrayList<TabObject> items = new ArrayList<>();
    public TypeEnum type;
    public String view_tag;
    public boolean presenterIsSelected;

    /** Makes this the Melvavio page search tab and returns it. */
    public TabObject setMelvavioTab() {
        type = TypeEnum.melvavioProfile;
        has_tabs = false;
        // Turns on suggestions and turns off sub-tabs, so the tab searches pages itself rather
        // than opening items.
        has_suggestion = true;
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.searchTab;
    }
}
