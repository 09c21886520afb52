/*
 * Sends the notification removal request for the post and profile held by the delete listener,
 * once the user has confirmed the dialog.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.view.View;

import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.Melvavio;

class RemoveNotificationClickListener implements View.OnClickListener {
    final DeleteNotificationClickListener deleteListener;

    RemoveNotificationClickListener(DeleteNotificationClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(View v) {
        // The returned observer is added to the shared CompositeDisposable, so disposing that
        // container cancels a pending request.
        deleteListener.disposables.add(ApiMessangerClient.getInstance(deleteListener.accountId).removeNotification(new Melvavio.RemoveNotificationInput(deleteListener.postId, deleteListener.profileId)).subscribeWith(new RemoveNotificationObserver(this)));
    }
}
