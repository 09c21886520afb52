/*
 * Describes one server file and maps it to fixed local paths. getUniqueName joins file_id with an
 * extension taken from the name or mime type, and getDownloadedFile puts that name in a folder
 * chosen by type. Thumbnail and snapshot files share a Thumbnails folder and are keyed by file_id.
 * saveThumbnail and saveVideoThumbnail write JPEGs through writeJpeg, and getDirectory creates
 * each folder the first time it is used.
 */
package ir.velsavan.iptv.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import ir.jallavan.rghapp.messenger.objects.MessageMedia;
import ir.velsavan.iptv.ApplicationLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import model.FileMessageInfo;

/**
 * A file as the server describes it inside a message, sticker or avatar (id, data centre, access
 * hash, size, kind). It also knows where this device keeps the downloaded copy, the thumbnail and
 * the video snapshot, so every screen finds the same files.
 */
public class FileInlineObject {

    /** What kind of file this is; the name is stored as text in the database. */
    public enum FileInlineType {
        Image,
        Video,
        Voice,
        Music,
        File,
        Gif
    }

    public long file_id;
    public String file_name;
    public String mime;
    public String dc_id;
    public String access_hash_rec;
    /** Small preview as a Base64 JPEG, sent inline by the server. */
    public String thumb_inline;
    public String music_performer;
    public int width;
    public int height;
    /** Duration in seconds for voice, music and video. */
    public int time;
    public long size;
    public boolean auto_play;
    public FileInlineType type;

    /** Local path of the file this device is sending, before the server knows it. */
    public transient String local_attach_path;
    public transient String local_attach_path_orginal;
    public transient MessageMedia.MediaType mediaType;
    public transient FileMessageInfo document;

    /**
     * A name that is the same for every copy of this file on every screen: the file id and the
     * extension taken from the file name or, failing that, the mime type.
     */
    public String getUniqueName() {
        // Example: file_id 42 with file_name "clip.mp4" gives "42.mp4"; with no usable name and
        // mime "image/jpeg" it gives "42.jpeg"; with neither it is just "42".
        return file_id + getExtension();
    }

    /** Where the downloaded file is (or will be) stored, one folder per kind. */
    public File getDownloadedFile() {
        // A null type maps to the Files folder, the same folder as File.
        return new File(getDirectory(folderFor(type)), getUniqueName());
    }

    /** Where the preview image of this file is kept. */
    public File getThumbnailFile() {
        return new File(getDirectory("Thumbnails"), file_id + "_thumb.jpg");
    }

    /** Where the first-frame snapshot of a downloaded video is kept. */
    public File getSnapShotFile() {
        // Shares the Thumbnails folder with getThumbnailFile; the _thumb and _snapshot suffixes
        // keep the two files apart.
        return new File(getDirectory("Thumbnails"), file_id + "_snapshot.jpg");
    }

    /**
     * Writes the inline Base64 preview to the thumbnail file, if there is one and it is not
     * written yet.
     */
    public void saveThumbnail() {
        if (thumb_inline == null || thumb_inline.isEmpty()) {
            return;
        }
        File file = getThumbnailFile();
        // An existing file is never rewritten, so if thumb_inline changes for the same file_id,
        // the old preview stays.
        if (file.exists()) {
            return;
        }
        try {
            byte[] bytes = Base64.decode(thumb_inline, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null for bytes that are not an image, and then nothing is
            // written.
            if (bitmap != null) {
                writeJpeg(bitmap, file);
            }
        } catch (IllegalArgumentException e) {
            // not valid Base64: nothing to save
        }
    }

    /** Saves the first frame of the downloaded video as its snapshot file. */
    public void saveVideoThumbnail() {
        File video = getDownloadedFile();
        // Looks in the folder chosen by type, so a snapshot is made only once the download exists
        // there.
        if (!video.exists()) {
            return;
        }
        // A null result, for instance from a video that cannot be read, writes nothing.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            writeJpeg(bitmap, getSnapShotFile());
        }
    }

    private static void writeJpeg(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            // A failed write deletes the partial file, so later existence checks do not treat it
            // as saved.
            file.delete();
        }
    }

    private String getExtension() {
        if (file_name != null) {
            int dot = file_name.lastIndexOf('.');
            // The dot must not be the last character: "notes." gives no extension and falls
            // through to the mime type.
            if (dot >= 0 && dot < file_name.length() - 1) {
                return file_name.substring(dot);
            }
        }
        if (mime != null) {
            int slash = mime.indexOf('/');
            // Takes everything after the first slash, so "video/mp4" adds ".mp4".
            if (slash >= 0 && slash < mime.length() - 1) {
                return "." + mime.substring(slash + 1);
            }
        }
        return "";
    }

    private static String folderFor(FileInlineType type) {
        if (type == null) {
            return "Files";
        }
        switch (type) {
            case Image:
                return "Images";
            case Video:
                return "Videos";
            case Voice:
                return "Voices";
            case Music:
                return "Music";
            case Gif:
                return "Gifs";
            default:
                return "Files";
        }
    }

    private static File getDirectory(String name) {
        Context context = ApplicationLoader.applicationContext;
        // Prefers app-specific external storage; getExternalFilesDir returns null when that is
        // unavailable, and internal storage is used instead.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            // Creates the folder and any missing parents the first time it is used.
            dir.mkdirs();
        }
        return dir;
    }
}
