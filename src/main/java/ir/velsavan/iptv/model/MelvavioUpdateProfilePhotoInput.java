/*
 * The photo and its thumbnail each travel as a file id paired with its receive hash.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of updateProfilePhoto (Melvavio): the uploaded photo and thumbnail to use for a page.
 */
public class MelvavioUpdateProfilePhotoInput {
    public String profile_id;
    public String file_id;
    public String hash_file_receive;
    public String thumbnail_file_id;
    public String thumbnail_hash_file_receive;
}
