/*
 * Fires once after the retry delay and resends the same first-part bytes with the retry count
 * raised by one; errors and completion are ignored.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import io.reactivex.observers.DisposableObserver;

class RetryFirstPartObserver extends DisposableObserver<Integer> {
    final FirstPartUploadCallback cb;

    RetryFirstPartObserver(FirstPartUploadCallback cb) {
        this.cb = cb;
    }

    @Override
    public void onNext(Integer integer) {
        cb.owner.sendFirstPart(cb.retryCount + 1, cb.bytes);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
