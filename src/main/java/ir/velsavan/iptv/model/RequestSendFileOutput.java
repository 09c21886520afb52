/*
 * Plain reply with public fields; id is a long, while dc_id is a string.
 */
package ir.velsavan.iptv.model;

/**
 * Reply of requestSendFile: the file id, data centre, upload url and the hash to send the parts
 * with.
 */
public class RequestSendFileOutput {
    public long id;
    public String dc_id;
    public String upload_url;
    public String access_hash_send;
}
