/*
 * Applies a sticker toggle on the background thread it is subscribed on: onNext first updates the
 * database, then edits stickerManager.stickersByType for the same type, then hands off to
 * FavoriteToastRunnable on the UI thread. favorite is the sticker's state before the toggle, so
 * true removes it and false adds it or moves it to the front. Type 0 uses the recent-sticker
 * database calls and type 2 the favorite-sticker calls; any other type only changes the in-memory
 * list. Errors and completion are ignored.
 */
package ir.ralbefen.messenger.manager;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.StickerObject;

import io.reactivex.observers.DisposableObserver;

class StickerFavoriteObserver extends DisposableObserver<Integer> {
    /**
     * The manager whose database helper and stickersByType lists are changed;
     * FavoriteToastRunnable reads it as well.
     */
    final StickerManager stickerManager;
    /**
     * Index into stickersByType; values 0 and 2 also choose which database table is written.
     */
    final int type;
    /**
     * true when the sticker was in the list before the toggle, meaning it is to be removed.
     */
    final boolean favorite;
    final StickerObject sticker;

    StickerFavoriteObserver(StickerManager stickerManager, int type, boolean favorite, StickerObject sticker) {
        this.stickerManager = stickerManager;
        this.type = type;
        this.favorite = favorite;
        this.sticker = sticker;
    }

    @Override
    public void onNext(Integer integer) {
        // The database is written first; the in-memory list below is then brought to the same
        // state.
        if (type == 0) {
            if (favorite)
                stickerManager.getDatabaseHelper().deleteRecentSticker(sticker.sticker_id);
            else
                stickerManager.getDatabaseHelper().addRecentSticker(sticker);
        } else if (type == 2) {
            if (favorite)
                stickerManager.getDatabaseHelper().deleteFavoriteSticker(sticker.sticker_id);
            else
                stickerManager.getDatabaseHelper().addFavoriteSticker(sticker);
        }
        boolean exist = false;
        // A match is removed, and when adding it is put back at index 0, so an existing sticker
        // moves to the front instead of being listed twice. Example: [A, B, C] adding B gives [B,
        // A, C].
        for (int i = 0; i < stickerManager.stickersByType[type].size(); i++) {
            StickerObject stickerObject = stickerManager.stickersByType[type].get(i);
            if (stickerObject.sticker_id.equals(sticker.sticker_id)) {
                stickerManager.stickersByType[type].remove(i);
                if (!favorite) {
                    stickerManager.stickersByType[type].add(0, stickerObject);
                }
                exist = true;
            }
        }
        // A sticker not yet in the list is put at the front only when adding; removing a sticker
        // that is not present changes nothing.
        if (!exist) {
            if (!favorite)
                stickerManager.stickersByType[type].add(0, sticker);
        }
        // The toast and the notification are UI work, so they are posted to the main thread rather
        // than run here.
        AndroidUtilities.runOnUIThread(new FavoriteToastRunnable(this));
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
