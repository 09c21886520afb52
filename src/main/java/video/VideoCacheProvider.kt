/*
 * Lazily opens a single SimpleCache on the first request and returns that same instance to every
 * later caller. The getter is synchronized, so two threads cannot both open the folder.
 */
package video

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * The one on-disk cache of feed video bytes (a SimpleCache may be opened only once per folder),
 * kept in the app cache directory and trimmed least-recently-used beyond 100 MB.
 */
object VideoCacheProvider {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, computed as a Long.
     */
    private const val MAX_BYTES = 100L * 1024 * 1024
    private var cache: Cache? = null

    @JvmStatic
    @Synchronized
    fun getCache(context: Context): Cache {
        val existing = cache
        if (existing != null) return existing
        // The application context is used so that the long-lived cache is not tied to the caller's
        // Activity; the elvis covers a context whose applicationContext is null.
        val appContext = context.applicationContext ?: context
        val created = SimpleCache(
            File(appContext.cacheDir, "video_cache"),
            LeastRecentlyUsedCacheEvictor(MAX_BYTES),
            ExoDatabaseProvider(appContext),
        )
        cache = created
        return created
    }
}
