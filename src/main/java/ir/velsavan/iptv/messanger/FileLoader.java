/*
 * Downloads a stored file for one account on an IO thread. It waits for the data centre's storage
 * URL, then requests 512 KiB ranges into a ".part" file until a range comes back short or the
 * known size is reached. The finished part file is renamed to the target and fileDidLoad is posted
 * on the UI thread. A set of file ids in flight keeps each file to a single download.
 */
package ir.velsavan.iptv.messanger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.messenger.DataCenterManager;
import io.reactivex.schedulers.Schedulers;
import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient;
import ir.velsavan.iptv.model.FileInlineObject;
import logging.ErrorLogger;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Downloads stored files (wallpapers, pictures) for one account from the file server of the
 * file's data centre, in ranges of 512 KiB, into FileInlineObject.getDownloadedFile(). When the
 * file is there, fileDidLoad is posted with the FileInlineObject; a file already on the device is
 * reported at once.
 */
public class FileLoader {

    /**
     * 524288 bytes per ranged request.
     */
    private static final int RANGE = 512 * 1024;
    private static final Map<Integer, FileLoader> instances = new ConcurrentHashMap<>();

    private final int accountId;
    /**
     * File ids being downloaded; an id is added before the job starts and removed when it ends,
     * whatever the outcome.
     */
    private final Set<Long> loading = ConcurrentHashMap.newKeySet();

    private FileLoader(int accountId) {
        this.accountId = accountId;
    }

    /**
     * Double-checked creation: the lock is taken only when no loader exists yet for the account.
     */
    public static FileLoader getInstance(int accountId) {
        FileLoader loader = instances.get(accountId);
        if (loader == null) {
            synchronized (FileLoader.class) {
                loader = instances.get(accountId);
                if (loader == null) {
                    loader = new FileLoader(accountId);
                    instances.put(accountId, loader);
                }
            }
        }
        return loader;
    }

    /** Fetches the file unless it is on the device or already being fetched. */
    public void loadFile(final FileInlineObject file) {
        if (file == null) {
            return;
        }
        final File target = file.getDownloadedFile();
        // An existing non-empty file counts as loaded and is reported without any request. An
        // empty file is fetched again.
        if (target.exists() && target.length() > 0) {
            post(file);
            return;
        }
        // A second request for a file already downloading returns here and gets no call of its
        // own; it relies on the fileDidLoad from the first one.
        if (!loading.add(file.file_id)) {
            return;
        }
        Schedulers.io().scheduleDirect(() -> {
            try {
                if (download(file, target)) {
                    post(file);
                }
            } finally {
                // Removed in finally so that a failed download can be tried again by a later call.
                loading.remove(file.file_id);
            }
        });
    }

    private boolean download(FileInlineObject file, File target) {
        String url = DataCenterManager.getInstance(accountId).getStorage(file.dc_id);
        // The first ask may only start loading the data centres; their answer comes soon after.
        for (int i = 0; url == null && i < 50; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and the download fails without notification.
                return false;
            }
            url = DataCenterManager.getInstance(accountId).getStorage(file.dc_id);
        }
        if (url == null) {
            return false;
        }
        // Bytes are written to a side file, so the target only appears once the download is
        // complete and renamed.
        File partial = new File(target.getPath() + ".part");
        ApiMessangerClient client = ApiMessangerClient.getInstance(accountId);
        try (OutputStream out = new FileOutputStream(partial)) {
            long offset = 0;
            while (true) {
                // Both ends of the range are inclusive: offset 0 asks for bytes 0..524287, and the
                // next request starts at whatever was actually read.
                Response<ResponseBody> response = client.downloadFileRange(url, offset, offset + RANGE - 1,
                        String.valueOf(file.file_id), file.access_hash_rec).blockingFirst();
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return false;
                }
                long read = 0;
                try (InputStream in = body.byteStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        read += n;
                    }
                }
                offset += read;
                // A short range is the last one; so is reaching the size the file says it has.
                if (read < RANGE || (file.size > 0 && offset >= file.size)) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            ErrorLogger.logException(e);
            // A failure while writing or fetching discards the partial file and reports nothing.
            partial.delete();
            return false;
        }
        // fileDidLoad is posted only when this rename succeeds.
        return partial.renameTo(target);
    }

    private void post(final FileInlineObject file) {
        // Posted on the UI thread so that observers may touch views.
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.fileDidLoad, file));
    }
}
