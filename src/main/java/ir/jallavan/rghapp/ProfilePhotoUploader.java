package ir.jallavan.rghapp;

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
import ir.velsavan.iptv.model.AvatarFileInline;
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

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jallavan.messenger.RGHMediaHelper;

import p1.n_2;

import media.MessageObject;

@SuppressLint("CheckResult")
public class ProfilePhotoUploader implements NotificationCenter.NotificationCenterDelegate, ImageCropFragment.CropCallback {

    public interface UploadCallback {
        void onUploadStarted();

        void onUploadFailed();

        void onThumbnailReady(FileInlineObject thumbnail);

        void onMainPhotoSaved(String mainPhotoPath);

        void onAvatarUploaded(AvatarObject avatarObject);
    }

    final int currentAccount;
    public UploadCallback callback;
    public boolean skipRemoteUpload;
    public ActionBarHost fragment;
    String objectGuid;
    private String profileId;
    private boolean legacyUpload;
    public String photoPath;
    public boolean uploading;

    public ProfilePhotoUploader(int currentAccount, String objectGuid) {
        this.currentAccount = currentAccount;
        this.objectGuid = objectGuid;
    }

    public ProfilePhotoUploader(int currentAccount, String profileId, boolean legacyUpload) {
        this.currentAccount = currentAccount;
        this.profileId = profileId;
        this.legacyUpload = legacyUpload;
    }

    /**
     * Both files are made from the bitmap before it is recycled, so the bitmap must not be used
     * after this point. If either save fails, this returns without calling any callback and
     * uploading stays false.
     */
    private void uploadBitmap(Bitmap bitmap) {
        if (bitmap == null) return;

        // Thumbnail is scaled into 200x200 at JPEG quality 80; the main image into 800x800 at
        // quality 80, with 320x320 as the minimum size.
        ImageFile thumbFile = ImageLoader.scaleAndSaveImage(bitmap, 200.0f, 200.0f, 80, false);
        ImageFile mainFile = ImageLoader.scaleAndSaveImageWithMinSize(bitmap, 800.0f, 800.0f, 80, false, 320, 320);
        bitmap.recycle();

        if (mainFile == null || thumbFile == null) return;

        uploading = true;
        callback.onUploadStarted();

        // Without a profileId the messenger avatar is uploaded first. The same files then go to
        // uploadMelvavioAvatar with a null profile_id, but only when the current user has a
        // non-empty username and is the object being changed.
        if (profileId == null || profileId.isEmpty()) {
            Observable.just(1)
                    .flatMap((n_2<Integer, Observable<Integer>>) integer -> uploadMessengerAvatar(thumbFile, mainFile))
                    .observeOn(h2.a_2.b())
                    .flatMap((n_2<Integer, Observable<Integer>>) integer -> {
                        // Guid comparison is what keeps a group or channel photo from also
                        // replacing the user's own profile photo.
                        if (AppPreferences.getInstance(currentAccount).getCurrentUser().username != null && !AppPreferences.getInstance(currentAccount).getCurrentUser().username.isEmpty() && AppPreferences.getInstance(currentAccount).getCurrentUser().user_guid.equals(objectGuid)) {
                            return uploadMelvavioAvatar(thumbFile, mainFile, null);
                        } else {
                            return Observable.just(1);
                        }
                    }).observeOn(m1.a_2.a())
                    .subscribe(new io.reactivex.observers.c_2<Integer>() {
                        // uploading is cleared on the first emission, before onComplete.
                        @Override
                        public void onNext(Integer integer) {
                            uploading = false;
                        }

                        // Any failed step in either upload ends here, so a failure in the second
                        // upload also reports onUploadFailed even if the first one succeeded.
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
        } else {
            // With a profileId the order is reversed: uploadMelvavioAvatar first, then
            // uploadMessengerAvatar only when legacyUpload is set.
            Observable.just(1)
                    .flatMap((n_2<Integer, Observable<Integer>>) integer -> uploadMelvavioAvatar(thumbFile, mainFile, profileId))
                    .observeOn(h2.a_2.b())
                    .flatMap((n_2<Integer, Observable<Integer>>) integer -> {
                        if (legacyUpload) {
                            return uploadMessengerAvatar(thumbFile, mainFile);
                        } else {
                            return Observable.just(1);
                        }
                    }).observeOn(m1.a_2.a())
                    .subscribe(new io.reactivex.observers.c_2<Integer>() {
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
     * path wins over uri when both are given; the crop screen calls back into onImageCropped.
     */
    private void openCropFragment(String path, Uri uri) {
        try {
            MainActivity parentActivity = ApplicationLoader.mainActivity;
            if (parentActivity == null) return;
            final Bundle args = new Bundle();
            if (path != null) {
                args.putString("photoPath", path);
            } else if (uri != null) {
                args.putParcelable("photoUri", uri);
            }
            ImageCropFragment imageCropFragment = new ImageCropFragment(args);
            imageCropFragment.setCallback(this);
            parentActivity.presentFragment(imageCropFragment);
        } catch (Exception e) {
            ErrorLog.log(e);
            Bitmap bitmap = BitmapUtils.decodeScaledBitmap(path, 800.0f, 800.0f, true);
            uploadBitmap(bitmap);
        }
    }

    @Override
    public void onImageCropped(Bitmap bitmap) {
        uploadBitmap(bitmap);
    }

    /**
     * While an upload is running the references are kept, because the upload steps call callback
     * without a null check.
     */
    public void clearReferences() {
        if (!uploading) {
            fragment = null;
            callback = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 13 is the camera capture started by takePhoto, which also set photoPath to the file
            // the camera wrote.
            if (requestCode == 13) {
                RGHPhotoViewer.getInstance().setParentActivity(fragment.getParentActivity());

                // Orientation defaults to 0. Tag values other than the three rotations, and any
                // read error, leave the photo unrotated instead of aborting.
                int orientation = 0;
                try {
                    m0.a_2 exif = new m0.a_2(photoPath);
                    int o = exif.f(ExifInterface.TAG_ORIENTATION, 1);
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
                    ErrorLog.log(e);
                }

                ArrayList<RGHMediaHelper.PhotoEntry> photoList = new ArrayList<>();
                photoList.add(new RGHMediaHelper.PhotoEntry(0, 0, 0L, photoPath, orientation, false));
                RGHPhotoViewer.getInstance().openPhotoForSelect(photoList, 0, 1, new RGHPhotoViewer.PhotoViewerCallback() {
                    @Override
                    public void sendButtonPressed(int ind, MessageObject messageObject) {
                        // imagePath is used when set, otherwise the original path.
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

                // photoPath is cleared only after the viewer and gallery have taken it, so a later
                // capture starts fresh.
                AndroidUtilities.addMediaToGallery(photoPath);
                photoPath = null;
            } else if (requestCode == 14) {
                if (data == null || data.getData() == null) return;
                openCropFragment(null, data.getData());
            }
        }
    }

    public void takePhoto() {
        if (fragment == null || fragment.getParentActivity() == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Missing permission only requests it and returns; nothing is launched until
                // takePhoto is called again.
                if (fragment.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 19);
                    return;
                }
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File image = AndroidUtilities.generatePicturePath();
            if (image != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.getParentActivity(), "app.melvavio.main.provider", image));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                }
                // If generatePicturePath returns null, the camera is still launched without
                // EXTRA_OUTPUT and photoPath keeps its old value.
                photoPath = image.getAbsolutePath();
            }
            fragment.startActivityForResult(intent, 13);
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    public void pickFromGallery() {
        if (fragment == null) return;
        // Permission is checked only when the parent activity exists; otherwise the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fragment != null && fragment.getParentActivity() != null && fragment.getParentActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
            return;
        }
        PhotoPickerFragment photoPickerFragment = new PhotoPickerFragment(true, false, true, false, 0, null);
        photoPickerFragment.setSelectionListener(new PhotoPickerFragment.PhotoSelectionListener() {
            @Override
            public void onPhotosSelected(ArrayList<SendingMediaInfo> photos) {
                // Only the first selected photo is used.
                if (!photos.isEmpty()) {
                    Bitmap bitmap = BitmapUtils.decodeScaledBitmap(photos.get(0).path, 800.0f, 800.0f, true);
                    uploadBitmap(bitmap);
                }
            }

            @Override
            public void onGalleryRequested() {
                try {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    fragment.startActivityForResult(galleryIntent, 14);
                } catch (Exception e) {
                    ErrorLog.log(e);
                }
            }
        });
        fragment.presentFragment(photoPickerFragment);
    }

    /**
     * Uploads the thumbnail file, the main file, and then calls uploadAvatar.
     */
    Observable<Integer> uploadMessengerAvatar(ImageFile thumbFile, ImageFile mainFile) {
        long[] thumbnail_file_id = new long[1];
        long[] main_file_id = new long[1];
        AvatarObject avatar = new AvatarObject();

        return Observable.just(0)
                // async 1 (inside flatMap)
                .flatMap((n_2<Integer, Observable<MessangerOutput<RequestSendFileOutput>>>) integer1 -> {
                    RequestSendFileInput requestSendFileInput = new RequestSendFileInput();
                    requestSendFileInput.file_name = "avatar.jpg";
                    requestSendFileInput.mime = "jpg";
                    requestSendFileInput.size = new File(thumbFile.path).length();
                    return ApiMessangerClient.getInstance(currentAccount).requestSendFile(requestSendFileInput);
                })
                // async 2 (inside flatMap)
                .flatMap((n_2<MessangerOutput<RequestSendFileOutput>, Observable<MessangerOutput<SendFileOutput>>>) requestSendFileOutputMessangerOutput -> {
                    File file = new File(thumbFile.path);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // Buffer is the file length plus 1000, so one read can hold the whole file;
                    // the copy below keeps only the bytes read. Example: a 5,000-byte file gets a
                    // 6,000-byte buffer and a 5,000-byte copy.
                    byte[] file_byte = new byte[(int) file.length() + 1000];
                    final int length = fileInputStream.read(file_byte);
                    ByteBuffer file_stream = ByteBuffer.allocate(length);
                    file_stream.put(file_byte, 0, length);
                    file_stream.rewind();
                    byte[] file_bytes2 = Arrays.copyOfRange(file_byte, 0, length);
                    // file_id and dc_id come from the slot request; access_hash_rec is known only
                    // after the send returns, in the next step.
                    thumbnail_file_id[0] = requestSendFileOutputMessangerOutput.data.id;
                    avatar.thumbnail = new AvatarFileInline();
                    avatar.thumbnail.file_id = requestSendFileOutputMessangerOutput.data.id;
                    avatar.thumbnail.dc_id = requestSendFileOutputMessangerOutput.data.dc_id;
                    return ApiMessangerClient.getInstance(currentAccount).sendFile(requestSendFileOutputMessangerOutput.data.upload_url, file_bytes2, 1, 1, requestSendFileOutputMessangerOutput.data.access_hash_send, "" + requestSendFileOutputMessangerOutput.data.id);
                })
                // async 3 (inside flatMap)
                .flatMap((n_2<MessangerOutput<SendFileOutput>, Observable<Integer>>) sendFileOutputMessangerOutput -> {
                    // avatar.thumbnail was created in the previous step, so this step depends on
                    // that order.
                    avatar.thumbnail.access_hash_rec = sendFileOutputMessangerOutput.data.access_hash_rec;
                    return Observable.just(0);
                })
                // async 1 (inside flatMap)
                .flatMap((n_2<Integer, Observable<MessangerOutput<RequestSendFileOutput>>>) integer1 -> {
                    RequestSendFileInput requestSendFileInput = new RequestSendFileInput();
                    requestSendFileInput.file_name = "avatar.jpg";
                    requestSendFileInput.mime = "jpg";
                    requestSendFileInput.size = new File(mainFile.path).length();
                    return ApiMessangerClient.getInstance(currentAccount).requestSendFile(requestSendFileInput);
                })
                // async 2 (inside flatMap)
                .flatMap((n_2<MessangerOutput<RequestSendFileOutput>, Observable<MessangerOutput<SendFileOutput>>>) requestSendFileOutputMessangerOutput -> {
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
                .flatMap((n_2<MessangerOutput<SendFileOutput>, Observable<Integer>>) sendFileOutputMessangerOutput -> {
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
        String[] thumbnail_main_file_id = new String[1];
        String[] thumbnail_main_hash_file_receive = new String[1];
        String[] main_file_id = new String[1];
        String[] main_hash_file_receive = new String[1];

        return Observable.just(1)
                // async 1 (inside flatMap)
                .flatMap((n_2<Integer, Observable<MessangerOutput<MelvavioRequestUploadFileOutput>>>) integer -> {
                    MelvavioRequestUploadFileInput requestUploadFileInput = new MelvavioRequestUploadFileInput();
                    requestUploadFileInput.file_name = "avatarThumb.jpg";
                    requestUploadFileInput.file_size = new File(thumbFile.path).length();
                    requestUploadFileInput.file_type = MelvavioRequestUploadFileInput.FileType.Picture;
                    requestUploadFileInput.profile_id = profileId;
                    return ApiMessangerClient.getInstance(currentAccount).requestMelvavioUploadFile(requestUploadFileInput);
                }).observeOn(h2.a_2.b())
                // async 2 (inside flatMap)
                .flatMap((n_2<MessangerOutput<MelvavioRequestUploadFileOutput>, Observable<MessangerOutput<MelvavioUploadFileOutput>>>) melvavioRequestUploadFileOutputMessangerOutput -> {
                    thumbnail_main_file_id[0] = melvavioRequestUploadFileOutputMessangerOutput.data.file_id;
                    File file = new File(thumbFile.path);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // Same sizing as the messenger upload: the file length plus 1000 for one read,
                    // trimmed to the bytes actually read.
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
                }).observeOn(h2.a_2.b())
                // async 3 (inside flatMap)
                .flatMap((n_2<MessangerOutput<MelvavioUploadFileOutput>, Observable<Integer>>) melvavioUploadFileOutputMessangerOutput -> {
                    thumbnail_main_hash_file_receive[0] = melvavioUploadFileOutputMessangerOutput.data.hash_file_receive;
                    return Observable.just(1);
                }).observeOn(h2.a_2.b())
                // async 1 (inside flatMap)
                .flatMap((n_2<Integer, Observable<MessangerOutput<MelvavioRequestUploadFileOutput>>>) integer -> {
                    MelvavioRequestUploadFileInput requestUploadFileInput = new MelvavioRequestUploadFileInput();
                    requestUploadFileInput.file_name = "avatarMain.jpg";
                    requestUploadFileInput.file_size = new File(mainFile.path).length();
                    requestUploadFileInput.file_type = MelvavioRequestUploadFileInput.FileType.Picture;
                    requestUploadFileInput.profile_id = profileId;
                    return ApiMessangerClient.getInstance(currentAccount).requestMelvavioUploadFile(requestUploadFileInput);
                }).observeOn(h2.a_2.b())
                // async 2 (inside flatMap)
                .flatMap((n_2<MessangerOutput<MelvavioRequestUploadFileOutput>, Observable<MessangerOutput<MelvavioUploadFileOutput>>>) melvavioRequestUploadFileOutputMessangerOutput -> {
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
                }).observeOn(h2.a_2.b())
                // async 3 (inside flatMap)
                .flatMap((n_2<MessangerOutput<MelvavioUploadFileOutput>, Observable<Integer>>) melvavioUploadFileOutputMessangerOutput -> {
                    main_hash_file_receive[0] = melvavioUploadFileOutputMessangerOutput.data.hash_file_receive;
                    return Observable.just(1);
                }).observeOn(h2.a_2.b())
                // async final call (inside flatMap)
                .flatMap((n_2<Integer, Observable<MessangerOutput<MelvavioUpdateProfilePhotoOutput>>>) integer -> {
                    MelvavioUpdateProfilePhotoInput input = new MelvavioUpdateProfilePhotoInput();
                    input.file_id = main_file_id[0];
                    input.hash_file_receive = main_hash_file_receive[0];
                    input.thumbnail_file_id = thumbnail_main_file_id[0];
                    input.thumbnail_hash_file_receive = thumbnail_main_hash_file_receive[0];
                    input.profile_id = profileId;
                    return ApiMessangerClient.getInstance(currentAccount).updateMelvavioProfilePhoto(input);
                }).flatMap((n_2<MessangerOutput<MelvavioUpdateProfilePhotoOutput>, Observable<Integer>>) melvavioUpdateProfilePhotoOutputMessangerOutput -> {
                    // onMainPhotoSaved fires with the local main file path for any successful
                    // response, even when no profile comes back.
                    callback.onMainPhotoSaved(mainFile.path);
                    // Only a returned profile updates the cached one, and only the avatar is
                    // marked as changed.
                    if (melvavioUpdateProfilePhotoOutputMessangerOutput.data.profile != null) {
                        InstaProfileObject instaProfileObject = melvavioUpdateProfilePhotoOutputMessangerOutput.data.profile;
                        Set<MelvavioProfileObject.UpdatedParameterEnum> updatedParameters = new HashSet<>();
                        updatedParameters.add(MelvavioProfileObject.UpdatedParameterEnum.avatar);
                        MelvavioDataManager.getInstance(currentAccount).updateProfile(MelvavioProfileObject.createFromOldObject(instaProfileObject), updatedParameters);
                    }
                    return Observable.just(1);
                });
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
    }
}
