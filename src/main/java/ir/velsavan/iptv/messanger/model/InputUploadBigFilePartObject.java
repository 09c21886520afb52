/*
 * Holds one part of a big file upload: its part index, file id, total part count and bytes.
 */
package ir.velsavan.iptv.messanger.model;

import java.nio.ByteBuffer;

/**
 * One part of a big file upload; unlike a small one it carries the part count (-1 while the
 * final size is not known yet).
 */
public class InputUploadBigFilePartObject {
    public int file_part;
    public long file_id;
    public int file_total_parts;
    public ByteBuffer bytes;
}
