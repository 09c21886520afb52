/*
 * Carries one avatar change through three stages. onActivityResult gathers the picked bytes on an
 * io thread. upload gets a ticket with requestSendFile and sends the bytes as consecutive sendFile
 * parts, then uploadAvatar points the chat at the uploaded file. Every stage goes into one
 * CompositeDisposable, so clear cancels whatever is running and the updater stays usable
 * afterwards. Delegate calls are made on the main thread, including errors from any stage, which
 * fail posts there. The caller sets delegate and parentFragment and must forward the activity
 * result.
 */
package ir.jallavan.rghapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.AvatarObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.RequestSendFileInput;
import ir.velsavan.iptv.model.RequestSendFileOutput;
import ir.velsavan.iptv.model.SendFileOutput;
import ir.velsavan.iptv.model.UploadAvatarMessengerInput;
import logging.ErrorLogger;

/**
 * Sets a new avatar for the user, a group or a channel: the picture is taken with the camera or
 * picked from the gallery (the parent screen's activity hands the result back through
 * onActivityResult), uploaded with requestSendFile and sendFile, and made the avatar with
 * uploadAvatar. The delegate hears each step.
 */
public class AvatarUpdater {

    /** Steps of one avatar change, on the main thread. */
    public interface AvatarUpdaterDelegate {
        void onUploadStarted();

        /** The picture is on the server; its local copy is where getDownloadedFile looks. */
        void onFileUploaded(FileInlineObject file);

        void onAvatarSet(AvatarObject avatar);

        void onUploadCanceled();

        void onUploadError(String error);
    }

    /**
     * Results with any other request code are ignored by onActivityResult.
     */
    public static final int REQUEST_CAMERA = 13;
    public static final int REQUEST_GALLERY = 14;
    /**
     * 131072 bytes; see upload for how parts are cut.
     */
    private static final int PART_SIZE = 128 * 1024;

    public AvatarUpdaterDelegate delegate;
    /** The screen whose activity starts the camera or gallery and gets their result. */
    public ActionBarHost parentFragment;

    /**
     * Selects the ApiMessangerClient instance that upload uses.
     */
    private final int account;
    private final String objectGuid;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AvatarUpdater(int account, String objectGuid) {
        this.account = account;
        this.objectGuid = objectGuid;
    }

    public void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        Activity activity = parentFragment != null ? parentFragment.getParentActivity() : null;
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // A missing activity returns silently, but a launch failure reaches the delegate as an
            // error carrying the exception's message.
            ErrorLogger.logError(e);
            if (delegate != null) {
                delegate.onUploadError(e.getMessage());
            }
        }
    }

    /** Takes the camera's thumbnail or the gallery's picture and uploads it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        // A cancelled or empty result is reported as onUploadCanceled, not as an error.
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (delegate != null) {
                delegate.onUploadCanceled();
            }
            return;
        }
        // The activity is needed for its content resolver; without it nothing further happens and
        // the delegate is not told.
        final Activity activity = parentFragment != null ? parentFragment.getParentActivity() : null;
        if (activity == null) {
            return;
        }
        final Uri uri = data.getData();
        // Camera results bring a bitmap in the "data" extra and gallery results bring a Uri. Both
        // are taken here on the calling thread and handed to readBytes.
        final Bitmap photo = data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap
                ? (Bitmap) data.getExtras().get("data") : null;
        if (delegate != null) {
            // onUploadStarted fires before reading, so a reading error arrives after a start
            // notice.
            delegate.onUploadStarted();
        }
        // Reading runs on an io thread; upload is then called on that thread, and any reading
        // error goes to fail.
        disposables.add(Observable.fromCallable(() -> readBytes(activity, uri, photo))
                .subscribeOn(Schedulers.io())
                .subscribe(this::upload, this::fail));
    }

    private static byte[] readBytes(Activity activity, Uri uri, Bitmap photo) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A bitmap wins over a Uri when both are present. The bitmap is re-encoded as JPEG at
        // quality 90, while Uri content is copied unchanged.
        if (photo != null) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            // A null stream from the resolver yields an empty array, which upload still sends as
            // one empty part.
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private void upload(final byte[] bytes) {
        final ApiMessangerClient api = ApiMessangerClient.getInstance(account);
        RequestSendFileInput request = new RequestSendFileInput();
        request.file_name = "avatar.jpg";
        request.mime = "jpg";
        request.size = bytes.length;
        disposables.add(api.requestSendFile(request)
                .flatMap(reply -> {
                    final RequestSendFileOutput target = reply.data;
                    // Parts are rounded up, so 300000 bytes give 3 parts (131072, 131072 and 37856
                    // bytes). parts is at least 1, so chain is never null after the loop.
                    int parts = Math.max(1, (bytes.length + PART_SIZE - 1) / PART_SIZE);
                    Observable<MessangerOutput<SendFileOutput>> chain = null;
                    for (int i = 0; i < parts; i++) {
                        int from = i * PART_SIZE;
                        byte[] part = java.util.Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + PART_SIZE));
                        Observable<MessangerOutput<SendFileOutput>> send = api.sendFile(target.upload_url, part, i + 1, parts,
                                target.access_hash_send, String.valueOf(target.id));
                        // concatWith subscribes each send only after the previous one completes,
                        // so parts go out in order, numbered from 1.
                        chain = chain == null ? send : chain.concatWith(send);
                    }
                    return chain.lastElement().toObservable().map(last -> {
                        AvatarFileInline file = new AvatarFileInline();
                        file.file_id = target.id;
                        file.dc_id = target.dc_id;
                        file.file_name = "avatar.jpg";
                        file.size = bytes.length;
                        file.access_hash_rec = last.data != null ? last.data.access_hash_rec : null;
                        // The local copy is written before the delegate hears of the upload, so
                        // the avatar can be shown from disk at once. A failed write is only logged
                        // and does not stop the chain.
                        saveLocalCopy(file, bytes);
                        return file;
                    });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(file -> {
                    if (delegate != null) {
                        delegate.onFileUploaded(file);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(file -> {
                    UploadAvatarMessengerInput input = new UploadAvatarMessengerInput();
                    input.object_guid = objectGuid;
                    input.main_file_id = String.valueOf(file.file_id);
                    // The same file id is sent as main picture and thumbnail, and the AvatarObject
                    // built below uses the file for both.
                    input.thumbnail_file_id = String.valueOf(file.file_id);
                    return api.uploadAvatar(input).map(reply -> {
                        AvatarObject avatar = new AvatarObject();
                        avatar.main = file;
                        avatar.thumbnail = file;
                        // create_time is the device's current time in seconds, not a value taken
                        // from the server reply.
                        avatar.create_time = System.currentTimeMillis() / 1000;
                        return avatar;
                    });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<AvatarObject>() {
                    @Override
                    public void onNext(AvatarObject avatar) {
                        if (delegate != null) {
                            delegate.onAvatarSet(avatar);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        fail(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /** Keeps the picture where the avatar views look for a downloaded copy of this file. */
    private static void saveLocalCopy(FileInlineObject file, byte[] bytes) {
        try {
            // getDownloadedFile gives the path where this file's downloaded copy is looked for;
            // its parent directory is created when missing.
            File local = file.getDownloadedFile();
            File dir = local.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(local)) {
                out.write(bytes);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    private void fail(Throwable e) {
        ErrorLogger.logError(e);
        // fail is also called from io threads, so the delegate call is always posted to the main
        // thread. delegate is read only when the posted task runs.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (delegate != null) {
                delegate.onUploadError(e.getMessage());
            }
        });
    }

    /** Stops any upload in flight. */
    public void clear() {
        // clear, unlike dispose, leaves the container usable, so the same updater can start
        // another change later. delegate and parentFragment stay set.
        disposables.clear();
    }
}
