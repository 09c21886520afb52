/*
 * Stores a byte buffer on disk in compressed form, together with its bounds. The constructor
 * creates a temp file in the app cache directory and writes the buffer through a raw deflater.
 * readDecompressed inflates the file back into a new buffer, and deleteTempFile removes the file.
 * If the temp file cannot be created, nothing is written.
 */
package paint;

import android.graphics.RectF;

import org.jallavan.messenger.Utilities.DispatchQueue;
import ir.velsavan.iptv.ApplicationLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflatedPaintCache {
	private RectF bounds;
	private File tempFile;

	public DeflatedPaintCache( ByteBuffer byteBuffer, RectF bounds, DispatchQueue messageQueue){
		this.bounds=bounds;

		try {
			tempFile = File.createTempFile("paint", ".bin", ApplicationLoader.applicationContext.getCacheDir());
		} catch (Exception e) {
			tempFile = null;
		}

		if (tempFile == null)
			return;

		writeCompressed( byteBuffer);
	}

	private void writeCompressed( ByteBuffer byteBuffer) {
		try {
			// Input is read from arrayOffset for remaining bytes, ignoring position, so the buffer
			// must be array-backed and positioned at 0 for the data to line up; a buffer without
			// an array makes array() throw, and nothing is written.
			byte[] input = byteBuffer.array();

			FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
			// Passing true writes raw deflate data without a zlib header or checksum, which is why
			// the reader also uses an Inflater created with true.
			Deflater deflater = new Deflater(Deflater.BEST_SPEED, true);
			deflater.setInput(input, byteBuffer.arrayOffset(), byteBuffer.remaining());
			deflater.finish();

			byte[] buf = new byte[1024];
			// Drains the compressor in 1 KB chunks until finish() has flushed all input.
			while (!deflater.finished()) {
				int byteCount = deflater.deflate(buf);
				fileOutputStream.write(buf, 0, byteCount);
			}

			deflater.end();
			fileOutputStream.close();
		} catch (Exception e) {
		}
	}

	public void deleteTempFile() {
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}

	public RectF getBounds() {
		// Returns a copy, so changes made by the caller do not reach the stored bounds.
		return new RectF(bounds);
	}

	public ByteBuffer readDecompressed() {

		try {
			byte[] input = new byte[1024];
			byte[] output = new byte[1024];
			int read;
			int decompressed;

			FileInputStream is = new FileInputStream(tempFile);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			Inflater in = new Inflater(true);
			// Feeds the file to the inflater in 1 KB chunks and drains the output after each
			// chunk, until the inflater reports the end of the stream.
			while (true) {
				read = is.read(input);
				if (read != -1) {
					in.setInput(input, 0, read);
				}

				while (true) {
					decompressed = in.inflate(output, 0, 1024);
					// Zero output means the inflater needs more input or has finished, so control
					// returns to the checks below and the next read.
					if (decompressed == 0) {
						break;
					}
					bo.write(output, 0, decompressed);
				}

				if (in.finished()) {
					in.end();
					ByteBuffer result = ByteBuffer.wrap(bo.toByteArray(), 0, bo.size());
					bo.close();
					is.close();
					return result;
				}
				// Reaching end of file before the stream finishes returns null.
				if (read == -1) {
					in.end();
					is.close();
					return null;
				}
				in.needsInput();
			}
		} catch (Exception e) {
            // Any failure returns null, including a missing temp file after deleteTempFile has
            // run.
            return null;
        }
	}

	/**
	 * The size and position getters truncate the float bounds toward zero.
	 */
	public int getHeight() {
		return (int) bounds.height();
	}

	public int getWidth() {
		return (int) bounds.width();
	}

	public int getLeft() {
		return (int) bounds.left;
	}

	public int getTop() {
		return (int) bounds.top;
	}


}
