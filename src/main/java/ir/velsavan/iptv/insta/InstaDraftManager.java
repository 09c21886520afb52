/*
 * Keeps one instance per account, made on first request. Each instance holds the profile photos
 * being sent, keyed by draft index, and the list of posts being sent, looked up by sendId. A
 * screen opened later can read these to show progress or a failure and to find the post to retry
 * or cancel.
 */
package ir.velsavan.iptv.insta;

import android.util.SparseArray;

/**
 * Per account, the photo-network profile photos being sent, by draft index, so a screen opened
 * later can show that one failed and offer a retry.
 */
public class InstaDraftManager {

    /** A profile photo on its way to the server. */
    public static class SendingProfilePhoto {
        public String path;
        public boolean hasError;
    }

    /** A post on its way to the server: its media, caption and how far the sending got. */
    public static class SendingPostInsta {
        /** Names this post in the queue; cancel and retry find it by it. */
        public String sendId;
        /**
         * The post's media items in the order they are sent.
         */
        public java.util.List<ir.velsavan.iptv.model.SendingMediaInfo> mediaList = new java.util.ArrayList<>();
        public String caption;
        public boolean hasError;
        /** Percent sent, 0..100. */
        public int progress;

        public int getProgress() {
            return progress;
        }
    }

    /** The posts being sent (or failed), oldest first. */
    public final java.util.List<SendingPostInsta> sendingPosts = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The queued post with that id, or null. */
    public SendingPostInsta getSendingPost(String sendId) {
        // Iterates a copy-on-write list, so posts may be added or removed meanwhile without
        // breaking the loop. A post with a null sendId, or a null argument, never matches.
        for (SendingPostInsta post : sendingPosts) {
            if (post.sendId != null && post.sendId.equals(sendId)) {
                return post;
            }
        }
        return null;
    }

    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static final SparseArray<InstaDraftManager> instances = new SparseArray<>();

    /**
     * Keyed by draft index; an entry with hasError set marks a photo whose sending failed.
     */
    public final SparseArray<SendingProfilePhoto> sendingProfilePhotos = new SparseArray<>();

    /**
     * Creates at most one manager per account, under the class lock.
     */
    public static synchronized InstaDraftManager getInstance(int account) {
        InstaDraftManager manager = instances.get(account);
        if (manager == null) {
            manager = new InstaDraftManager();
            instances.put(account, manager);
        }
        return manager;
    }
}
