/*
 * Fires once after the retry delay and resends the same part, with its number, total and offset,
 * through sendPart with the retry count raised by one.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import io.reactivex.observers.DisposableObserver;

class RetryPartObserver extends DisposableObserver<Integer> {
    final PartUploadCallback cb;

    RetryPartObserver(PartUploadCallback cb) {
        this.cb = cb;
    }

    @Override
    public void onNext(Integer integer) {
        cb.owner.sendPart(cb.retryCount + 1, cb.bytes, cb.partNumber, cb.totalParts, cb.offset, cb.byteCount);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
