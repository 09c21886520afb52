/*
 * Pairs a camera mode with its display name as a list row; the list reads getTitle, which passes
 * through getName, and draws the row with the melvavioCameraType presenter.
 */
package ir.velsavan.iptv.model;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import presenter.ListItem;

/**
 * One mode of the Melvavio camera (normal, hands-free, live) in the mode picker under the
 * shutter.
 */
public class MelvavioCameraTypeItem extends ListItem {

    /** The camera modes. */
    public enum MelvavioCameraTypeEnum {
        normal,
        handsFree,
        live
    }

    public MelvavioCameraTypeEnum type;
    public String name;

    public MelvavioCameraTypeItem(MelvavioCameraTypeEnum type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        // A null name shows as an empty title instead of breaking the row's text.
        return name != null ? name : "";
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public PresenterItemType getPresenterType() {
        return PresenterItemType.melvavioCameraType;
    }
}
