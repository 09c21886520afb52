/*
 * Holds the four values the request sends; file_size is a long, so sizes beyond the int range fit.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of requestUploadFile (Melvavio): asks where to upload a post or profile file.
 */
public class MelvavioRequestUploadFileInput {
    /** Kind of the file to upload. */
    public enum FileType {
        Picture,
        Video
    }

    public String profile_id;
    public String file_name;
    public long file_size;
    public FileType file_type;
}
