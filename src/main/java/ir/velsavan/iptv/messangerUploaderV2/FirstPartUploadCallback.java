/*
 * Handles the server's reply to a first part sent by sendFirstPart. A success stores the receive
 * access hash and can finish the whole upload. A network failure is retried after a delay through
 * RetryFirstPartObserver, up to five retries. An API error, or a failure at retry 5, ends the
 * upload as failed. It reads and writes the owning operation's fields directly.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import io.reactivex.Observable;

import app.messenger.NetworkTaskManager;
import app.rx.IoScheduler;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SendFileOutput;

import java.util.concurrent.TimeUnit;

import disposable.DisposableContainer;

import retrofit2.Call;

class FirstPartUploadCallback implements MessangerApi.MessangerCallback {
    final FileUploadOperationMessenger owner;
    final byte[] bytes;
    final int retryCount;

    FirstPartUploadCallback(FileUploadOperationMessenger owner, byte[] bytes, int retryCount) {
        this.owner = owner;
        this.bytes = bytes;
        this.retryCount = retryCount;
    }

    @Override
    public void onApiError(MessangerOutput response) {
        owner.inFlightApiCalls--;
        owner.activeRequests--;
        // An API error is terminal: pending handler callbacks and Rx subscriptions, retry timers
        // included, are dropped and the resume keys are removed.
        owner.status = FileUploadOperationMessenger.UploadingStatus.error;
        owner.listener.onFailed(owner);
        owner.handler.removeCallbacksAndMessages(null);
        owner.clearUploadInfo();
        owner.disposables.dispose();
    }

    @Override
    public void onSuccess(Call call, Object response) {
        SendFileOutput output = (SendFileOutput) response;
        // Only a non-empty hash replaces the stored one.
        if (output != null && output.access_hash_rec != null && output.access_hash_rec.length() != 0) {
            owner.accessHashRec = output.access_hash_rec;
        }

        owner.isFirstPartDone = true;
        // A short first part, or a one-part file with no preset size, means nothing follows it.
        if (bytes.length != owner.partSize || owner.presetSize == 0 && owner.totalParts == 1) {
            owner.isLastPartSent = true;
        }
        // Finishes only when no part is still outstanding, a receive hash is known and the upload
        // was not stopped.
        if (owner.isLastPartSent && owner.activeRequests <= 0 && owner.accessHashRec != null && owner.status == FileUploadOperationMessenger.UploadingStatus.uploading) {
            owner.status = FileUploadOperationMessenger.UploadingStatus.done;
            owner.listener.onDone(owner);
            if (owner.shouldSendFileInfo) {
                try {
                    NetworkTaskManager.getInstance(owner.accountId)
                            .onUploadFinished(owner.uploadUrl, owner.uploadInfo.messageObject.message.file_inline, System.currentTimeMillis() - owner.startTime);
                } catch (Exception e) {

                }
            }
            owner.clearUploadInfo();
        }

    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (retryCount < 5) {
            DisposableContainer disposables1 = owner.disposables;
            Observable<Integer> integerObservable = Observable.just(0);
            // With retryCount 2 the wait is 5000 ms plus up to 200 ms.
            long delay = (long) (1000 * owner.retryDelays[retryCount] + 200 * Math.random());
            // The timer is held in the owner's disposables, so cancel or a terminal error stops a
            // pending retry.
            disposables1.add(integerObservable.delay((int) delay, TimeUnit.MILLISECONDS)
                    .observeOn(IoScheduler.ioScheduler())
                    .subscribeWith(new RetryFirstPartObserver(this)));

        } else {
            owner.activeRequests--;
            owner.status = FileUploadOperationMessenger.UploadingStatus.error;
            owner.listener.onFailed(owner);
            owner.handler.removeCallbacksAndMessages(null);
            owner.clearUploadInfo();
            owner.disposables.dispose();
        }
    }

}
