/*
 * Names the mini app, view and element the upload belongs to, plus the file's name, MIME type and
 * size.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of requestSendFileMini: a slot for a file a mini-app button uploads.
 */
public class RequestSendFileMiniFunctionInput {
    public String app_id;
    public String view_id;
    public String element_id;
    public String file_name;
    public String mime;
    public long size;
}
