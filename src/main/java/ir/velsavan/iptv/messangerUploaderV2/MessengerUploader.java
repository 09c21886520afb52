/*
 * Holds what one chunked messenger upload needs. UploadInfo names the local file, its mime and
 * media type, the target chat and message, and whether the chat shows an uploading action. It has
 * no behaviour; a FileUploadOperationMessenger reads these public fields as they are set.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import ir.jallavan.rghapp.messenger.objects.MessageItem;

/**
 * Creator of the messenger's chunked uploads. UploadInfo is what one
 * FileUploadOperationMessenger needs to know about the file it sends and the chat it goes to.
 */
public class MessengerUploader {

    /** The file of one upload and where it is going. */
    public static class UploadInfo {
        public String filePath;
        public String fileName;
        public String mime;
        /** Final size when known in advance (resume mode streams a file still being written). */
        public long expectedSize;
        public int mediaType;
        /** Whether the chat shows "uploading…" while this runs. */
        public boolean sendUploadingAction;
        public String chatId;
        public MessageItem messageObject;
        /** The caller's id for this upload, handed back with its notifications (0 when unused). */
        public int uploadId;
    }
}
