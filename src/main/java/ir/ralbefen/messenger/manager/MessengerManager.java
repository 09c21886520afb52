/*
 * Tracks sends for one account. sendMessage, sendMelvavioPost and sendMelvavioStory each build a
 * request with a fresh rnd and pass it to track, which marks the guid and rnd in sendingByChat
 * before subscribing and clears the mark when the request ends either way. Queued posts go through
 * retrySendingPost, whose Rx chain creates, fills and publishes a post; the chain is kept in
 * postSends by send id so cancelSendingPost can dispose it, and both report on
 * melvavioSendingPostChanged. The nested LocationHelper stands apart as a one-shot location
 * lookup.
 */
package ir.ralbefen.messenger.manager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One account's record of the messages on their way to the server. A message the server has not
 * confirmed and that is no longer being sent is shown as unsent (ChatListItem asks here), so the
 * sending code marks each message while its request runs.
 */
public class MessengerManager extends AccountServices {

    /**
     * Holds one manager per account id, created lazily by getInstance.
     */
    private static final Map<Integer, MessengerManager> instances = new ConcurrentHashMap<>();

    /** rnd values of the messages being sent, by chat guid. */
    private final Map<String, Set<Long>> sendingByChat = new ConcurrentHashMap<>();

    /** Running send chains of queued posts, by send id. */
    private final Map<String, io.reactivex.disposables.Disposable> postSends = new ConcurrentHashMap<>();

    public MessengerManager(int accountId) {
        super(accountId);
    }

    public static MessengerManager getInstance(int accountId) {
        // The second get under the class lock keeps two racing threads from creating two managers
        // for the same account.
        MessengerManager manager = instances.get(accountId);
        if (manager == null) {
            synchronized (MessengerManager.class) {
                manager = instances.get(accountId);
                if (manager == null) {
                    manager = new MessengerManager(accountId);
                    instances.put(accountId, manager);
                }
            }
        }
        return manager;
    }

    /** Marks a message (by its chat and client-side rnd) as being sent. */
    public void markMessageSending(String objectGuid, long rnd) {
        // A null guid is ignored, because ConcurrentHashMap cannot hold a null key.
        if (objectGuid == null) {
            return;
        }
        // computeIfAbsent creates the chat's concurrent set atomically, so two first sends in one
        // chat share it; marking the same rnd twice leaves one entry.
        sendingByChat.computeIfAbsent(objectGuid, guid -> ConcurrentHashMap.newKeySet()).add(rnd);
    }

    /** Ends the sending mark, whether the server accepted the message or the send failed. */
    public void markMessageSendDone(String objectGuid, long rnd) {
        if (objectGuid == null) {
            return;
        }
        Set<Long> sending = sendingByChat.get(objectGuid);
        // A chat that was never marked has no set, so the call does nothing.
        if (sending != null) {
            sending.remove(rnd);
        }
    }

    public boolean isMessageSending(String objectGuid, long rnd) {
        if (objectGuid == null) {
            return false;
        }
        Set<Long> sending = sendingByChat.get(objectGuid);
        // Returns false for a null guid, an unknown chat, or a rnd whose send has ended.
        return sending != null && sending.contains(rnd);
    }

    /**
     * One location fix for an inline bot that asked for the user's place: the last known
     * position if there is one, else a single update from the network or GPS provider. Without
     * permission or providers it reports onLocationUnavailable. cancel() stops waiting.
     */
    public static class LocationHelper {

        /** Where the fix goes. */
        public interface Callback {
            /**
             * Called when no fix can be had: there is no location service, no provider is enabled,
             * or permission is missing.
             */
            void onLocationUnavailable();

            void onLocationReceived(android.location.Location location);
        }

        private final Callback callback;
        /**
         * Non-null only while a single update is requested; the update itself, cancel and a
         * SecurityException all clear it.
         */
        private android.location.LocationListener listener;

        public LocationHelper(Callback callback) {
            this.callback = callback;
        }

        @android.annotation.SuppressLint("MissingPermission")
        public void start() {
            // Any earlier wait is stopped first, so a second start leaves only one listener.
            cancel();
            android.content.Context context = ir.velsavan.iptv.ApplicationLoader.applicationContext;
            android.location.LocationManager manager = context == null ? null
                    : (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
            // With no application context or no location service, the lookup ends as unavailable.
            if (manager == null) {
                callback.onLocationUnavailable();
                return;
            }
            try {
                android.location.Location best = null;
                // getProviders(true) lists only enabled providers, and among their cached fixes
                // the newest wins; for example, a network fix at time 1000 and a GPS fix at 2000
                // give the GPS fix.
                for (String provider : manager.getProviders(true)) {
                    android.location.Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
                if (best != null) {
                    // A cached fix is reported at once, on the calling thread, and no update is
                    // requested.
                    callback.onLocationReceived(best);
                    return;
                }
                // The network provider is asked first and GPS only when the network provider is
                // off; with neither enabled, the lookup ends as unavailable.
                String provider = manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                        ? android.location.LocationManager.NETWORK_PROVIDER
                        : manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ? android.location.LocationManager.GPS_PROVIDER : null;
                if (provider == null) {
                    callback.onLocationUnavailable();
                    return;
                }
                listener = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(android.location.Location location) {
                        // The field is cleared before reporting, so a later cancel has nothing to
                        // remove.
                        listener = null;
                        callback.onLocationReceived(location);
                    }

                    @Override
                    public void onStatusChanged(String p, int status, android.os.Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String p) {
                    }

                    @Override
                    public void onProviderDisabled(String p) {
                    }
                };
                // The single update is delivered on the main looper, so onLocationChanged and the
                // callback run on the main thread.
                manager.requestSingleUpdate(provider, listener, android.os.Looper.getMainLooper());
            } catch (SecurityException e) {
                // Thrown when location permission is missing; the listener is dropped and the
                // lookup is reported as unavailable.
                listener = null;
                callback.onLocationUnavailable();
            }
        }

        /** Stops waiting for a fix; nothing is reported afterwards. */
        public void cancel() {
            if (listener == null) {
                return;
            }
            android.content.Context context = ir.velsavan.iptv.ApplicationLoader.applicationContext;
            if (context != null) {
                android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
                if (manager != null) {
                    // removeUpdates withdraws the pending single update, so its callback does not
                    // arrive.
                    manager.removeUpdates(listener);
                }
            }
            listener = null;
        }
    }

    /**
     * Sends a text message to a chat. Of the callers' optional parts (reply, entities, files ...)
     * only the text and the reply id are sent here.
     */
    public void sendMessage(String text, Object entities, String objectGuid, Object a1, Object a2, Object a3, Object a4, Object a5,
            Object a6, Object a7, Object a8, Object a9, Object a10, Object a11, Object a12, Object a13, Object a14, Object a15,
            Object a16, long replyToMessageId) {
        ir.velsavan.iptv.model.SendMessageInput input = new ir.velsavan.iptv.model.SendMessageInput();
        input.object_guid = objectGuid;
        input.text = text;
        input.reply_to_message_id = replyToMessageId;
        // The rnd is the key that track marks and that isMessageSending is later asked with.
        input.rnd = MessengerManager2.newRnd();
        // track subscribes at once, so the request starts here.
        track(objectGuid, input.rnd, getApiController().sendMessage(input));
    }

    /** Sends a melvavio post to a chat. */
    public void sendMelvavioPost(String objectGuid, ir.velsavan.iptv.model.ChatObject.ChatType type, Object replyTo,
            ir.velsavan.iptv.model.messenger.MelvavioPostData data) {
        ir.velsavan.iptv.model.messenger.SendMelvavioPostInput input = new ir.velsavan.iptv.model.messenger.SendMelvavioPostInput();
        input.object_guid = objectGuid;
        input.rnd = MessengerManager2.newRnd();
        // Only the post id and profile id from data go into the input.
        input.post_id = data.post_id;
        input.post_profile_id = data.post_profile_id;
        track(objectGuid, input.rnd, getApiController().sendMelvavioPost(input));
    }

    /** Sends a melvavio story to a chat. */
    public void sendMelvavioStory(String objectGuid, ir.velsavan.iptv.model.ChatObject.ChatType type, Object replyTo,
            ir.velsavan.iptv.model.messenger.MelvavioStoryData data) {
        ir.velsavan.iptv.model.messenger.SendMelvavioStoryInput input = new ir.velsavan.iptv.model.messenger.SendMelvavioStoryInput();
        input.object_guid = objectGuid;
        input.rnd = MessengerManager2.newRnd();
        input.story_id = data.story_id;
        input.story_profile_id = data.story_profile_id;
        input.type = data.type;
        track(objectGuid, input.rnd, getApiController().sendMelvavioStory(input));
    }

    /**
     * Sends a queued post (again): clears its error, has the server make the post with its
     * caption, uploads each of its files with a thumbnail and joins them to the post (the progress
     * follows the files), then publishes it. Published, it leaves the queue; refused, it stays
     * there marked as failed.
     */
    public void retrySendingPost(String sendId) {
        // The queued post is changed in place by the chain below, and its listeners are told
        // through notifySendingPost.
        final ir.velsavan.iptv.insta.InstaDraftManager drafts = ir.velsavan.iptv.insta.InstaDraftManager.getInstance(accountId);
        final ir.velsavan.iptv.insta.InstaDraftManager.SendingPostInsta post = drafts.getSendingPost(sendId);
        // An unknown send id, such as one already published or cancelled, does nothing.
        if (post == null) {
            return;
        }
        // Clearing the error and progress makes the post show as sending from 0 again once the
        // notification at the end of this method goes out.
        post.hasError = false;
        post.progress = 0;
        ir.velsavan.iptv.helper.AppMelvavioPreferences preferences = ir.velsavan.iptv.helper.AppMelvavioPreferences.getInstance(accountId);
        ir.velsavan.iptv.model.MelvavioProfileObject page = preferences.getActiveProfile();
        // With no active profile, pageId is null and is passed to every request as it is.
        final String pageId = page != null ? page.id : null;
        ir.velsavan.iptv.model.Melvavio.AddPostInput input = new ir.velsavan.iptv.model.Melvavio.AddPostInput(pageId);
        input.caption = post.caption;
        // The file count goes to the server up front, before any file is uploaded.
        input.file_count = post.mediaList.size();
        input.rnd = System.nanoTime();
        // The chain is stored under sendId so cancelSendingPost can dispose it; storing it
        // replaces any chain already kept under this id.
        postSends.put(sendId, getApiController().addPost(input)
                .flatMap(output -> {
                    // The files are chained one after another: each flatMap waits for the previous
                    // step's item before uploading the next file, so the uploads run in list
                    // order.
                    io.reactivex.Observable<?> files = io.reactivex.Observable.just(output);
                    for (int i = 0; i < post.mediaList.size(); i++) {
                        final ir.velsavan.iptv.model.SendingMediaInfo media = post.mediaList.get(i);
                        final int sent = i + 1;
                        // observeOn(io) moves the file reading and thumbnail work in addFileToPost
                        // off the thread the previous reply arrived on.
                        files = files.observeOn(io.reactivex.schedulers.Schedulers.io())
                                .flatMap(previous -> addFileToPost(pageId, output.data.post.id, media))
                                .doOnNext(reply -> {
                                    // The files share the progress with the publish step: with 3
                                    // files, the uploads reach 25, 50 and 75 and publishing sets
                                    // 100; with 2 files, integer division gives 33 and 66.
                                    post.progress = sent * 100 / (post.mediaList.size() + 1);
                                    notifySendingPost(post);
                                });
                    }
                    ir.velsavan.iptv.model.Melvavio.PublishPostInput publish = new ir.velsavan.iptv.model.Melvavio.PublishPostInput(pageId);
                    publish.post_id = output.data.post.id;
                    // Publishing waits for the last file's reply; with no files, it follows the
                    // addPost reply directly.
                    return files.flatMap(last -> getApiController().publishPost(publish));
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<ir.velsavan.iptv.model.MessangerOutput<ir.velsavan.iptv.model.Melvavio.AddPostOutput>>() {
                    @Override
                    public void onNext(ir.velsavan.iptv.model.MessangerOutput<ir.velsavan.iptv.model.Melvavio.AddPostOutput> output) {
                        // These callbacks run on the main thread. remove(sendId, this) drops the
                        // entry only if it is still this chain, so a newer retry stored under the
                        // same id stays cancellable.
                        postSends.remove(sendId, this);
                        post.progress = 100;
                        // The published post leaves the queue before listeners are told, so they
                        // see it already gone.
                        drafts.sendingPosts.remove(post);
                        notifySendingPost(post);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure ends here, including an IOException from reading a file or a
                        // missing thumbnail; the post stays queued with hasError set, ready for
                        // another retry.
                        postSends.remove(sendId, this);
                        post.hasError = true;
                        notifySendingPost(post);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
        // Listeners are told right away, before any reply, so the cleared error and zero progress
        // show at once.
        notifySendingPost(post);
    }

    /** Uploads a post's file and a thumbnail of it, then joins both to the post (addFilePost). */
    private io.reactivex.Observable<ir.velsavan.iptv.model.MessangerOutput> addFileToPost(String pageId, String postId,
            ir.velsavan.iptv.model.SendingMediaInfo media) throws java.io.IOException {
        // A video gives a frame through ThumbnailUtils, and an image is decoded scaled toward
        // 320x320; either one is then scaled and saved as a file to upload.
        android.graphics.Bitmap preview = media.isVideo
                ? android.media.ThumbnailUtils.createVideoThumbnail(media.path, android.provider.MediaStore.Images.Thumbnails.MINI_KIND)
                : ir.velsavan.iptv.helper.BitmapUtils.decodeScaledBitmap(media.path, 320, 320, false);
        ir.jallavan.rghapp.ImageFile thumbnail = ir.jallavan.rghapp.ImageLoader.scaleAndSaveImage(preview, 320, 320, 80, false);
        // Without a saved thumbnail nothing is uploaded; thrown inside the caller's flatMap, this
        // ends the post's chain in onError.
        if (thumbnail == null) {
            throw new java.io.IOException("no thumbnail of " + media.path);
        }
        ir.velsavan.iptv.model.Melvavio.AddFilePostInput input = new ir.velsavan.iptv.model.Melvavio.AddFilePostInput(pageId);
        input.post_id = postId;
        input.file_type = media.isVideo ? ir.velsavan.iptv.model.Melvavio.FileTypeEnum.Video : ir.velsavan.iptv.model.Melvavio.FileTypeEnum.Picture;
        input.width = media.width;
        input.height = media.height;
        // The main file is uploaded first and the thumbnail only after it; the shared input
        // gathers both ids and hashes before addFilePost is sent.
        return uploadPostFile(pageId, media.path, media.isVideo)
                .flatMap(main -> {
                    input.file_id = main[0];
                    input.hash_file_receive = main[1];
                    return uploadPostFile(pageId, thumbnail.path, false);
                })
                .flatMap(thumb -> {
                    input.thumbnail_file_id = thumb[0];
                    input.thumbnail_hash_file_receive = thumb[1];
                    return getApiController().addFilePost(input);
                });
    }

    /** Uploads a file in one part to a photo-network upload slot; emits its file id and receive hash. */
    private io.reactivex.Observable<String[]> uploadPostFile(String pageId, String path, boolean isVideo) throws java.io.IOException {
        java.io.File file = new java.io.File(path);
        final byte[] bytes;
        // The whole file is read into memory and closed by try-with-resources; a read failure
        // throws before any request is made.
        try (okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(file))) {
            bytes = source.readByteArray();
        }
        ir.velsavan.iptv.model.MelvavioRequestUploadFileInput request = new ir.velsavan.iptv.model.MelvavioRequestUploadFileInput();
        request.profile_id = pageId;
        request.file_name = file.getName();
        // The announced size is the number of bytes read, which is exactly what gets uploaded.
        request.file_size = bytes.length;
        request.file_type = isVideo ? ir.velsavan.iptv.model.MelvavioRequestUploadFileInput.FileType.Video
                : ir.velsavan.iptv.model.MelvavioRequestUploadFileInput.FileType.Picture;
        // The upload slot gives the server URL, the request hash and the file id; the upload reply
        // adds the receive hash, and the pair of file id and receive hash is emitted.
        return getApiController().requestMelvavioUploadFile(request)
                .flatMap(slot -> getApiController().uploadMelvavioFile(slot.data.server_url, bytes, 1, 1, slot.data.hash_file_request, slot.data.file_id)
                        .map(received -> new String[]{slot.data.file_id, received.data.hash_file_receive}));
    }

    /** Drops a post from the sending queue (sending or failed). */
    public void cancelSendingPost(String sendId) {
        ir.velsavan.iptv.insta.InstaDraftManager drafts = ir.velsavan.iptv.insta.InstaDraftManager.getInstance(accountId);
        ir.velsavan.iptv.insta.InstaDraftManager.SendingPostInsta post = drafts.getSendingPost(sendId);
        // The running chain is disposed first, so none of its callbacks reach the post after it
        // leaves the queue.
        io.reactivex.disposables.Disposable running = postSends.remove(sendId);
        if (running != null) {
            running.dispose();
        }
        // A failed post has no running chain but still leaves the queue here.
        if (post != null) {
            drafts.sendingPosts.remove(post);
            notifySendingPost(post);
        }
    }

    private void notifySendingPost(ir.velsavan.iptv.insta.InstaDraftManager.SendingPostInsta post) {
        // Only the send id goes with the notification, which is posted for every change of
        // progress, error or place in the queue.
        ir.jallavan.messenger.NotificationCenter.getInstance(accountId)
                .postNotificationName(ir.jallavan.messenger.NotificationCenter.melvavioSendingPostChanged, post.sendId);
    }

    /** Marks the message as sending until the request ends either way. */
    private void track(final String objectGuid, final long rnd,
            io.reactivex.Observable<ir.velsavan.iptv.model.MessangerOutput<ir.velsavan.iptv.model.SendMessageOutput>> request) {
        // The message is marked before subscribing, so it counts as sending even if the request
        // ends during subscribe.
        markMessageSending(objectGuid, rnd);
        request.subscribe(new io.reactivex.observers.DisposableObserver<ir.velsavan.iptv.model.MessangerOutput<ir.velsavan.iptv.model.SendMessageOutput>>() {
            @Override
            public void onNext(ir.velsavan.iptv.model.MessangerOutput<ir.velsavan.iptv.model.SendMessageOutput> output) {
            }

            @Override
            public void onError(Throwable e) {
                // A failed send also ends the mark, so the message shows as unsent; the error is
                // logged.
                markMessageSendDone(objectGuid, rnd);
                logging.ErrorLogger.logError(e);
            }

            @Override
            public void onComplete() {
                markMessageSendDone(objectGuid, rnd);
            }
        });
    }
}
