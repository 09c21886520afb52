/*
 * The list starts empty, so a result with no media holds an empty list rather than null.
 */
package ir.velsavan.iptv.model;

import java.util.ArrayList;

/**
 * The result of reading the device's gallery: its photos and videos, newest first.
 */
public class GalleryResultObject {
    public ArrayList<MelvavioGalleryObject> galleryObjectArray = new ArrayList<>();
}
