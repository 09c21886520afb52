/*
 * Runs on the main thread, after the removal result and the cache updates. It posts
 * melvavioPostRemoved with the post id and the owning profile id on the account's
 * NotificationCenter.
 */
package ir.velsavan.iptv.fragment.melvavio;

import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.Melvavio;

class RemoveRecordObserver extends io.reactivex.observers.DisposableObserver<MessangerOutput<Melvavio.RemoveRecordOutput>> {
    final RemoveRecordClickListener listener;

    RemoveRecordObserver(RemoveRecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNext(MessangerOutput<Melvavio.RemoveRecordOutput> messangerOutput) {
        // Only an emitted result posts the event. Errors and completion post nothing.
        NotificationCenter.getInstance(listener.manager.accountId).postNotificationName(NotificationCenter.melvavioPostRemoved, listener.post.post.id, listener.post.post.profile_id);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
