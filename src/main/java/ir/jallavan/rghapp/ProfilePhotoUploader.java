/*
 * Lets a user pick a profile photo from the camera, an in-app picker or the system gallery, scales
 * it into a thumbnail file and a main file, and uploads both through one or two server flows. The
 * host sets fragment and callback, calls takePhoto or pickFromGallery, and forwards
 * onActivityResult so camera and gallery results reach the preview or crop screens; every route
 * ends in uploadBitmap. The messenger flow (uploadMessengerAvatar, then UploadChain) registers and
 * sends each file and then calls uploadAvatar. The photo-network flow (uploadMelvavioAvatar) does
 * the same with its own calls and ends in updateMelvavioProfilePhoto. The uploading flag runs from
 * upload start to the end of the chain and keeps clearReferences from dropping the callback early.
 */
package ir.jallavan.rghapp;

import logging.ErrorLogger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import io.reactivex.Observable;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.jallavan.rghapp.imageeditor.PhotoPickerFragment;
import ir.jallavan.rghapp.imageeditor.RGHPhotoViewer;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.activity.MainActivity;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.fragment.messanger.ImageCropFragment;
import ir.velsavan.iptv.fragment.melvavio.MelvavioDataManager;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.BitmapUtils;
import ir.velsavan.iptv.messanger.sqlite.DatabaseHelper;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatObject;
import ir.ralbefen.messenger.manager.MessengerManager2;
import ir.velsavan.iptv.model.AvatarObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.InstaProfileObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.RequestSendFileInput;
import ir.velsavan.iptv.model.RequestSendFileOutput;
import ir.velsavan.iptv.model.MelvavioProfileObject;
import ir.velsavan.iptv.model.MelvavioRequestUploadFileInput;
import ir.velsavan.iptv.model.MelvavioRequestUploadFileOutput;
import ir.velsavan.iptv.model.MelvavioUpdateProfilePhotoInput;
import ir.velsavan.iptv.model.MelvavioUpdateProfilePhotoOutput;
import ir.velsavan.iptv.model.MelvavioUploadFileOutput;
import ir.velsavan.iptv.model.SendFileOutput;
import ir.velsavan.iptv.model.SendingMediaInfo;
import ir.velsavan.iptv.model.UploadAvatarMessengerInput;
import ir.velsavan.iptv.model.UploadAvatarOutput;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jallavan.messenger.RGHMediaHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import media.MessageObject;

/**
 * Silences lint's CheckResult warning, which flags calls whose return value is dropped, as with
 * the Rx chains built here that are not kept by the caller.
 */
@SuppressLint("CheckResult")
public class ProfilePhotoUploader implements NotificationCenter.NotificationCenterDelegate, ImageCropFragment.CropCallback {

    /**
     * Receives upload progress. onUploadStarted runs on the thread that called uploadBitmap.
     * onUploadFailed and onThumbnailReady run on the main thread. onMainPhotoSaved runs on
     * whatever thread the profile-photo update emits on, since no observeOn precedes it.
     * onAvatarUploaded fires only when skipRemoteUpload is set.
     */
    public interface UploadCallback {
        void onUploadStarted();

        void onUploadFailed();

        void onThumbnailReady(FileInlineObject thumbnail);

        void onMainPhotoSaved(String mainPhotoPath);

        void onAvatarUploaded(AvatarObject avatarObject);
    }

    /**
     * Selects the per-account singletons used throughout, such as AppPreferences,
     * ApiMessangerClient, MessengerManager2, DatabaseHelper and NotificationCenter.
     */
    final int currentAccount;
    /**
     * Must be set before any upload starts; uploadBitmap and the chain steps call it without a
     * null check.
     */
    public UploadCallback callback;
    /**
     * Read by UploadChain only after both messenger files are sent. When true, uploadAvatar is not
     * called and the assembled AvatarObject goes to onAvatarUploaded instead.
     */
    public boolean skipRemoteUpload;
    /**
     * Host used for permission requests, startActivityForResult and presenting the picker.
     * takePhoto and pickFromGallery do nothing while it is null.
     */
    public ActionBarHost fragment;
    /**
     * Object whose messenger avatar is replaced; it is sent as object_guid in uploadAvatar and
     * compared with the signed-in user's guid in uploadBitmap.
     */
    String objectGuid;
    /**
     * Null or empty selects the messenger-first branch in uploadBitmap; any other value selects
     * the photo-network-first branch.
     */
    private String profileId;
    private boolean legacyUpload;
    /**
     * Set by takePhoto to the file the camera writes into, then read and cleared by
     * onActivityResult for request code 13.
     */
    public String photoPath;
    /**
     * True from onUploadStarted until the chain terminates; while true, clearReferences keeps
     * fragment and callback.
     */
    public boolean uploading;

    /**
     * Messenger-only target: profileId stays null, so uploads always take the messenger-first
     * branch in uploadBitmap.
     */
    public ProfilePhotoUploader(int currentAccount, String objectGuid) {
        this.currentAccount = currentAccount;
        this.objectGuid = objectGuid;
    }

    /**
     * For a photo-network page; with legacyUpload (the account's own default page) the photo also
     * becomes the messenger avatar of the signed-in user.
     */
    public ProfilePhotoUploader(int currentAccount, String profileId, boolean legacyUpload) {
        this.currentAccount = currentAccount;
        this.profileId = profileId;
        this.legacyUpload = legacyUpload;
        // The signed-in user's guid becomes objectGuid, so the legacy messenger step changes the
        // user's own avatar; it stays null when no current user is stored.
        ir.velsavan.iptv.model.messenger.UserObject2 me = AppPreferences.getInstance(currentAccount).getCurrentUser();
        this.objectGuid = me != null ? me.user_guid : null;
    }

    /**
     * Writes two scaled files from the bitmap and starts the upload chain chosen by profileId. A
     * null bitmap is ignored without any callback.
     */
    private void uploadBitmap(Bitmap bitmap) {
        if (bitmap == null) return;

        // Both files are written from the same bitmap before it is recycled below; recycling
        // earlier would leave nothing to scale for the second file.
        ImageFile thumbFile = ImageLoader.scaleAndSaveImage(bitmap, 200.0f, 200.0f, 80, false);
        ImageFile mainFile = ImageLoader.scaleAndSaveImageWithMinSize(bitmap, 800.0f, 800.0f, 80, false, 320, 320);
        // The bitmap is unusable after this, so callers must not touch it after passing it in.
        bitmap.recycle();

        // If either file failed to save, the method returns before uploading is set or any
        // callback is made, so the caller hears nothing.
        if (mainFile == null || thumbFile == null) return;

        // Set before onUploadStarted so that a clearReferences call from that callback, or later
        // during the upload, keeps the callback for the terminal events.
        uploading = true;
        callback.onUploadStarted();

        // Without a profileId the messenger avatar is uploaded first. The same files then go to
        // uploadMelvavioAvatar with a null profile_id, but only when the current user has a
        // non-empty username and is the object being changed.
        if (profileId == null || profileId.isEmpty()) {
            // The first flatMap subscribes to the messenger upload on the calling thread. The
            // observeOn moves the condition check and any second upload onto an IO thread, and the
            // final observeOn brings terminal events to the main thread.
            Observable.just(1)
                    .flatMap((Function<Integer, Observable<Integer>>) integer -> uploadMessengerAvatar(thumbFile, mainFile))
                    .observeOn(Schedulers.io())
                    .flatMap((Function<Integer, Observable<Integer>>) integer -> {
                        // Example: the current user has username "abc" and user_guid equal to
                        // objectGuid, so the photo-network avatar is also set with a null
                        // profile_id. If getCurrentUser returns null, the dereference throws
                        // inside flatMap, Rx delivers it to onError, and the caller sees
                        // onUploadFailed.
                        if (AppPreferences.getInstance(currentAccount).getCurrentUser().username != null && !AppPreferences.getInstance(currentAccount).getCurrentUser().username.isEmpty() && AppPreferences.getInstance(currentAccount).getCurrentUser().user_guid.equals(objectGuid)) {
                            return uploadMelvavioAvatar(thumbFile, mainFile, null);
                        } else {
                            return Observable.just(1);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Integer>() {
                        // Each terminal path clears uploading; onNext clears it as well because
                        // the chain emits a single value before completing.
                        @Override
                        public void onNext(Integer integer) {
                            uploading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure in any step of either flow lands here, so onUploadFailed
                            // covers a failed file request, a failed send and a failed final
                            // update alike.
                            uploading = false;
                            callback.onUploadFailed();
                        }

                        @Override
                        public void onComplete() {
                            uploading = false;
                        }
                    });
        } else {
            // With a profileId the order is reversed: uploadMelvavioAvatar first, then
            // uploadMessengerAvatar only when legacyUpload is set.
            Observable.just(1)
                    .flatMap((Function<Integer, Observable<Integer>>) integer -> uploadMelvavioAvatar(thumbFile, mainFile, profileId))
                    .observeOn(Schedulers.io())
                    .flatMap((Function<Integer, Observable<Integer>>) integer -> {
                        // The messenger avatar follows only for the account's own default page, as
                        // set by the three-argument constructor.
                        if (legacyUpload) {
                            return uploadMessengerAvatar(thumbFile, mainFile);
                        } else {
                            return Observable.just(1);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Integer>() {
                        @Override
                        public void onNext(Integer integer) {
                            uploading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            uploading = false;
                            callback.onUploadFailed();
                        }

                        @Override
                        public void onComplete() {
                            uploading = false;
                        }
                    });
        }
    }

    /**
     * Opens the crop screen for a file path or, if the path is null, a content URI; the cropped
     * bitmap returns through onImageCropped. The shown callers pass only a URI.
     */
    private void openCropFragment(String path, Uri uri) {
        try {
            MainActivity parentActivity = ApplicationLoader.mainActivity;
            // Without a main activity no crop screen opens and no upload happens.
            if (parentActivity == null) return;
            final Bundle args = new Bundle();
            if (path != null) {
                args.putString("photoPath", path);
            } else if (uri != null) {
                args.putParcelable("photoUri", uri);
            }
            ImageCropFragment imageCropFragment = new ImageCropFragment(args);
            // Registers this object so the crop result comes back to onImageCropped and from there
            // to uploadBitmap.
            imageCropFragment.setCallback(this);
            parentActivity.presentFragment(imageCropFragment);
        } catch (Exception e) {
            ErrorLogger.log(e);
            // If presenting the crop screen throws, the image at path is decoded and uploaded
            // uncropped.
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(path, 800.0f, 800.0f, true);
            uploadBitmap(bitmap);
        }
    }

    @Override
    public void onImageCropped(Bitmap bitmap) {
        // Crop output enters the same upload path as the camera and picker routes.
        uploadBitmap(bitmap);
    }

    /**
     * Drops fragment and callback only when no upload is running. If called during an upload,
     * nothing is cleared and the references stay until the next call made while idle.
     */
    public void clearReferences() {
        if (!uploading) {
            fragment = null;
            callback = null;
        }
    }

    /**
     * The host must forward its results here. Results other than RESULT_OK are ignored, which
     * leaves photoPath as it was after a cancelled capture.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 13 is the request code takePhoto uses for the camera; fragment must still be set
            // here, because it supplies the viewer's parent activity.
            if (requestCode == 13) {
                RGHPhotoViewer.getInstance().setParentActivity(fragment.getParentActivity());

                // Converts the EXIF orientation tag into degrees for the viewer. Example:
                // ORIENTATION_ROTATE_90 gives 90. Normal, flipped or transposed tags, and any
                // failure reading the file, leave 0.
                int orientation = 0;
                try {
                    ExifInterface exif = new ExifInterface(photoPath);
                    int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    switch (o) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                ArrayList<RGHMediaHelper.PhotoEntry> photoList = new ArrayList<>();
                photoList.add(new RGHMediaHelper.PhotoEntry(0, 0, 0L, photoPath, orientation, false));
                // Shows the single captured photo in the viewer for review; the upload starts only
                // when the send button is pressed.
                RGHPhotoViewer.getInstance().openPhotoForSelect(photoList, 0, 1, new RGHPhotoViewer.PhotoViewerCallback() {
                    @Override
                    public void sendButtonPressed(int ind, MessageObject messageObject) {
                        // Prefers imagePath, which holds an edited copy when the viewer saved one,
                        // and falls back to the original path.
                        RGHMediaHelper.PhotoEntry entry = photoList.get(0);
                        String path = entry.imagePath;
                        if (path == null) path = entry.path;
                        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(path, 800.0f, 800.0f, true);
                        uploadBitmap(bitmap);
                    }

                    @Override
                    public boolean allowCaption() {
                        return false;
                    }

                    @Override
                    public boolean scaleToFill() {
                        return false;
                    }
                }, null);

                // Runs right after the viewer opens, not after send. Clearing photoPath does not
                // affect the pending send, because the PhotoEntry already holds the path.
                AndroidUtilities.addMediaToGallery(photoPath);
                photoPath = null;
            } else if (requestCode == 14) {
                if (data == null || data.getData() == null) return;
                openCropFragment(null, data.getData());
            }
        }
    }

    /**
     * Launches the camera so that it writes into a new picture file. If the camera permission is
     * missing on Android 6+, it only requests the permission and returns, so takePhoto must be
     * called again after permission is granted.
     */
    public void takePhoto() {
        if (fragment == null || fragment.getParentActivity() == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (fragment.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 19);
                    return;
                }
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no picture file could be created, the camera is still launched without
            // EXTRA_OUTPUT and photoPath is left unchanged.
            File image = AndroidUtilities.generatePicturePath();
            if (image != null) {
                // From Android 7, file URIs handed to another app are rejected, so a FileProvider
                // content URI with read and write grants is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.getParentActivity(), "app.melvavio.main.provider", image));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                }
                // Recorded so onActivityResult can find the captured image after the camera
                // returns.
                photoPath = image.getAbsolutePath();
            }
            fragment.startActivityForResult(intent, 13);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Opens the in-app picker after checking storage permission on Android 6+. A photo picked in
     * the picker is uploaded directly without cropping, while the picker's gallery option goes
     * through request code 14 and the crop screen.
     */
    public void pickFromGallery() {
        if (fragment == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment != null && fragment.getParentActivity() != null && fragment.getParentActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
            return;
        }
        PhotoPickerFragment photoPickerFragment = new PhotoPickerFragment(true, false, true, false, 0, null);
        photoPickerFragment.setSelectionListener(new PhotoPickerFragment.PhotoSelectionListener() {
            @Override
            public void onPhotosSelected(ArrayList<SendingMediaInfo> photos) {
                // Only the first selected photo is used, and an empty selection does nothing.
                if (!photos.isEmpty()) {
                    Bitmap bitmap = BitmapUtils.decodeScaledBitmap(photos.get(0).path, 800.0f, 800.0f, true);
                    uploadBitmap(bitmap);
                }
            }

            @Override
            public void onGalleryRequested() {
                try {
                    // Asks any app that can supply content for a file of any image type; failures
                    // to start it are only logged.
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    fragment.startActivityForResult(galleryIntent, 14);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
        fragment.presentFragment(photoPickerFragment);
    }

    /**
     * Uploads the thumbnail file, the main file, and then calls uploadAvatar.
     */
    Observable<Integer> uploadMessengerAvatar(ImageFile thumbFile, ImageFile mainFile) {
        // Single-element arrays and the shared AvatarObject carry values between lambdas, which
        // can only capture effectively final locals. Each call gets fresh holders, so separate
        // uploads never share them.
        long[] thumbnail_file_id = new long[1];
        long[] main_file_id = new long[1];
        AvatarObject avatar = new AvatarObject();

        // Each step starts only after the previous one emits, so the thumbnail is fully registered
        // and sent before the main file starts, and an error in any step ends the chain.
        return Observable.just(0)
                // async 1 (inside flatMap)
                .flatMap((Function<Integer, Observable<MessangerOutput<RequestSendFileOutput>>>) integer1 -> {
                    // Registers the file with the server by name, type and byte length. Both files
                    // use the name "avatar.jpg" and are told apart only by the id the server
                    // returns.
                    RequestSendFileInput requestSendFileInput = new RequestSendFileInput();
                    requestSendFileInput.file_name = "avatar.jpg";
                    requestSendFileInput.mime = "jpg";
                    requestSendFileInput.size = new File(thumbFile.path).length();
                    return ApiMessangerClient.getInstance(currentAccount).requestSendFile(requestSendFileInput);
                })
                // async 2 (inside flatMap)
                .flatMap((Function<MessangerOutput<RequestSendFileOutput>, Observable<MessangerOutput<SendFileOutput>>>) requestSendFileOutputMessangerOutput -> {
                    File file = new File(thumbFile.path);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // The buffer is 1000 bytes larger than the file so one read can take all of
                    // it, and copyOfRange trims to the count read returned. Example: a 5,000-byte
                    // file gives a 6,000-byte buffer and a 5,000-byte copy. An empty file makes
                    // read return -1, which allocate rejects, failing the chain.
                    byte[] file_byte = new byte[(int) file.length() + 1000];
                    final int length = fileInputStream.read(file_byte);
                    ByteBuffer file_stream = ByteBuffer.allocate(length);
                    file_stream.put(file_byte, 0, length);
                    file_stream.rewind();
                    byte[] file_bytes2 = Arrays.copyOfRange(file_byte, 0, length);
                    // The server-assigned id goes both into the holder later read by UploadChain
                    // and into the thumbnail descriptor with its dc_id.
                    thumbnail_file_id[0] = requestSendFileOutputMessangerOutput.data.id;
                    avatar.thumbnail = new AvatarFileInline();
                    avatar.thumbnail.file_id = requestSendFileOutputMessangerOutput.data.id;
                    avatar.thumbnail.dc_id = requestSendFileOutputMessangerOutput.data.dc_id;
                    return ApiMessangerClient.getInstance(currentAccount).sendFile(requestSendFileOutputMessangerOutput.data.upload_url, file_bytes2, 1, 1, requestSendFileOutputMessangerOutput.data.access_hash_send, "" + requestSendFileOutputMessangerOutput.data.id);
                })
                // async 3 (inside flatMap)
                .flatMap((Function<MessangerOutput<SendFileOutput>, Observable<Integer>>) sendFileOutputMessangerOutput -> {
                    // The receive hash from the send response completes the thumbnail descriptor;
                    // the main file repeats the same three steps below.
                    avatar.thumbnail.access_hash_rec = sendFileOutputMessangerOutput.data.access_hash_rec;
                    return Observable.just(0);
                })
                // async 1 (inside flatMap)
                .flatMap((Function<Integer, Observable<MessangerOutput<RequestSendFileOutput>>>) integer1 -> {
                    RequestSendFileInput requestSendFileInput = new RequestSendFileInput();
                    requestSendFileInput.file_name = "avatar.jpg";
                    requestSendFileInput.mime = "jpg";
                    requestSendFileInput.size = new File(mainFile.path).length();
                    return ApiMessangerClient.getInstance(currentAccount).requestSendFile(requestSendFileInput);
                })
                // async 2 (inside flatMap)
                .flatMap((Function<MessangerOutput<RequestSendFileOutput>, Observable<MessangerOutput<SendFileOutput>>>) requestSendFileOutputMessangerOutput -> {
                    File file = new File(mainFile.path);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] file_byte = new byte[(int) file.length() + 1000];
                    final int length = fileInputStream.read(file_byte);
                    ByteBuffer file_stream = ByteBuffer.allocate(length);
                    file_stream.put(file_byte, 0, length);
                    file_stream.rewind();
                    byte[] file_bytes2 = Arrays.copyOfRange(file_byte, 0, length);
                    main_file_id[0] = requestSendFileOutputMessangerOutput.data.id;
                    avatar.main = new AvatarFileInline();
                    avatar.main.file_id = requestSendFileOutputMessangerOutput.data.id;
                    avatar.main.dc_id = requestSendFileOutputMessangerOutput.data.dc_id;
                    return ApiMessangerClient.getInstance(currentAccount).sendFile(requestSendFileOutputMessangerOutput.data.upload_url, file_bytes2, 1, 1, requestSendFileOutputMessangerOutput.data.access_hash_send, "" + requestSendFileOutputMessangerOutput.data.id);
                })
                // async 3 (inside flatMap)
                .flatMap((Function<MessangerOutput<SendFileOutput>, Observable<Integer>>) sendFileOutputMessangerOutput -> {
                    // After this step the AvatarObject holds file_id, dc_id and access_hash_rec
                    // for both files, which is what onAvatarUploaded receives when
                    // skipRemoteUpload is set.
                    avatar.main.access_hash_rec = sendFileOutputMessangerOutput.data.access_hash_rec;
                    return Observable.just(0);
                })
                .flatMap(new UploadChain(
                        this,
                        avatar,
                        main_file_id,
                        thumbnail_file_id
                ));
    }

    /**
     * Uploads thumbnail + main files, then calls updateProfile.
     */
    Observable<Integer> uploadMelvavioAvatar(ImageFile thumbFile, ImageFile mainFile, String profileId) {
        // Holders for the server file id and receive hash of each file, all four needed by the
        // final profile-photo update. profileId may be null, as in the messenger-first branch of
        // uploadBitmap.
        String[] thumbnail_main_file_id = new String[1];
        String[] thumbnail_main_hash_file_receive = new String[1];
        String[] main_file_id = new String[1];
        String[] main_hash_file_receive = new String[1];

        // Follows the same sequence as the messenger flow, with request and upload calls per file,
        // thumbnail first, and an observeOn between steps that runs file reads and request
        // building on IO threads.
        return Observable.just(1)
                // async 1 (inside flatMap)
                .flatMap((Function<Integer, Observable<MessangerOutput<MelvavioRequestUploadFileOutput>>>) integer -> {
                    MelvavioRequestUploadFileInput requestUploadFileInput = new MelvavioRequestUploadFileInput();
                    requestUploadFileInput.file_name = "avatarThumb.jpg";
                    requestUploadFileInput.file_size = new File(thumbFile.path).length();
                    requestUploadFileInput.file_type = MelvavioRequestUploadFileInput.FileType.Picture;
                    requestUploadFileInput.profile_id = profileId;
                    return ApiMessangerClient.getInstance(currentAccount).requestMelvavioUploadFile(requestUploadFileInput);
                }).observeOn(Schedulers.io())
                // async 2 (inside flatMap)
                .flatMap((Function<MessangerOutput<MelvavioRequestUploadFileOutput>, Observable<MessangerOutput<MelvavioUploadFileOutput>>>) melvavioRequestUploadFileOutputMessangerOutput -> {
                    // The file id is taken from the request response before sending, since the
                    // upload itself returns only a receive hash.
                    thumbnail_main_file_id[0] = melvavioRequestUploadFileOutputMessangerOutput.data.file_id;
                    File file = new File(thumbFile.path);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] file_byte = new byte[(int) file.length() + 1000];
                    final int length = fileInputStream.read(file_byte);
                    ByteBuffer file_stream = ByteBuffer.allocate(length);
                    file_stream.put(file_byte, 0, length);
                    file_stream.rewind();
                    byte[] file_bytes2 = Arrays.copyOfRange(file_byte, 0, length);
                    // Sends the whole file in one call to the server_url from the request
                    // response, authorised by its hash_file_request.
                    return ApiMessangerClient.getInstance(currentAccount).uploadMelvavioFile(
                            melvavioRequestUploadFileOutputMessangerOutput.data.server_url,
                            file_bytes2,
                            1,
                            1,
                            melvavioRequestUploadFileOutputMessangerOutput.data.hash_file_request,
                            melvavioRequestUploadFileOutputMessangerOutput.data.file_id);
                }).observeOn(Schedulers.io())
                // async 3 (inside flatMap)
                .flatMap((Function<MessangerOutput<MelvavioUploadFileOutput>, Observable<Integer>>) melvavioUploadFileOutputMessangerOutput -> {
                    // This receive hash is paired with the thumbnail file id in the final update.
                    thumbnail_main_hash_file_receive[0] = melvavioUploadFileOutputMessangerOutput.data.hash_file_receive;
                    return Observable.just(1);
                }).observeOn(Schedulers.io())
                // async 1 (inside flatMap)
                .flatMap((Function<Integer, Observable<MessangerOutput<MelvavioRequestUploadFileOutput>>>) integer -> {
                    MelvavioRequestUploadFileInput requestUploadFileInput = new MelvavioRequestUploadFileInput();
                    requestUploadFileInput.file_name = "avatarMain.jpg";
                    requestUploadFileInput.file_size = new File(mainFile.path).length();
                    requestUploadFileInput.file_type = MelvavioRequestUploadFileInput.FileType.Picture;
                    requestUploadFileInput.profile_id = profileId;
                    return ApiMessangerClient.getInstance(currentAccount).requestMelvavioUploadFile(requestUploadFileInput);
                }).observeOn(Schedulers.io())
                // async 2 (inside flatMap)
                .flatMap((Function<MessangerOutput<MelvavioRequestUploadFileOutput>, Observable<MessangerOutput<MelvavioUploadFileOutput>>>) melvavioRequestUploadFileOutputMessangerOutput -> {
                    main_file_id[0] = melvavioRequestUploadFileOutputMessangerOutput.data.file_id;
                    File file = new File(mainFile.path);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    byte[] file_byte = new byte[(int) file.length() + 1000];
                    final int length = fileInputStream.read(file_byte);
                    ByteBuffer file_stream = ByteBuffer.allocate(length);
                    file_stream.put(file_byte, 0, length);
                    file_stream.rewind();
                    byte[] file_bytes2 = Arrays.copyOfRange(file_byte, 0, length);
                    return ApiMessangerClient.getInstance(currentAccount).uploadMelvavioFile(
                            melvavioRequestUploadFileOutputMessangerOutput.data.server_url,
                            file_bytes2,
                            1,
                            1,
                            melvavioRequestUploadFileOutputMessangerOutput.data.hash_file_request,
                            melvavioRequestUploadFileOutputMessangerOutput.data.file_id);
                }).observeOn(Schedulers.io())
                // async 3 (inside flatMap)
                .flatMap((Function<MessangerOutput<MelvavioUploadFileOutput>, Observable<Integer>>) melvavioUploadFileOutputMessangerOutput -> {
                    main_hash_file_receive[0] = melvavioUploadFileOutputMessangerOutput.data.hash_file_receive;
                    return Observable.just(1);
                }).observeOn(Schedulers.io())
                // async final call (inside flatMap)
                .flatMap((Function<Integer, Observable<MessangerOutput<MelvavioUpdateProfilePhotoOutput>>>) integer -> {
                    // Combines both file ids and receive hashes so the server links the uploaded
                    // files to the profile as its main photo and thumbnail.
                    MelvavioUpdateProfilePhotoInput input = new MelvavioUpdateProfilePhotoInput();
                    input.file_id = main_file_id[0];
                    input.hash_file_receive = main_hash_file_receive[0];
                    input.thumbnail_file_id = thumbnail_main_file_id[0];
                    input.thumbnail_hash_file_receive = thumbnail_main_hash_file_receive[0];
                    input.profile_id = profileId;
                    return ApiMessangerClient.getInstance(currentAccount).updateMelvavioProfilePhoto(input);
                }).flatMap((Function<MessangerOutput<MelvavioUpdateProfilePhotoOutput>, Observable<Integer>>) melvavioUpdateProfilePhotoOutputMessangerOutput -> {
                    // Reports the local main file path as soon as the update succeeds, before
                    // looking at the returned profile.
                    callback.onMainPhotoSaved(mainFile.path);
                    // When the server returns the updated profile, it is converted and stored
                    // locally with only the avatar marked as changed; without it, local profile
                    // data is left as it was.
                    if (melvavioUpdateProfilePhotoOutputMessangerOutput.data.profile != null) {
                        InstaProfileObject instaProfileObject = melvavioUpdateProfilePhotoOutputMessangerOutput.data.profile;
                        Set<MelvavioProfileObject.UpdatedParameterEnum> updatedParameters = new HashSet<>();
                        updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.avatar);
                        MelvavioDataManager.getInstance(currentAccount).updateProfile(MelvavioProfileObject.createFromOldObject(instaProfileObject), updatedParameters);
                    }
                    return Observable.just(1);
                });
    }

    /**
     * Required by the delegate interface; every notification is ignored.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
    }

    /**
     * Final step of the messenger flow, applied once both files are sent. It holds the uploader
     * explicitly and reads skipRemoteUpload only when applied, so a change made during the file
     * uploads still counts.
     */
    static class UploadChain implements Function<Integer, Observable<Integer>> {
        final AvatarObject avatar;
        final long[] mainFileIds;
        final long[] thumbFileIds;
        final ProfilePhotoUploader uploader;

        UploadChain(ProfilePhotoUploader uploader,
                    AvatarObject avatar,
                    long[] mainFileIds,
                    long[] thumbFileIds) {
            this.uploader = uploader;
            this.avatar = avatar;
            this.mainFileIds = mainFileIds;
            this.thumbFileIds = thumbFileIds;
        }

        @Override
        public Observable<Integer> apply(Integer integer) throws Exception {
            if (uploader.skipRemoteUpload) {
                // Skips the avatar call and hands the assembled AvatarObject to onAvatarUploaded
                // on the main thread.
                return
                        Observable.just(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new AvatarUploadedConsumer(this));
            } else {

                // Calls uploadAvatar, applies the response to local storage on an IO thread,
                // notifies the thumbnail on the main thread, then maps the result to 1 so the
                // chain keeps its Observable<Integer> type.
                return
                        Observable.just(1)
                                .flatMap(new UploadAvatarCall(this))
                                .observeOn(Schedulers.io())
                                .doOnNext(new UpdateCacheWriter(this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new ThumbnailNotifier(this))
                                .flatMap((Function<MessangerOutput<UploadAvatarOutput>, Observable<Integer>>) uploadAvatarOutputMessangerOutput -> Observable.just(1));
            }
        }

        /**
         * Builds the uploadAvatar request from the ids recorded during the file sends.
         */
        static class UploadAvatarCall implements Function<Integer, Observable<MessangerOutput<UploadAvatarOutput>>> {
            final UploadChain chain;

            UploadAvatarCall(UploadChain chain) {
                this.chain = chain;
            }

            @Override
            public Observable<MessangerOutput<UploadAvatarOutput>> apply(Integer integer) throws Exception {
                UploadAvatarMessengerInput input = new UploadAvatarMessengerInput();
                // Ids are sent as decimal strings; example: id 12345 becomes "12345".
                input.main_file_id = "" + chain.mainFileIds[0];
                input.thumbnail_file_id = "" + chain.thumbFileIds[0];
                input.object_guid = chain.uploader.objectGuid;
                return ApiMessangerClient.getInstance(chain.uploader.currentAccount).uploadAvatar(input);
            }
        }

        /**
         * Writes each non-null part of the uploadAvatar response into local storage. It runs on an
         * IO thread because it precedes the switch to the main thread.
         */
        static class UpdateCacheWriter implements Consumer<MessangerOutput<UploadAvatarOutput>> {
            final UploadChain chain;

            UpdateCacheWriter(UploadChain chain) {
                this.chain = chain;
            }

            @Override
            public void accept(MessangerOutput<UploadAvatarOutput> o) throws Exception {
                if (o.data.chat_update != null) {
                    MessengerManager2.getInstance(chain.uploader.currentAccount).processChatUpdate(o.data.chat_update);
                }
                if (o.data.message_update != null) {
                    MessengerManager2.getInstance(chain.uploader.currentAccount)
                            .processMessageUpdate(o.data.message_update, false);
                }
                if (o.data.channel != null) {
                    DatabaseHelper.getInstance(chain.uploader.currentAccount)
                            .saveChannelInfo(o.data.channel);
                }
                if (o.data.group != null) {
                    DatabaseHelper.getInstance(chain.uploader.currentAccount)
                            .saveGroupInfo(o.data.group);
                }
                // For a user, the saved record is followed by a userAvatarUpdated notification
                // carrying the guid, so views listening for it can reload the avatar.
                if (o.data.user != null) {
                    DatabaseHelper.getInstance(chain.uploader.currentAccount)
                            .saveUser(o.data.user, false, false, false);
                    NotificationCenter.getInstance(chain.uploader.currentAccount)
                            .postNotificationName(NotificationCenter.userAvatarUpdated, o.data.user.user_guid);
                }

            }
        }

        /**
         * Passes the new thumbnail of the changed object to the callback on the main thread.
         * object_type selects the user, channel or group branch, so at most one fires. Example: a
         * Channel response with channel.avatar_thumbnail set calls onThumbnailReady with it; if no
         * branch matches, nothing is reported.
         */
        static class ThumbnailNotifier implements Consumer<MessangerOutput<UploadAvatarOutput>> {
            final UploadChain chain;

            ThumbnailNotifier(UploadChain chain) {
                this.chain = chain;
            }

            @Override
            public void accept(MessangerOutput<UploadAvatarOutput> o) throws Exception {
                if (o.data.object_type == ChatObject.ChatType.User
                        && o.data.user != null
                        && o.data.user.avatar_thumbnail != null) {
                    chain.uploader.callback.onThumbnailReady(o.data.user.avatar_thumbnail);
                }
                if (o.data.object_type == ChatObject.ChatType.Channel
                        && o.data.channel != null
                        && o.data.channel.avatar_thumbnail != null) {
                    chain.uploader.callback.onThumbnailReady(o.data.channel.avatar_thumbnail);
                }
                if (o.data.object_type == ChatObject.ChatType.Group
                        && o.data.group != null
                        && o.data.group.avatar_thumbnail != null) {
                    chain.uploader.callback.onThumbnailReady(o.data.group.avatar_thumbnail);
                }
            }
        }

        /**
         * Delivers the locally assembled AvatarObject when the avatar call was skipped; it needs
         * callback to be set.
         */
        static class AvatarUploadedConsumer implements Consumer<Integer> {
            final UploadChain chain;

            AvatarUploadedConsumer(UploadChain chain) {
                this.chain = chain;
            }

            @Override
            public void accept(Integer integer) throws Exception {
                chain.uploader.callback.onAvatarUploaded(chain.avatar);
            }
        }
    }
}
