/*
 * Runs FileUploader and FileUploadOperationMessenger against the backend for account 0. Results
 * are seen in two ways: through the NotificationCenter ids the uploader posts for progress,
 * success and failure, and through an operation's own listener. A normal upload splits a file into
 * several parts and ends with a remote id and an access hash. A missing file or a cancel ends the
 * upload as failed. A recording can be reserved first and sent only once resumeWithSize gives its
 * length.
 */
package ir.velsavan.iptv.messangerUploaderV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.jallavan.messenger.NotificationCenter;
import testsupport.TestBackend;

/** Chunked uploads as FileUploader runs them for a screen (a picked wallpaper, for example). */
@RunWith(RobolectricTestRunner.class)
public class FileUploaderJobsTest {

    /**
     * Every notification id received, in order of arrival.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * The operation passed as args[0] with each done or failed notification; progress
     * notifications are left out.
     */
    private final List<FileUploadOperationMessenger> finished = new ArrayList<>();

    /**
     * Registers one observer for the three upload notifications on account 0's center; it is never
     * removed.
     */
    private void listen() {
        NotificationCenter.NotificationCenterDelegate delegate = (id, account, args) -> {
            events.add(id);
            if (id != NotificationCenter.fileUploadProgressChanged) {
                finished.add((FileUploadOperationMessenger) args[0]);
            }
        };
        NotificationCenter center = NotificationCenter.getInstance(0);
        center.addObserver(delegate, NotificationCenter.fileDidUpload);
        center.addObserver(delegate, NotificationCenter.fileDidFailUpload);
        center.addObserver(delegate, NotificationCenter.fileUploadProgressChanged);
    }

    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Fills the file with a non-constant pattern that wraps at a byte: for i = 9, 9 × 31 =
            // 279, stored as 23.
            bytes[i] = (byte) (i * 31);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    // A file larger than one part goes up in parts; the server's answer to the last part
    // completes it, and the upload reports progress and then its end.
    @Test
    public void fileIsUploadedInParts() throws Exception {
        TestBackend.signInApp("989300000901");
        listen();
        File file = file("upload901.jpg", 600_000);
        // 901 is the upload id the caller chooses; it comes back as uploadInfo.uploadId on the
        // finished operation.
        FileUploader.getInstance(0).uploadFile(file, 901);
        TestBackend.await(() -> !finished.isEmpty());
        FileUploadOperationMessenger done = finished.get(0);
        assertTrue(events.contains(NotificationCenter.fileDidUpload));
        assertTrue(events.contains(NotificationCenter.fileUploadProgressChanged));
        assertEquals(901, done.uploadInfo.uploadId);
        assertTrue(done.remoteId > 0);
        assertNotNull(done.accessHashRec);
        // Every byte of the 600,000 must be confirmed, and more than one part must have been used.
        assertEquals(600_000, done.getConfirmedBytes());
        assertTrue(done.totalParts > 1);
    }

    // A file that cannot be read fails the upload.
    @Test
    public void unreadableFileFails() throws Exception {
        TestBackend.signInApp("989300000902");
        listen();
        FileUploader.getInstance(0).uploadFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing902.jpg"), 902);
        TestBackend.await(() -> !finished.isEmpty());
        // The list must hold exactly one failure: no progress event and no success come before it.
        assertEquals(List.of(NotificationCenter.fileDidFailUpload), events);
    }

    // A cancelled upload ends as failed and never completes.
    @Test
    public void cancelledUploadNeverCompletes() throws Exception {
        TestBackend.signInApp("989300000903");
        listen();
        FileUploader.getInstance(0).uploadFile(file("upload903.jpg", 400_000), 903);
        // The cancel comes straight after the start, while the upload is still running.
        FileUploader.getInstance(0).cancelUpload(903);
        TestBackend.await(() -> !finished.isEmpty());
        // Waits, then runs anything queued on the main looper, so a late success notification
        // would show up before the check for its absence.
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(events.contains(NotificationCenter.fileDidUpload));
        // A cancelled upload ends with status cancled and is reported through the failure
        // notification.
        assertEquals(FileUploadOperationMessenger.UploadingStatus.cancled, finished.get(0).status);
    }

    // A recording is reserved before its size is known; once the size is given, the first
    // part goes on its own and the rest follow.
    @Test
    public void recordingIsSentOnceItsSizeIsKnown() throws Exception {
        TestBackend.signInApp("989300000904");
        File file = file("voice904.ogg", 500_000);
        MessengerUploader.UploadInfo info = new MessengerUploader.UploadInfo();
        info.filePath = file.getAbsolutePath();
        info.fileName = file.getName();
        info.mime = "ogg";
        info.expectedSize = file.length();
        // The operation is run directly with its own listener instead of through FileUploader and
        // notifications; the third argument true is used for the recording case.
        FileUploadOperationMessenger operation = new FileUploadOperationMessenger(0, info, true);
        List<String> calls = new ArrayList<>();
        operation.setListener(new FileUploadOperationMessenger.OperationListener() {
            @Override
            public void onFailed(FileUploadOperationMessenger op) {
                calls.add("failed");
            }

            @Override
            public void onStarted(FileUploadOperationMessenger op) {
                calls.add("started");
            }

            @Override
            public void onProgress(FileUploadOperationMessenger op) {
            }

            @Override
            public void onDone(FileUploadOperationMessenger op) {
                calls.add("done");
            }
        });
        operation.start();
        // A non-zero remoteId means the reservation is done; after a further 200 ms nothing must
        // have been confirmed, since the size is still unknown.
        TestBackend.await(() -> operation.remoteId != 0);
        Thread.sleep(200);
        assertEquals(0, operation.getConfirmedBytes());

        // Only after resumeWithSize do the parts go up; the listener must see exactly "started"
        // then "done", with no failure.
        operation.resumeWithSize(file.length());
        TestBackend.await(() -> calls.contains("done") || calls.contains("failed"));
        assertEquals(List.of("started", "done"), calls);
        assertTrue(operation.isFirstPartDone);
        assertNotNull(operation.accessHashRec);
    }
}
