/*
 * Uploads one local file to the messenger service in fixed-size parts. start() asks the server for
 * an upload slot, and the reply fills remoteId, uploadUrl and accessHashSend before uploadParts()
 * keeps up to maxRequests part requests open at once. Parts are read in order from one shared
 * FileInputStream, but their replies can arrive in any order. PartUploadCallback and
 * SpeedMeasureObserver handle replies, retries and the request cap by writing this object's
 * package-private fields, and FirstPartUploadCallback does the same for a first part sent on its
 * own by resumeWithSize. uploadNextPart reads nothing unless the status is uploading.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import io.reactivex.observers.DisposableObserver;

import app.rx.IoScheduler;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.messanger.model.InputUploadBigFilePartObject;
import ir.velsavan.iptv.messanger.model.InputUploadFilePartObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.RequestSendFileInput;
import ir.velsavan.iptv.model.RequestSendFileOutput;
import ir.velsavan.iptv.model.MelvavioRequestUploadFileInput;
import ir.velsavan.iptv.model.SendChatActivityInput;
import ir.ralbefen.messenger.manager.MessengerManager2;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import mainthread.MainScheduler;
import disposable.DisposableContainer;
import logging.ErrorLogger;
import org.jallavan.messenger.Utilities;

import io.reactivex.functions.Consumer;

public class FileUploadOperationMessenger {
    public MessengerUploader.UploadInfo uploadInfo;
    public String dcId;
    public boolean resumeMode;
    public boolean shouldSendFileInfo;
    public boolean resumeAllowed;
    /**
     * Taken from the requestSendFile reply and sent with every part request.
     */
    public String accessHashSend;
    /**
     * Filled from a part reply that carries a non-empty hash; the upload is not marked done while
     * it is null.
     */
    public String accessHashRec;
    public long startTime;
    long fileSize;
    /**
     * Stays zero until the requestSendFile reply arrives, and uploadParts does nothing while it is
     * zero.
     */
    public long remoteId = 0;
    int totalParts;
    private int partsSent;
    long confirmedBytes;
    OperationListener listener;
    Handler handler = new Handler();
    UploadingStatus status = UploadingStatus.notStarted;
    DisposableContainer disposables = new DisposableContainer();
    private FileInputStream fileStream;
    private int partIndex;
    /**
     * Defaults to 128 KiB and becomes 256 KiB in the constructor when ErrorLogger.enabled is set;
     * totalParts, the buffer size and the resume checks all derive from it.
     */
    int partSize = 128 * 1024;
    private boolean isBigFile;
    private long fileId;
    /**
     * Advances by the size of each read from the shared stream, so after a read it marks the end
     * of that part; bytes skipped for a separately sent first part are not counted.
     */
    private long uploadOffset;
    private byte[] chunkBuffer;
    /**
     * Above 5 MiB, requestSendFile starts with 3 parallel requests instead of 1; this is separate
     * from the 10 MiB isBigFile limit.
     */
    private long bigFileThreshold = 5 * 1024 * 1024L;
    private SharedPreferences prefs;
    long lastProgressTime;
    final int accountId;
    /**
     * Parts read and handed to sendPart whose reply has not yet been accounted for; it rises in
     * uploadNextPart and falls in SpeedMeasureObserver or when a part finally fails.
     */
    int activeRequests;
    boolean isFirstPartDone;
    boolean isLastPartSent;
    private long lastActivityTime;
    /**
     * Cap on activeRequests. It starts at 1, is raised to 3 for files over bigFileThreshold, and
     * SpeedMeasureObserver keeps it between 1 and 16.
     */
    int maxRequests = 1;
    /**
     * Incremented on every call to sendPart, retries included, and decremented when the call's
     * reply arrives; here it is only logged.
     */
    int inFlightApiCalls=0;
    /**
     * Wait in seconds before retry n, indexed by retryCount. The callbacks retry only while
     * retryCount is below 5, so only 1, 3, 5, 10 and 20 seconds are used, each plus up to 200 ms.
     */
    long[] retryDelays = new long[]{1, 3, 5, 10, 20, 20, 20, 20, 20};
    long lastSpeedTime;
    long lastSpeed = 0;
    long bytesSinceMeasure;
    int lastRequestCount;
    /**
     * When non-zero it overrides the file size, makes the big-part total -1, and stops
     * uploadNextPart until the file on disk holds a full part past uploadOffset.
     */
    int presetSize;
    private HashMap<String, HashMap<Integer, Long>> deliveredChunks = new HashMap<>();
    private HashMap<String, Long> uploadedMap = new HashMap<>();
    /**
     * Guards the request loop in uploadParts and the decrement of activeRequests in
     * SpeedMeasureObserver, which run on different threads.
     */
    final Object lock = new Object();
    String uploadUrl;
    boolean speedUp = true;
    private String fileMd5;


    /**
     * resumeAllowed copies resumeMode but is never cleared here. resumeWithSize clears resumeMode
     * later, yet the first part stays out of the part loop and completion still waits for
     * isFirstPartDone.
     */
    public FileUploadOperationMessenger(int accountId, MessengerUploader.UploadInfo uploadInfo, boolean resumeMode) {
        this.accountId = accountId;
        this.uploadInfo = uploadInfo;
        this.resumeMode = resumeMode;
        this.resumeAllowed = resumeMode;
        if (ErrorLogger.enabled) {
            partSize = 1024 * 256;
        }
    }

    // Uploads the first part on its own; the regular part loop starts from the second part when resuming
    void sendFirstPart(int retryCount, byte[] bytesArray) {
        MessangerApi messangerApi = MessangerApi.getInstance(accountId);
        // Kept zero-based; the request sends partNumber + 1, so the first part goes out as part 1.
        int partNumber = 0;
        messangerApi.uploadPart(uploadUrl, bytesArray, partNumber + 1, totalParts, accessHashSend, remoteId + "", new FirstPartUploadCallback(this,bytesArray,retryCount));
    }

    /**
     * Removes every resume key stored under the file's MD5 prefix and closes the shared stream;
     * each terminal path calls it.
     */
    void clearUploadInfo() {
        if (prefs == null)
            prefs = ApplicationLoader.applicationContext.getSharedPreferences("uploadinfo", Context.MODE_PRIVATE);
        prefs.edit()
                .remove(fileMd5 + "_time")
                .remove(fileMd5 + "_size")
                .remove(fileMd5 + "_uploaded")
                .remove(fileMd5 + "_id")
                .remove(fileMd5 + "_iv")
                .remove(fileMd5 + "_key")
                .remove(fileMd5 + "_ivc")
                .commit();
        try {
            if (fileStream != null) {
                fileStream.close();
                fileStream = null;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * The listener is told of the failure before the status changes. Disposing drops the pending
     * requestSendFile subscription and any retry timers.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        listener.onFailed(this);
        disposables.dispose();
        // A requestSendFile reply that arrives after this returns early because of this status.
        status = UploadingStatus.cancled;
        clearUploadInfo();
    }


    public int getMediaType() {
        return uploadInfo.mediaType;
    }

    public long getTotalSize() {
        return fileSize;
    }

    public long getConfirmedBytes() {
        return confirmedBytes;
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Runs only once, from notStarted; the listener must already be set because onStarted is
     * called on it first.
     */
    public void start() {
        if (status != UploadingStatus.notStarted) return;
        listener.onStarted(this);
        status = UploadingStatus.requestingSendFile;
        prefs = ApplicationLoader.applicationContext.getSharedPreferences("uploadinfo", Context.MODE_PRIVATE);
        requestSendFile();
    }

    private void requestSendFile() {
        MelvavioRequestUploadFileInput melvavioRequestUploadFileInput = new MelvavioRequestUploadFileInput();
        RequestSendFileInput requestSendFileInput = new RequestSendFileInput();
        // The server is told the file's current length, or uploadInfo.expectedSize in resume mode.
        requestSendFileInput.size = new File(uploadInfo.filePath).length();
        if (resumeMode) requestSendFileInput.size = uploadInfo.expectedSize;
        requestSendFileInput.file_name = uploadInfo.fileName;
        requestSendFileInput.mime = uploadInfo.mime;
        try {
            // Voice messages send no uploading activity; any exception here is ignored so it
            // cannot stop the upload.
            if (uploadInfo.sendUploadingAction && uploadInfo.messageObject.message.file_inline.type != FileInlineObject.FileInlineType.Voice) {
                lastActivityTime = System.currentTimeMillis();
                MessengerManager2.getInstance(accountId).sendChatActivity(uploadInfo.chatId, SendChatActivityInput.ActivityEnum.Uploading);
            }
        } catch (Exception e) {
        }

        // For example, a 6 MiB file is above the 5 MiB threshold and starts with 3 parallel part
        // requests.
        if (requestSendFileInput.size > bigFileThreshold) maxRequests = 3;
        disposables.add(ApiMessangerClient.getInstance(accountId)
                .requestSendFile(requestSendFileInput)
                .observeOn(IoScheduler.ioScheduler())
                .doOnNext(new Consumer<MessangerOutput<RequestSendFileOutput>>() {
                    @Override
                    public void accept(MessangerOutput<RequestSendFileOutput> output) throws Exception {
                        if (status == UploadingStatus.cancled) return;
                        accessHashSend = output.data.access_hash_send;
                        remoteId = output.data.id;
                        dcId = output.data.dc_id;
                        uploadUrl = output.data.upload_url;
                        status = UploadingStatus.uploading;
                        lastSpeedTime = System.currentTimeMillis();
                        startTime = System.currentTimeMillis();
                        // Lets a completion path report the finished upload to NetworkTaskManager;
                        // SpeedMeasureObserver clears it after reporting once.
                        shouldSendFileInfo = true;
                        uploadParts();
                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribeWith(new DisposableObserver<MessangerOutput<RequestSendFileOutput>>() {
                    @Override
                    public void onNext(MessangerOutput<RequestSendFileOutput> file) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed slot request ends the operation; no part has been sent yet.
                        status = UploadingStatus.error;
                        listener.onFailed(FileUploadOperationMessenger.this);
                    }

                    @Override
                    public void onComplete() {
                    }

                }));
    }

    public void uploadParts() {
        if (remoteId == 0) return;
        synchronized (lock) {
            // Fills only the free slots: with 1 active and a cap of 3, at most 2 new parts start.
            // The loop stops at the first part that cannot be sent.
            for (int a = activeRequests; a < maxRequests; a++) {
                if (!uploadNextPart()) break;
            }
        }
    }

    /**
     * In resume mode uploadNextPart reads only while this count stays more than two parts ahead of
     * uploadOffset.
     */
    long streamedBytes = 0;

    private boolean uploadNextPart() {
        if (resumeMode && streamedBytes < partSize * 2) return false;
        // With 128 KiB parts, streamedBytes at 512 KiB and uploadOffset at 256 KiB, 256 + 256 >=
        // 512, so the part waits.
        if (resumeMode && uploadOffset + partSize * 2 >= streamedBytes) return false;
        if (status != UploadingStatus.uploading) return false;

        try {
            try {
                // Refreshes the uploading chat activity at most once every 4 seconds.
                if (uploadInfo.sendUploadingAction && lastActivityTime < System.currentTimeMillis() - 4000 && uploadInfo.messageObject.message.file_inline.type != FileInlineObject.FileInlineType.Voice) {
                    lastActivityTime = System.currentTimeMillis();
                    MessengerManager2.getInstance(accountId).sendChatActivity(uploadInfo.chatId, SendChatActivityInput.ActivityEnum.Uploading);
                }
            } catch (Exception e) {
            }

            // The stream is opened on the first part, and the size, part count, buffer and MD5 key
            // are set up then.
            if (fileStream == null) {
                ErrorLogger.log("uploadTest","uploadTest streamCreating");
                File file = new File(uploadInfo.filePath);
                fileStream = new FileInputStream(file);
                if (resumeAllowed) {// when resuming, the first part is sent separately, so start from the second part (offset=partSize)
                    fileStream.skip(partSize);
                    partIndex = 1;
                }
                // Size precedence: presetSize, then expectedSize in resume mode, then the file's
                // current length.
                if (presetSize != 0) {
                    fileSize = presetSize;
                } else {
                    if (resumeMode) fileSize = uploadInfo.expectedSize;
                    else fileSize = file.length();
                }
                if (fileSize > 10 * 1024 * 1024) {
                    isBigFile = true;
                }
                // Ceiling division: a 300 KiB file with 128 KiB parts gives (300 + 127) / 128 = 3
                // parts.
                totalParts = (int) ((fileSize + partSize - 1) / partSize);
                // One buffer is reused for every read, so each part is copied out before sending.
                chunkBuffer = new byte[partSize];
                fileMd5 = Utilities.MD5(uploadInfo.filePath);
                long timeD = System.currentTimeMillis() / 1000;
                // Progress starts from the bytes already counted in uploadOffset.
                confirmedBytes = uploadOffset;
                ErrorLogger.log("uploadTest","uploadTest streamCreated");
            }
        } catch (Exception e) {
            ErrorLogger.log("uploadTest","uploadTest uploadRequest error1");
            ErrorLogger.log(e);
            listener.onFailed(this);
            handler.removeCallbacksAndMessages(null);
            clearUploadInfo();
            return false;
        }

        int currentRequestBytes;
        int part;
        long byteCount;
        try {
            if (presetSize != 0) {
                // The shared stream's channel size is the current file length, so with a preset
                // size a part is read only once it is fully on disk.
                if ((uploadOffset + partSize) > fileStream.getChannel().size()) {
                    ErrorLogger.log("uploadTest","uploadTest uploadRequest return1");
                    return false;
                }
            }

            if (partIndex >= totalParts) {
                ErrorLogger.log("uploadTest","uploadTest uploadRequest return2");
                return false;
            }


            // With 5 parts, partIndex 4 and 2 requests active, this returns false; each later
            // confirmation calls uploadParts again until activeRequests reaches 0.
            if (partIndex == totalParts - 1 && activeRequests > 0) {
                // Send the last part only after the other parts are uploaded
                ErrorLogger.log("uploadTest","uploadTest uploadRequest return3");
                return false;
            }

            // A read can return fewer than partSize bytes at the end of the file, and -1 when
            // nothing is left.
            currentRequestBytes = fileStream.read(chunkBuffer);
            ErrorLogger.log("currentRequestBytes", "current" + currentRequestBytes);

            if (currentRequestBytes == -1) {
                ErrorLogger.log("uploadTest","uploadTest uploadRequest return4");
                return false;
            }


            ByteBuffer bytes = ByteBuffer.allocate(0 + currentRequestBytes);
            // && binds tighter than ||, so this marks the last part on a short read, or, with no
            // preset size, when this index is the final one.
            if (currentRequestBytes != partSize || presetSize == 0 && totalParts == partIndex + 1) {
                isLastPartSent = true;
            }
            bytes.put(chunkBuffer, 0, currentRequestBytes);
            bytes.rewind();

            if (isBigFile) {
                InputUploadBigFilePartObject finalRequest = new InputUploadBigFilePartObject();
                finalRequest.file_part = partIndex;
                finalRequest.file_id = fileId;
                if (presetSize != 0) {
                    finalRequest.file_total_parts = -1;
                } else {
                    finalRequest.file_total_parts = totalParts;
                }
                finalRequest.bytes = bytes;

            } else {
                InputUploadFilePartObject finalRequest = new InputUploadFilePartObject();
                finalRequest.file_part = partIndex;
                finalRequest.file_id = fileId;
                finalRequest.bytes = bytes;

            }

            // The index is captured before partIndex advances, so the callback gets this part's
            // number.
            part = partIndex;
            byteCount = currentRequestBytes;
            uploadOffset += byteCount;
        } catch (Exception e) {
            ErrorLogger.log("uploadTest","uploadTest uploadRequest error1");
            ErrorLogger.log(e);
            listener.onFailed(this);
            handler.removeCallbacksAndMessages(null);
            clearUploadInfo();
            return false;
        }

        partsSent++;
        partIndex++;

        if (part >= totalParts) {
            ErrorLogger.log("uploadTest","uploadTest uploadRequest return4");
            return false;
        }
        // Counted only once the part will be sent; the matching decrement happens in the reply
        // handling.
        activeRequests++;
        ErrorLogger.log("byteSize", chunkBuffer.length + "");
        // Copies just the bytes read, so a retry resends the same data after the buffer is
        // overwritten.
        byte[] bytesArray = Arrays.copyOfRange(chunkBuffer, 0, currentRequestBytes);
        Log.e("UploadingStep", "uploadTest " + Integer.toHexString(bytesArray[0]) + (bytesArray.length > 1 ? Integer.toHexString(bytesArray[1]) : "") + " part_number:" + part + " totalPart:" + totalParts + "  isLastPart:" + isLastPartSent +
                " currentUploadRequetsCount" + activeRequests +" callingApiCount:"+inFlightApiCalls
        );

        if (part + 1 == 2 && Integer.toHexString(bytesArray[0]).contains("a2")) {
            ErrorLogger.log("videoUploadErrorrrr", "uploadtest videoUploadErrorrrr2");
        }

        if (part + 1 == 3 && Integer.toHexString(bytesArray[0]).contains("a2")) {
            ErrorLogger.log("videoUploadErrorrrr", "uploadtest videoUploadErrorrrr3");
        }

        // The first attempt uses retry count 0; the callbacks pass higher counts on retry.
        sendPart(0, bytesArray, part, totalParts, uploadOffset, byteCount);
        return true;
    }

    /**
     * Each call, first try or retry, counts one in inFlightApiCalls; the reply handler in
     * PartUploadCallback counts it back.
     */
    void sendPart(int retryCount, byte[] bytesArray, int part, int totalParts, long uploadOffset, long byteCount) {
        inFlightApiCalls++;
        MessangerApi messangerApi = MessangerApi.getInstance(accountId);
        // While resumeMode is set the total sent is 0; after resumeWithSize clears it, the real
        // count is sent.
        int partCount = resumeMode ? 0 : totalParts;
        if (part == 1 && Integer.toHexString(bytesArray[0]).contains("a2")) {
            ErrorLogger.log("videoUploadErrorrrr", "uploadtest videoUploadErrorrrr2");
        }

        if (part == 2 && Integer.toHexString(bytesArray[0]).contains("a2")) {
            ErrorLogger.log("videoUploadErrorrrr", "uploadtest videoUploadErrorrrr3");
        }
        messangerApi.uploadPart(uploadUrl, bytesArray, part + 1, partCount, accessHashSend, remoteId + "",
                new PartUploadCallback(this,bytesArray,byteCount,retryCount,part,partCount,uploadOffset));
    }

    /**
     * Opens its own stream, so the shared stream's position is untouched; it reads up to partSize
     * bytes from offset 0, and any exception is swallowed.
     */
    private void readAndSendFirstPart() {
        File file = new File(uploadInfo.filePath);
        try {
            FileInputStream firstPartStream = new FileInputStream(file);
            byte[] bytesArray = new byte[partSize];
            int currentRequestBytes = firstPartStream.read(bytesArray);
            ByteBuffer bytes = ByteBuffer.allocate(currentRequestBytes);
            bytes.put(bytesArray, 0, currentRequestBytes);
            bytes.rewind();
            byte[] tmp = Arrays.copyOfRange(bytesArray, 0, currentRequestBytes);
            sendFirstPart(0, tmp);
        } catch (Exception e) {
        }
    }

    /**
     * Called once the final size is known. Clearing resumeMode lifts the streamedBytes gate and
     * sends the real part total; the first part goes out on its own, then the part loop resumes.
     */
    public void resumeWithSize(long size) {
        resumeMode = false;
        fileSize = size;
        // For example, a 1 MiB size with 128 KiB parts gives 8 parts.
        totalParts = (int) ((fileSize + partSize - 1) / partSize);
        readAndSendFirstPart();
        uploadParts();
    }

    enum UploadingStatus {notStarted, requestingSendFile, uploading, error, done, cancled}

    public interface OperationListener {
        void onFailed(FileUploadOperationMessenger operation);

        void onStarted(FileUploadOperationMessenger operation);

        void onProgress(FileUploadOperationMessenger operation);

        void onDone(FileUploadOperationMessenger operation);
    }


}
