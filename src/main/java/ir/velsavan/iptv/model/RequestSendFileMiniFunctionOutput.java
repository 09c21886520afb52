/*
 * Three string fields with no logic; file_id is a string here, unlike the long id of
 * RequestSendFileOutput.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of requestSendFileMini: the file's id, where its parts go and the key they go with.
 */
public class RequestSendFileMiniFunctionOutput {
    public String file_id;
    public String upload_url;
    public String access_hash_send;
}
