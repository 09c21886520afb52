/*
 * Carries one avatar change from pick to server. openCamera or openGallery start an activity
 * through the host screen's activity, which must forward its result to onActivityResult. That
 * method copies the image into a cache file and passes it to upload, which reads the file whole,
 * asks for an upload ticket, sends the bytes in ordered parts and then sets the avatar. The caller
 * sets delegate and fragment first. destroy disposes the container, and a disposed
 * CompositeDisposable disposes anything added later, so uploads started after it never run.
 */
package ir.jallavan.rghapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.AvatarObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.RequestSendFileInput;
import logging.ErrorLogger;
import mainthread.MainScheduler;

/**
 * Lets a screen take a new picture for a chat's avatar: it opens the camera or the gallery
 * through the screen's activity, keeps the chosen image as a JPEG in the app's cache, and uploads
 * it (requestSendFile, then the file in parts) and makes it the chat's avatar (uploadAvatar),
 * telling its delegate each step.
 */
public class AvatarPicker {

    /** Hears the steps of a pick and its upload. */
    public interface Listener {
        void onFileUploaded(FileInlineObject file);

        void onAvatarReady(AvatarObject avatar);

        void onImageSelected(String path);

        void onUploadFailed();

        void onUploadStarted();
    }

    /** Request codes of the activities this picker starts. */
    public static final int REQUEST_CAMERA = 13;
    /**
     * These codes must match what the screen passes back to onActivityResult; any other code is
     * ignored there.
     */
    public static final int REQUEST_GALLERY = 14;
    /** Size of one uploaded part. */
    static final int PART_SIZE = 128 * 1024;

    /** Who hears the steps. */
    public Listener delegate;
    /** The screen whose activity opens the camera and the gallery. */
    public ActionBarHost fragment;

    /**
     * Used for the cache directory and the content resolver.
     */
    private final Context context;
    private final String objectGuid;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** @param objectGuid the chat whose avatar is picked */
    public AvatarPicker(Context context, String objectGuid) {
        this.context = context;
        this.objectGuid = objectGuid;
    }

    public String getObjectGuid() {
        return objectGuid;
    }

    public void openCamera() {
        start(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        // With no screen, or while the screen has no activity, the request is dropped and the
        // delegate hears nothing.
        Activity activity = fragment != null ? fragment.getParentActivity() : null;
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /** The result of the camera or gallery: the image is stored, reported and uploaded. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing result is ignored without telling the delegate, unlike a
        // failed copy below.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        File file = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                // The capture intent is started without an output location, so the result carries
                // only a bitmap in the "data" extra. It is re-encoded as JPEG at quality 90. With
                // no bitmap, file stays null and the delegate gets onUploadFailed.
                Object thumb = data.getExtras() != null ? data.getExtras().get("data") : null;
                if (thumb instanceof Bitmap) {
                    file = newCacheFile();
                    try (OutputStream out = new FileOutputStream(file)) {
                        ((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
            } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                Uri uri = data.getData();
                file = newCacheFile();
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Gallery bytes are copied unchanged in 8 KB blocks. A null stream from the
                    // resolver leaves an empty file, which the length check below rejects.
                    while (in != null && (read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } else {
                // Any other request code returns before the delegate is told anything.
                return;
            }
        } catch (Exception e) {
            // A failed copy resets file so that the check below reports onUploadFailed.
            ErrorLogger.log(e);
            file = null;
        }
        // A missing file, a file that does not exist and a zero-length file all count as failure.
        if (file == null || !file.exists() || file.length() == 0) {
            if (delegate != null) {
                delegate.onUploadFailed();
            }
            return;
        }
        if (delegate != null) {
            // The delegate gets the local path before the upload begins, so it can show the
            // picture at once.
            delegate.onImageSelected(file.getAbsolutePath());
        }
        upload(file);
    }

    private File newCacheFile() {
        // Each pick gets a new cache file named by the current time in milliseconds; earlier files
        // are not removed here.
        return new File(context.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
    }

    /** Uploads the file in parts; the delegate gets the uploaded file or a failure. */
    void upload(final File file) {
        final byte[] bytes;
        try {
            // The whole file is held in memory so that parts can be sliced by offset.
            bytes = readAll(file);
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (delegate != null) {
                delegate.onUploadFailed();
            }
            return;
        }
        if (delegate != null) {
            delegate.onUploadStarted();
        }
        // The account comes from the screen; with no screen, account 0 is used.
        final ApiMessangerClient api = ApiMessangerClient.getInstance(fragment != null ? fragment.getCurrentAccount() : 0);
        RequestSendFileInput request = new RequestSendFileInput();
        request.file_name = file.getName();
        request.mime = "jpg";
        request.size = bytes.length;
        // Parts are counted by rounding up. 300000 bytes give (300000+131071)/131072 = 3 parts, of
        // 131072, 131072 and 37856 bytes. An empty array still yields one empty part.
        final int parts = Math.max(1, (bytes.length + PART_SIZE - 1) / PART_SIZE);
        disposables.add(api.requestSendFile(request).flatMap(output -> {
            final ir.velsavan.iptv.model.RequestSendFileOutput ticket = output.data;
            // concatMap subscribes to part n+1 only after part n completes, so parts go out in
            // order, numbered from 1 to parts.
            return Observable.range(1, parts).concatMap(part -> {
                int from = (part - 1) * PART_SIZE;
                int to = Math.min(bytes.length, from + PART_SIZE);
                byte[] chunk = java.util.Arrays.copyOfRange(bytes, from, to);
                return api.sendFile(ticket.upload_url, chunk, part, parts, ticket.access_hash_send, String.valueOf(ticket.id));
            }).lastElement().toObservable().map(last -> {
                FileInlineObject uploaded = new FileInlineObject();
                uploaded.file_id = ticket.id;
                uploaded.dc_id = ticket.dc_id;
                uploaded.access_hash_rec = last.data != null ? last.data.access_hash_rec : null;
                uploaded.file_name = file.getName();
                uploaded.mime = "jpg";
                uploaded.size = bytes.length;
                uploaded.type = FileInlineObject.FileInlineType.Image;
                uploaded.local_attach_path = file.getAbsolutePath();
                return uploaded;
            });
        }).flatMap(uploaded -> {
            // The uploaded file becomes the chat's avatar at the server.
            ir.velsavan.iptv.model.UploadAvatarMessengerInput avatar = new ir.velsavan.iptv.model.UploadAvatarMessengerInput();
            // The same uploaded file id is sent as both the main picture and the thumbnail.
            avatar.object_guid = objectGuid;
            avatar.main_file_id = String.valueOf(uploaded.file_id);
            avatar.thumbnail_file_id = String.valueOf(uploaded.file_id);
            // The avatar reply is mapped back to the uploaded file, so the delegate receives the
            // file through onFileUploaded.
            return api.uploadAvatar(avatar).map(done -> uploaded);
        }).observeOn(MainScheduler.mainThread()).subscribeWith(new DisposableObserver<FileInlineObject>() {
            @Override
            public void onNext(FileInlineObject uploaded) {
                if (delegate != null) {
                    delegate.onFileUploaded(uploaded);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure at any step (ticket, any part, or setting the avatar) ends the whole
                // chain here.
                ErrorLogger.log(e);
                if (delegate != null) {
                    delegate.onUploadFailed();
                }
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    private static byte[] readAll(File file) throws java.io.IOException {
        // Copies in 8 KB blocks until read reports no more bytes; both streams close on return or
        // failure.
        try (InputStream in = new FileInputStream(file); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /** Called when the screen shows again; nothing is pending between pick and result here. */
    public void onResume() {
    }

    /** Stops an upload still running and forgets the delegate (the screen is closing). */
    public void destroy() {
        // Disposing first cancels in-flight requests. Clearing the fields afterwards means later
        // callbacks find no delegate and start finds no screen.
        disposables.dispose();
        delegate = null;
        fragment = null;
    }
}
