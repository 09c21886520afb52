/*
 * Holds one part of a small file upload: its part index, file id and bytes.
 */
package ir.velsavan.iptv.messanger.model;

import java.nio.ByteBuffer;

/**
 * One part of a small file upload as the uploader describes it: which part, of which file, and
 * its bytes.
 */
public class InputUploadFilePartObject {
    public int file_part;
    public long file_id;
    public ByteBuffer bytes;
}
