/*
 * Runs on the UI thread after StickerFavoriteObserver has changed a recent or favorite sticker
 * list, and reads that observer's type and favorite flag. For type 2 it shows a short toast and
 * posts recentDocumentsLoaded with false and the type, so listeners reload the favorites list; for
 * other types it has no visible effect.
 */
package ir.ralbefen.messenger.manager;

import android.widget.Toast;

import app.melvavio.main.R;

import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.ApplicationLoader;
import localization.StringResources;

class FavoriteToastRunnable implements Runnable {
    /**
     * The observer that scheduled this runnable; its stickerManager, type and favorite fields are
     * read here.
     */
    final StickerFavoriteObserver observer;

    FavoriteToastRunnable(StickerFavoriteObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {

        boolean complete = false;
        int max_count = observer.stickerManager.getContactsController().maxRecentStickersCount;
        if (observer.type == 2) {
            // favorite holds the state before the toggle, so true means the observer just deleted
            // the sticker from favorites and the removed message is shown.
            if (observer.favorite) {
                Toast.makeText(ApplicationLoader.applicationContext, StringResources.getString("RemovedFromFavorites", R.string.RemovedFromFavorites), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ApplicationLoader.applicationContext, StringResources.getString("AddedToFavorites", R.string.AddedToFavorites), Toast.LENGTH_SHORT).show();
            }
            // For type 2 the limit is read from maxFaveStickersCount instead of
            // maxRecentStickersCount.
            max_count = observer.stickerManager.getContactsController().maxFaveStickersCount;
        }
        if (observer.stickerManager.stickersByType[observer.type].size() <= max_count) {
            complete = observer.favorite;
        }
        if (observer.type == 2) {
            // Posted on the UI thread so listeners of recentDocumentsLoaded refresh the favorites
            // list after the in-memory change.
            observer.stickerManager.getNotificationCenter().postNotificationName(NotificationCenter.recentDocumentsLoaded, false, observer.type);
        }

    }
}
