/*
 * Plain fields filled from the reply; each stays null until the reply sets it.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of requestUploadFile (Melvavio): the file id, the server to upload to and the hash to
 * upload with.
 */
public class MelvavioRequestUploadFileOutput {
    public String file_id;
    public String server_url;
    public String hash_file_request;
}
