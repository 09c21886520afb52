/*
 * Plain holder for a file message's id, name, size, MIME type, dimensions, duration, thumbnail,
 * inline object and document attributes.
 */
package model;

import ir.jallavan.rghapp.MediaAttachment;
import ir.jallavan.rghapp.messenger.objects.DocumentAttribute;
import ir.velsavan.iptv.model.FileInlineObject;

import java.util.ArrayList;

public class FileMessageInfo {
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
    public long duration;
    public long fileId;
    public String fileName;
    public long fileSize;
    public int height;
    public FileInlineObject inlineObject;
    public String mimeType;
    public MediaAttachment thumbnail;
    public int width;
}
