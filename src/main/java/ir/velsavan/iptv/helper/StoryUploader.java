/*
 * Queues stories for one account and sends them strictly one at a time. sendNext takes the head of
 * the queue and reads its whole media file into memory. It then chains three requests: ask for an
 * upload slot, send the bytes as part 1 of 1 to that slot, and call addStory with the slot's file
 * id and the story's size, duration and widgets. Every outcome goes through finish, which records
 * the result and calls sendNext again, so one failure never stalls the rest of the queue.
 */
package ir.velsavan.iptv.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.AddStoryInput;
import ir.velsavan.iptv.model.RequestSendFileInput;
import ir.velsavan.iptv.model.StoryObject;
import logging.ErrorLogger;
import org.jallavan.messenger.voip.ui.UserConfig;

/**
 * One account's queue of stories made in the story editor. Each story's media file is uploaded
 * (an upload slot, then the file in one part) and the story is then added to the page with its
 * stickers (addStory). Stories go one at a time in the order they were queued; the last answer
 * or error of each is kept. Queuing and sending a story drop its page's loaded stories, so the
 * next open loads them again.
 */
public class StoryUploader {

    /**
     * One uploader per account index, created on first use; the index must lie in
     * 0..MAX_ACCOUNT_COUNT-1 or the array access throws.
     */
    private static final StoryUploader[] instances = new StoryUploader[UserConfig.MAX_ACCOUNT_COUNT];

    private final int account;
    private final List<StoryObject> queue = new ArrayList<>();
    private final List<StoryObject> sent = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The story in flight, or null. While it is set, sendNext does nothing, which keeps uploads
     * serial.
     */
    private StoryObject uploading;
    /** The last failure, or null. */
    public Throwable lastError;

    private StoryUploader(int account) {
        this.account = account;
    }

    public static StoryUploader getInstance(int account) {
        synchronized (instances) {
            StoryUploader uploader = instances[account];
            if (uploader == null) {
                uploader = new StoryUploader(account);
                instances[account] = uploader;
            }
            return uploader;
        }
    }

    /** Queues a story; it is sent after the ones before it. */
    public void addStory(StoryObject story) {
        // A null story is ignored; it is neither queued nor does it trigger a send.
        if (story == null) {
            return;
        }
        queue.add(story);
        // Dropped here as well as after a successful send, so a page opened meanwhile reloads
        // rather than showing a cached list.
        StoryController.getInstance(account).dropLoadedStories(story.profile_id);
        sendNext();
    }

    /** Queues one segment's story (the multi-segment send path). */
    public void enqueue(StoryObject story) {
        addStory(story);
    }

    /** Stories still waiting or uploading. */
    public List<StoryObject> getPending() {
        // A new list, with the story in flight placed at index 0 ahead of the waiting ones;
        // changing it does not touch the queue.
        List<StoryObject> pending = new ArrayList<>(queue);
        if (uploading != null) {
            pending.add(0, uploading);
        }
        return pending;
    }

    /** Stories the server has taken, the server's copy (with its id) in each. */
    public List<StoryObject> getSent() {
        // Returns the live list, not a copy; finish appends to it on every success.
        return sent;
    }

    private void sendNext() {
        // Returns early while a story is in flight; finish clears uploading before it calls this
        // again, so the next story starts only after the previous one ends.
        if (uploading != null || queue.isEmpty()) {
            return;
        }
        final StoryObject story = queue.remove(0);
        uploading = story;
        final byte[] bytes;
        // A null mediaPath gives a null file, which readFile rejects with an IOException. That
        // error reaches finish before the later file.getName() call is ever made.
        final File file = story.mediaPath != null ? new File(story.mediaPath) : null;
        try {
            bytes = readFile(file);
        } catch (IOException e) {
            finish(story, null, e);
            return;
        }
        final ApiMessangerClient api = ApiMessangerClient.getInstance(account);
        RequestSendFileInput slotInput = new RequestSendFileInput();
        slotInput.file_name = file.getName();
        // Video when either the flag or the story type says so; anything else is sent as jpg.
        slotInput.mime = story.isVideo || story.story_type == StoryObject.StoryTypeEnum.Video ? "mp4" : "jpg";
        slotInput.size = bytes.length;
        // The slot answer supplies the upload URL, the send hash and the file id. The same file id
        // is reused as the story's file_id in the final request.
        disposables.add(api.requestSendFile(slotInput)
                .flatMap(slot -> api.sendFile(slot.data.upload_url, bytes, 1, 1, slot.data.access_hash_send, String.valueOf(slot.data.id))
                        .flatMap(upload -> {
                            AddStoryInput input = new AddStoryInput();
                            input.profile_id = story.profile_id;
                            input.file_id = String.valueOf(slot.data.id);
                            input.hash_file_receive = upload.data != null ? upload.data.access_hash_rec : null;
                            // Duration is kept in milliseconds and sent in whole seconds,
                            // truncated: 15500 becomes 15.
                            input.duration = (int) (story.duration / 1000);
                            // Without a filter, the filter class's fixed output size is sent as
                            // the width and height.
                            input.width = story.rghFilter != null ? story.rghFilter.getOutputScaleWidth() : ir.jallavan.rghapp.RGHFilter.OUTPUT_WIDTH;
                            input.height = story.rghFilter != null ? story.rghFilter.getOutputScaleHeight() : ir.jallavan.rghapp.RGHFilter.OUTPUT_HEIGHT;
                            input.rnd = story.rnd;
                            input.widget_story_list = story.widget_story_list;
                            return api.addStory(input);
                        }))
                .subscribe(output -> finish(story, output.data != null ? output.data.story : null, null),
                        error -> finish(story, null, error)));
    }

    private void finish(StoryObject story, StoryObject stored, Throwable error) {
        // Cleared first so that the sendNext call at the end can start the next story.
        uploading = null;
        if (error != null) {
            lastError = error;
            ErrorLogger.log("StoryUploader", "story " + story.rnd + " failed: " + error);
        } else {
            // Copies the server's id, URLs and creation time into the queued object, so any holder
            // of that object sees the stored story.
            if (stored != null) {
                story.id = stored.id;
                story.full_file_url = stored.full_file_url;
                story.full_thumbnail_url = stored.full_thumbnail_url;
                story.create_time = stored.create_time;
            }
            sent.add(story);
            StoryController.getInstance(account).dropLoadedStories(story.profile_id);
        }
        // Runs after failures too, so each queued story is tried once and the queue always drains.
        sendNext();
    }

    private static byte[] readFile(File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("no media file: " + file);
        }
        // Sized from the reported file length, cast to int. The loop keeps reading because a
        // single read may return fewer bytes than asked.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // A negative count means end of stream, which ends the loop.
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return bytes;
    }
}
