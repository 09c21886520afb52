/*
 * Holds the page in the older InstaProfileObject form, which
 * MelvavioProfileObject.createFromOldObject can convert.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of updateProfilePhoto (Melvavio): the page with its new photo.
 */
public class MelvavioUpdateProfilePhotoOutput {
    public InstaProfileObject profile;
}
