/*
 * Holds everything needed to resend one part and reacts to its reply. A success hands off to
 * SpeedMeasureObserver on the IO scheduler for counting and pacing. A network failure schedules
 * RetryPartObserver using the owner's retry delays. An API error, or a failure at retry 5, ends
 * the upload as failed.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import io.reactivex.Observable;

import app.rx.IoScheduler;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.model.MessangerOutput;

import java.util.concurrent.TimeUnit;

import disposable.DisposableContainer;

import retrofit2.Call;

class PartUploadCallback implements MessangerApi.MessangerCallback {
    final int retryCount;
    final int partNumber;
    final int totalParts;
    /**
     * The owner's uploadOffset after this part was read, which is the end offset of the part.
     */
    final long offset;
    final byte[] bytes;
    final long byteCount;
    final FileUploadOperationMessenger owner;

    PartUploadCallback(FileUploadOperationMessenger owner, byte[] bytes, long byteCount, int retryCount, int partNumber, int totalParts, long offset) {
        this.owner = owner;
        this.bytes = bytes;
        this.byteCount = byteCount;
        this.retryCount=retryCount;
        this.partNumber = partNumber;
        this.totalParts = totalParts;
        this.offset = offset;
    }

    @Override
    public void onApiError(MessangerOutput response) {
        owner.inFlightApiCalls--;
        owner.activeRequests--;
        owner.status = FileUploadOperationMessenger.UploadingStatus.error;
        owner.listener.onFailed(owner);
        owner.handler.removeCallbacksAndMessages(null);
        owner.clearUploadInfo();
        owner.disposables.dispose();
    }

    @Override
    public void onSuccess(Call call, Object response) {
        owner.inFlightApiCalls--;
        // Accounting and the next requests run on the IO scheduler, not on the thread that
        // delivered the reply.
        Observable.just(0).observeOn(IoScheduler.ioScheduler()).subscribe(new SpeedMeasureObserver(this, response));
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Counted back here because the retry calls sendPart, which counts it again.
        owner.inFlightApiCalls--;
        if (retryCount < 5) {
            DisposableContainer disposables1 = owner.disposables;
            Observable<Integer> integerObservable = Observable.just(0);
            // With retryCount 0 the wait is 1000 ms plus up to 200 ms.
            long delay = (long) (1000 * owner.retryDelays[retryCount] + 200 * Math.random());
            disposables1.add(integerObservable.delay((int) delay, TimeUnit.MILLISECONDS)
                    .observeOn(IoScheduler.ioScheduler())
                    .subscribeWith(new RetryPartObserver(this)));

        } else {
            // The part keeps its request slot while it is being retried; the slot is freed only
            // when retries give up.
            owner.activeRequests--;
            owner.status = FileUploadOperationMessenger.UploadingStatus.error;
            owner.listener.onFailed(owner);
            owner.handler.removeCallbacksAndMessages(null);
            owner.clearUploadInfo();
            owner.disposables.dispose();
        }
    }

}
