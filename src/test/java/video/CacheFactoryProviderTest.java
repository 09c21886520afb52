/*
 * Checks that CacheFactoryProvider hands out a single CacheDataSource.Factory and that bytes read
 * through it stay readable from its cache after the source file is gone. readAll drains one data
 * source in reads of up to 1024 bytes, and the test compares two such reads of a 3000-byte file,
 * before and after deleting it.
 */
package video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed player reads video bytes through the app's cache, in front of the source. */
@RunWith(RobolectricTestRunner.class)
public class CacheFactoryProviderTest {

    private static byte[] readAll(CacheDataSource source, Uri uri) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.open(new DataSpec(uri));
        byte[] buffer = new byte[1024];
        // read returns -1 at end of input; 3000 bytes arrive in reads of at most 1024, e.g. 1024,
        // 1024 and 952.
        for (int n; (n = source.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        source.close();
        return out.toByteArray();
    }

    // A video read once is kept in the cache: read again after its source is gone, the
    // same bytes come back; every call hands out the one factory.
    @Test
    public void aVideoReadOnceIsServedFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CacheDataSource.Factory factory = CacheFactoryProvider.INSTANCE.getCacheFactory(context);
        assertSame(factory, CacheFactoryProvider.INSTANCE.getCacheFactory(context));
        File file = File.createTempFile("clip", ".mp4", context.getCacheDir());
        byte[] bytes = new byte[3000];
        // The byte cast wraps, so the pattern repeats every 256 bytes and a shifted or dropped
        // chunk shows up as a mismatch.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        Uri uri = Uri.fromFile(file);
        assertArrayEquals(bytes, readAll(factory.createDataSource(), uri));
        // With the file deleted, the second read can only be served from the cache.
        file.delete();
        assertArrayEquals(bytes, readAll(factory.createDataSource(), uri));
    }
}
