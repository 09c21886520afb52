// Stand-in for the device's video transcoder (a MediaCodec/muxer engine that this tree lacks).
package transcoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ir.jallavan.messenger.VideoConversion;

/**
 * STAND-IN for the media engine that re-encodes a video. It does not re-encode: it copies the
 * source file to the destination in chunks, reporting progress and honouring cancellation after
 * each chunk, so the conversion queue runs as it would with the engine. As the engine does, it
 * returns true when the conversion failed (no readable source, a write error, or a cancel).
 */
public class VideoTranscoder {

    /**
     * Reads 64 KiB at a time; progress and cancellation are checked once per chunk, so a 1 MiB
     * file reports 16 times.
     */
    private static final int CHUNK = 64 * 1024;

    /**
     * True means failure: a missing or non-file source, a null destination, a cancel or an
     * IOException. False means the whole file was copied.
     */
    public boolean convertVideo(String sourcePath, File destination, int rotation, boolean isSecret,
                                int resultWidth, int resultHeight, int frameRate, int bitrate,
                                long startTime, long endTime, boolean needCompress, long duration,
                                VideoConversion.ProgressCallback callback) {
        File source = sourcePath == null ? null : new File(sourcePath);
        if (source == null || !source.isFile() || destination == null) {
            return true;
        }
        // At least 1, so the progress division never divides by zero. An empty source reads
        // nothing, so the loop never runs and an empty destination counts as success.
        long total = Math.max(1, source.length());
        long done = 0;
        long started = System.currentTimeMillis();
        byte[] buffer = new byte[CHUNK];
        File parent = destination.getParentFile();
        // Missing directories are created first; if that fails, opening the output stream throws
        // and the IOException path returns true.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                // Checked before each write, so a cancel returns true with the chunks already
                // written left in the destination; the streams still close.
                if (callback != null && callback.isCancelled()) {
                    return true;
                }
                out.write(buffer, 0, read);
                done += read;
                if (callback != null) {
                    float progress = (float) done / total;
                    long elapsed = System.currentTimeMillis() - started;
                    // Remaining time from the rate so far: 2000 ms elapsed at progress 0.25 gives
                    // 2000 / 0.25 - 2000 = 6000 ms.
                    long eta = progress > 0 ? (long) (elapsed / progress) - elapsed : 0;
                    callback.onProgress(eta, progress);
                }
            }
        } catch (IOException e) {
            // A failed copy removes the partial file before reporting failure.
            destination.delete();
            return true;
        }
        return false;
    }
}
