/*
 * Opens a confirmation dialog for deleting a post's event notification. When the user confirms, it
 * hands itself to RemoveNotificationClickListener, which reads the account, post and profile ids
 * and the disposables kept here to send the removal request.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.text.SpannableString;
import android.view.View;

import app.melvavio.main.R;
import io.reactivex.disposables.CompositeDisposable;

import localization.StringResources;

class DeleteNotificationClickListener implements View.OnClickListener {
    final CompositeDisposable disposables;
    final int accountId;
    final String postId;
    final String profileId;

    DeleteNotificationClickListener(CompositeDisposable disposables, int accountId, String postId, String profileId) {
        this.disposables = disposables;
        this.accountId = accountId;
        this.postId = postId;
        this.profileId = profileId;
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent here. The request starts only from the dialog's confirm listener.
        MelvavioDataManager.showConfirmDialog(true, new SpannableString(StringResources.getString(R.string.melvavioDeleteNewEventNotificationQuestion)), StringResources.getString(R.string.melvavioDeleteNewEventNotification), new RemoveNotificationClickListener(this));
    }
}
