/*
 * Runs a mini-app file upload as a chain of asynchronous server calls while a modal progress
 * dialog covers the screen. upload first checks the file locally, then asks for a slot. sendPart
 * reads and sends one part at a time and starts the next only after the previous call succeeds.
 * Every path, success or failure, ends in finish, which closes the dialog and answers the
 * callback. prepare should run first so that there is a dialog to close.
 */
package dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import app.melvavio.main.R;
import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.apiMessanger.MessangerApi;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.MiniFunctionModels;
import ir.velsavan.iptv.model.RequestSendFileMiniFunctionInput;
import ir.velsavan.iptv.model.RequestSendFileMiniFunctionOutput;
import ir.velsavan.iptv.model.ViewObjectAttr;
import miniapp.MiniFunctionClickHandler;
import org.jallavan.messenger.voip.ui.UserConfig;
import retrofit2.Call;

/**
 * Uploads the file a mini-app upload button picked, behind a progress dialog: it asks a slot
 * (requestSendFileMini, at the button's upload address or the app's server) and then sends the file
 * in parts (sendFileMiniFunction) to the slot's upload_url, one after the other. When the last part
 * is taken the button's answer is the file's id (onResult); a refusal or failure gives onError.
 */
public class FileUploadHandler {

    /** Bytes per part. */
    static final int PART_SIZE = 128 * 1024;

    private final Activity activity;
    /**
     * Read once at construction, so every call of this upload goes to the account that was
     * selected when the handler was made.
     */
    private final int account = UserConfig.selectedAccount;
    /**
     * Null until prepare runs, and stays null when the activity was gone; finish handles both
     * cases.
     */
    private ProgressDialog progressDialog;

    public FileUploadHandler(Activity activity) {
        this.activity = activity;
    }

    /** Shows the progress dialog the upload runs behind. */
    public void prepare() {
        // A missing or closing activity gets no dialog; the upload itself can still run without
        // it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.mini_upload_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void upload(MiniFunctionModels.FileUploadProperties properties, ViewObjectAttr viewObjectAttr, String path, final MiniFunctionClickHandler.ActionCallback callback) {
        final File file = path == null ? null : new File(path);
        // A null path, a missing file or a directory ends at once with onError, before any server
        // call.
        if (file == null || !file.isFile()) {
            finish(callback, null);
            return;
        }
        // A max_size of zero or less means no limit. With max_size 1048576, a 2 MB file is refused
        // with a toast and onError.
        if (properties != null && properties.max_size > 0 && file.length() > properties.max_size) {
            ToastHelper.show(activity, activity.getString(R.string.mini_upload_too_large));
            finish(callback, null);
            return;
        }
        RequestSendFileMiniFunctionInput input = new RequestSendFileMiniFunctionInput();
        input.file_name = file.getName();
        input.size = file.length();
        input.mime = mimeOf(file.getName());
        if (viewObjectAttr != null) {
            input.view_id = viewObjectAttr.view_id;
            input.element_id = viewObjectAttr.element_id;
        }
        String url = properties != null ? properties.upload_url : null;
        MessangerApi.getInstance(account).requestSendFileMini(url, input, new Step(callback) {
            @Override
            public void onSuccess(Call call, Object response) {
                RequestSendFileMiniFunctionOutput slot = (RequestSendFileMiniFunctionOutput) response;
                // Ceiling division: a 307200-byte file gives (307200 + 131071) / 131072 = 3 parts.
                // An empty file gives 0, which is raised to 1, so one empty part is still sent.
                int totalParts = (int) Math.max(1, (file.length() + PART_SIZE - 1) / PART_SIZE);
                sendPart(file, slot, 1, totalParts, callback);
            }
        });
    }

    private void sendPart(final File file, final RequestSendFileMiniFunctionOutput slot, final int part, final int totalParts, final MiniFunctionClickHandler.ActionCallback callback) {
        byte[] data;
        try {
            // The part is read on the thread that delivered the previous callback, so failure and
            // success are posted to the UI thread before finish touches the dialog.
            data = readPart(file, part);
        } catch (IOException e) {
            AndroidUtilities.runOnUIThread(() -> finish(callback, null));
            return;
        }
        MessangerApi.getInstance(account).sendFileMiniFunction(slot.upload_url, data, part, totalParts, slot.access_hash_send, slot.file_id, new Step(callback) {
            @Override
            public void onSuccess(Call call, Object response) {
                // Parts are numbered 1 to totalParts and go strictly one at a time; the next one
                // is read only after the server accepted this one.
                if (part < totalParts) {
                    sendPart(file, slot, part + 1, totalParts, callback);
                } else {
                    // Only the last part's success yields the file id that the slot announced at
                    // the start.
                    AndroidUtilities.runOnUIThread(() -> finish(callback, slot.file_id));
                }
            }
        });
    }

    private static byte[] readPart(File file, int part) throws IOException {
        // Parts are 1-based. For part 3 of a 307200-byte file, offset is 262144 and length is
        // min(131072, 45056) = 45056 bytes.
        long offset = (long) (part - 1) * PART_SIZE;
        int length = (int) Math.min(PART_SIZE, file.length() - offset);
        byte[] data = new byte[Math.max(0, length)];
        try (InputStream in = new FileInputStream(file)) {
            long skipped = 0;
            // skip may move less than asked, so it loops; a skip of zero is treated as the file
            // being shorter than expected.
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    throw new IOException("short file");
                }
                skipped += n;
            }
            int read = 0;
            // read may also return fewer bytes than asked; at end of file, the bytes read so far
            // are returned as a shorter part.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return Arrays.copyOf(data, read);
                }
                read += n;
            }
        }
        return data;
    }

    private static String mimeOf(String name) {
        // For example, report.PDF looks up pdf. A name without a dot, or an extension the platform
        // map does not know, gets application/octet-stream.
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime != null ? mime : "application/octet-stream";
    }

    /** Closes the progress dialog and gives the button its answer: the file id, or an error. */
    private void finish(MiniFunctionClickHandler.ActionCallback callback, String fileId) {
        // Dismissing touches the window, which is why the asynchronous paths post to the UI thread
        // before calling this.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (fileId != null) {
            callback.onResult(fileId, null);
        } else {
            callback.onError();
        }
    }

    /** A step of the upload: a refusal or a failure ends it with onError. */
    private abstract class Step implements MessangerApi.MessangerCallback {
        /**
         * The button's callback, kept so that a failed step answers the same button that started
         * the upload.
         */
        private final MiniFunctionClickHandler.ActionCallback callback;

        Step(MiniFunctionClickHandler.ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onApiError(MessangerOutput response) {
            AndroidUtilities.runOnUIThread(() -> finish(callback, null));
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            AndroidUtilities.runOnUIThread(() -> finish(callback, null));
        }
    }
}
