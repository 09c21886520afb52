/*
 * Starts one upload operation per uploadId for an account and tracks the running operations in a
 * map. The operation's listener removes the entry when the upload ends or fails. Each event is
 * then reposted on the UI thread through the account's NotificationCenter, with the operation as
 * argument. cancelUpload removes the entry first, then cancels the operation.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;

/**
 * Uploads whole files for one account (a picked wallpaper and its thumbnail, for example): each
 * upload runs a FileUploadOperationMessenger, and its end is told on the account's
 * NotificationCenter with the operation as argument (fileDidUpload, fileDidFailUpload, progress
 * as fileUploadProgressChanged); the caller tells its uploads apart by uploadInfo.uploadId.
 */
public class FileUploader {

    private static final Map<Integer, FileUploader> instances = new ConcurrentHashMap<>();

    private final int accountId;
    /**
     * Running operations by uploadId; an entry lives from just before start until done, failure or
     * cancel.
     */
    private final Map<Integer, FileUploadOperationMessenger> running = new ConcurrentHashMap<>();

    private FileUploader(int accountId) {
        this.accountId = accountId;
    }

    public static FileUploader getInstance(int accountId) {
        FileUploader uploader = instances.get(accountId);
        if (uploader == null) {
            synchronized (FileUploader.class) {
                uploader = instances.get(accountId);
                if (uploader == null) {
                    uploader = new FileUploader(accountId);
                    instances.put(accountId, uploader);
                }
            }
        }
        return uploader;
    }

    /** Starts uploading the file; a second call with a running uploadId is ignored. */
    public void uploadFile(File file, int uploadId) {
        // A null file is ignored, and so is an uploadId that is already running.
        if (file == null || running.containsKey(uploadId)) {
            return;
        }
        MessengerUploader.UploadInfo info = new MessengerUploader.UploadInfo();
        info.filePath = file.getAbsolutePath();
        info.fileName = file.getName();
        // Chosen by the name's ending, case-sensitive: "a.png" gives image/png, while "a.PNG" or
        // "a.webp" give image/jpeg.
        info.mime = file.getName().endsWith(".png") ? "image/png" : "image/jpeg";
        info.expectedSize = file.length();
        info.uploadId = uploadId;
        FileUploadOperationMessenger operation = new FileUploadOperationMessenger(accountId, info, false);
        operation.setListener(new FileUploadOperationMessenger.OperationListener() {
            @Override
            public void onFailed(FileUploadOperationMessenger op) {
                // Removed before posting, so a listener reacting to the failure can start the same
                // uploadId again.
                running.remove(uploadId);
                post(NotificationCenter.fileDidFailUpload, op);
            }

            @Override
            public void onStarted(FileUploadOperationMessenger op) {
            }

            @Override
            public void onProgress(FileUploadOperationMessenger op) {
                post(NotificationCenter.fileUploadProgressChanged, op);
            }

            @Override
            public void onDone(FileUploadOperationMessenger op) {
                running.remove(uploadId);
                post(NotificationCenter.fileDidUpload, op);
            }
        });
        // Stored before start, so a callback fired during start still finds the entry and removes
        // it.
        running.put(uploadId, operation);
        operation.start();
    }

    /** Stops an upload; nothing more is told about it. */
    public void cancelUpload(int uploadId) {
        FileUploadOperationMessenger operation = running.remove(uploadId);
        if (operation != null) {
            operation.cancel();
        }
    }

    private void post(final int id, final FileUploadOperationMessenger operation) {
        // Always posted on the UI thread, whatever thread the operation reports from.
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(accountId).postNotificationName(id, operation));
    }
}
