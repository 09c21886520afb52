/*
 * Keeps one instance per account, made on first request. Each holds the messenger profile photos
 * being sent, keyed by draft index, with a path and an error flag, so a screen opened later can
 * show a failed photo and offer a retry.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import android.util.SparseArray;

/**
 * Per account, the messenger profile photos being sent, by draft index, so a screen opened later
 * can show that one failed and offer a retry.
 */
public class MessengerDraftManagerV2 {

    /** A profile photo on its way to the server. */
    public static class SendingProfilePhoto {
        public String path;
        public boolean hasError;
    }

    private static final SparseArray<MessengerDraftManagerV2> instances = new SparseArray<>();

    /**
     * Keyed by draft index; hasError marks a photo whose sending failed.
     */
    public final SparseArray<SendingProfilePhoto> sendingProfilePhotos = new SparseArray<>();

    /**
     * Synchronized on the class, so concurrent first calls for an account still create a single
     * manager.
     */
    public static synchronized MessengerDraftManagerV2 getInstance(int account) {
        MessengerDraftManagerV2 manager = instances.get(account);
        if (manager == null) {
            manager = new MessengerDraftManagerV2();
            instances.put(account, manager);
        }
        return manager;
    }
}
