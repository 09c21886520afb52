/*
 * Plain holder of a message's style spans; the list starts empty, so spans can be added without a
 * null check.
 */
package ir.velsavan.iptv.model.messenger;

import java.util.ArrayList;

/**
 * The formatting of a message text: a list of styled spans.
 */
public class MetaDataObject {
    public ArrayList<MetaDataPartObject> meta_data_parts = new ArrayList<>();
}
