/*
 * Lazily builds one cache-backed data source factory for the whole process and returns that same
 * instance to every caller. Reads go to VideoCacheProvider's cache first and fall back to an
 * upstream factory whose HTTP requests report to a bandwidth meter.
 */
package video

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Provider of ExoPlayer CacheDataSource.Factory.
 */
object CacheFactoryProvider {
    private val executor: ExecutorService = Executors.newFixedThreadPool(6)
    private var cacheFactory: CacheDataSource.Factory? = null

    /**
     * Synchronized so that concurrent first callers cannot build two factories. Only the first
     * call's context is used, and later contexts are ignored.
     */
    @Synchronized
    fun getCacheFactory(context: Context): CacheDataSource.Factory {
        if (cacheFactory == null) {
            val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
            // HTTP requests carry a fixed user-agent string. The default factory also handles
            // non-HTTP URIs such as local files.
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
                context,
                bandwidthMeter,
                DefaultHttpDataSourceFactory(
                    "Mozilla/5.0 (X11; Linux x86_64; rv:10.0) Gecko/20150101 Firefox/47.0 (Chrome)",
                    bandwidthMeter,
                ),
            )
            cacheFactory = CacheDataSource.Factory()
                .setCache(VideoCacheProvider.getCache(context))
                .setUpstreamDataSourceFactory(dataSourceFactory)
        }
        return cacheFactory!!
    }
}
