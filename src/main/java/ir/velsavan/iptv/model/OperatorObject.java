/*
 * A plain ListItem with public fields and no logic; list code reads name and pic_url directly.
 */
package ir.velsavan.iptv.model;

import presenter.ListItem;

/**
 * A mobile operator to buy a package or charge for: its name and logo.
 */
public class OperatorObject extends ListItem {
    public String id;
    public String name;
    public String pic_url;
}
