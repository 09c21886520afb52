/*
 * Runs on the IO scheduler after a part is confirmed. It updates byte counts and progress and
 * frees the request slot, and at least six seconds after the last measurement it retunes
 * owner.maxRequests from the measured throughput. It then either finishes the upload or refills
 * the free slots through uploadParts.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import android.util.Log;

import io.reactivex.observers.DisposableObserver;

import app.messenger.NetworkTaskManager;
import ir.velsavan.iptv.model.SendFileOutput;
import logging.ErrorLogger;

class SpeedMeasureObserver extends DisposableObserver<Integer> {
    final PartUploadCallback cb;
    final Object response;

    SpeedMeasureObserver(PartUploadCallback cb, Object response) {
        this.cb = cb;
        this.response = response;
    }

    @Override
    public void onNext(Integer integer) {
        // Bytes since the last speed measurement, reset whenever a new measurement is taken.
        cb.owner.bytesSinceMeasure += cb.bytes.length;
        SendFileOutput output = (SendFileOutput) response;
        if (output != null && output.access_hash_rec != null && output.access_hash_rec.length() != 0) {
            cb.owner.accessHashRec = output.access_hash_rec;
        }

        cb.owner.confirmedBytes += cb.byteCount;
        // Progress is reported at most every 400 ms, except within the last 1000 bytes of the
        // file, so the final progress is not skipped.
        if (System.currentTimeMillis() - cb.owner.lastProgressTime > 400 || cb.owner.confirmedBytes > cb.owner.fileSize - 1000) {
            cb.owner.lastProgressTime = System.currentTimeMillis();
            cb.owner.listener.onProgress(cb.owner);
        }

        // Uses the same lock as uploadParts so the slot count doesn't change during its loop.
        synchronized (cb.owner.lock) {
            cb.owner.activeRequests--;
        }

        // Every 6 seconds, adjust the number of parallel requests from the measured speed
        long time = System.currentTimeMillis() - cb.owner.lastSpeedTime;
        if (time > 6000) {
            cb.owner.lastSpeedTime = System.currentTimeMillis();

            long countLast = cb.owner.bytesSinceMeasure;
            cb.owner.bytesSinceMeasure = 0;
            // Gives bytes per 100 ms: 3,000,000 bytes in 6000 ms yields 50,000.
            countLast *= 100;
            countLast /= time;
            Log.e("Uploading Speed Measure", " Uploading Speed Measure speed:" + countLast + " for Count:" + cb.owner.maxRequests);
            int maxRequestCount = cb.owner.maxRequests;
            // More than 10% faster, or at 1 request: after a step down that is not at 1 it steps
            // down 2 more, otherwise it steps up 2. With a cap of 3, speedUp set and speed rising
            // from 40,000 to 50,000, the cap becomes 5.
            if (countLast > cb.owner.lastSpeed * 1.1 || cb.owner.maxRequests == 1) {
                if (!cb.owner.speedUp && cb.owner.maxRequests != 1) {
                    cb.owner.speedUp = false;
                    cb.owner.maxRequests -= 2;
                } else {
                    cb.owner.maxRequests += 2;
                    cb.owner.speedUp = true;
                }
                cb.owner.lastSpeed = countLast;
                cb.owner.lastRequestCount = maxRequestCount;
            } else if (countLast < cb.owner.lastSpeed * 0.9) {
                if (cb.owner.speedUp) {
                    cb.owner.speedUp = false;
                    cb.owner.maxRequests -= 2;
                } else {
                    cb.owner.speedUp = true;
                    cb.owner.maxRequests += 2;
                }
                cb.owner.lastSpeed = countLast;
                cb.owner.lastRequestCount = cb.owner.maxRequests;
            } else {
                cb.owner.speedUp = true;
                cb.owner.lastSpeed = countLast;
            }
            // A count below 1 resets to 1, and 16 is the ceiling.
            if (cb.owner.maxRequests < 1) {
                // For example 1 - 2 = -1 resets to 1, and 15 + 2 = 17 drops to 16.
                cb.owner.maxRequests = 1;
            }

            if (cb.owner.maxRequests > 16) cb.owner.maxRequests = 16;
            Log.e("Uploading Speed Measure", " Uploading Speed Measure maxRequestCountChanged:" + cb.owner.maxRequests);
        }

        // Done needs the last part read, no requests outstanding, a receive hash and a status
        // still uploading.
        if (cb.owner.isLastPartSent && cb.owner.activeRequests <= 0 && cb.owner.accessHashRec != null && cb.owner.status == FileUploadOperationMessenger.UploadingStatus.uploading) {
            // When the first part was sent on its own, its confirmation from
            // FirstPartUploadCallback is also required.
            if (!cb.owner.resumeAllowed || (cb.owner.resumeAllowed && cb.owner.isFirstPartDone)) {
                cb.owner.status = FileUploadOperationMessenger.UploadingStatus.done;
                cb.owner.listener.onDone(cb.owner);

                if (cb.owner.shouldSendFileInfo) {
                    try {
                        // Cleared first so the finished upload is reported only once.
                        cb.owner.shouldSendFileInfo = false;
                        NetworkTaskManager.getInstance(cb.owner.accountId)
                                .onUploadFinished(cb.owner.uploadUrl, cb.owner.uploadInfo.messageObject.message.file_inline, System.currentTimeMillis() - cb.owner.startTime);
                    } catch (Exception e) {

                    }
                }
                cb.owner.clearUploadInfo();
                // A finished upload starts no further parts.
                return;
            }
        }

        // A freed slot lets uploadParts start the next parts, including the held-back last part
        // once nothing else is active.
        if (cb.owner.activeRequests < cb.owner.maxRequests) {
            Log.e("Uploading", "currentUploadRequetsCount:" + cb.owner.activeRequests + " " + cb.owner.maxRequests);
            cb.owner.uploadParts();
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors thrown while handling a reply are logged only; no retry or failure follows.
        ErrorLogger.logError(e);
    }

    @Override
    public void onComplete() {

    }
}
