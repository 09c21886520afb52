/*
 * Receives the result of the notification removal request. For each result it broadcasts
 * melvavioNotificationRemoved with the post id on the account's NotificationCenter to the
 * observers of that event.
 */
package ir.velsavan.iptv.fragment.melvavio;

import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.model.MessangerOutput;

class RemoveNotificationObserver extends io.reactivex.observers.DisposableObserver<MessangerOutput> {
    final RemoveNotificationClickListener clickListener;

    RemoveNotificationObserver(RemoveNotificationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onNext(MessangerOutput messangerOutput) {
        // Each emitted result posts the event once. An error or completion posts nothing.
        NotificationCenter.getInstance(clickListener.deleteListener.accountId).postNotificationName(NotificationCenter.melvavioNotificationRemoved, clickListener.deleteListener.postId);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
