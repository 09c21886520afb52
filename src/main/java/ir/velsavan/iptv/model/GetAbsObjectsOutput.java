/*
 * The list of ChatAbsObject starts empty, not null, until the reply fills it.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * Reply of getAbsObjects: the short description of each chat asked for.
 */
public class GetAbsObjectsOutput {
    public ArrayList<ChatAbsObject> abs_objects = new ArrayList<>();
}
