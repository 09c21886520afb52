/*
 * A ListItem whose getTitle returns section_title, which is null until that field is set.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A section header of a course list; SectionAdapter shows its title.
 */
public class SectionObject extends ListItem {
    public String section_title;

    @Override
    public String getTitle() {
        return section_title;
    }
}
