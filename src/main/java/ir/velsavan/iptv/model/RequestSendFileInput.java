/*
 * Describes the file before upload; size is a long, wide enough for values past the int range.
 */
package ir.velsavan.iptv.model;

/**
 * Payload of requestSendFile: asks where to upload a file before sending it.
 */
public class RequestSendFileInput {
    public String file_name;
    public String mime;
    public long size;
}
