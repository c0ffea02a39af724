package com.pelberel.appsio.utils

import android.content.Context

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.pelberel.appsio.ApplicationClass
import com.pelberel.appsio.R

import java.io.File

/**
 * Builds a cache-backed source for each player, with every source sharing one SimpleCache.
 */
class CacheDataSourceFactory(private val context: Context, private val maxFileSize: Long, private val maxCacheSize: Long) : DataSource.Factory {

    private val upstreamFactory: DefaultDataSourceFactory

    init {
        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
        // One bandwidth meter shared by both the default and the HTTP factory
        val bandwidthMeter = DefaultBandwidthMeter()
        upstreamFactory = DefaultDataSourceFactory(context, bandwidthMeter, DefaultHttpDataSourceFactory(userAgent, bandwidthMeter))
    }

    override fun createDataSource(): DataSource {
        // SimpleCache locks its folder, so a second instance on "media" would fail; every source
        // reuses one cache.
        val cache = getOrCreateCache(maxCacheSize)
        // The cache is read through FileDataSource. BLOCK_ON_CACHE waits while another source
        // holds the same cache range. IGNORE_CACHE_ON_ERROR falls back to the network after a
        // cache error. maxFileSize sets the sink's fragment size.
        return CacheDataSource(cache, upstreamFactory.createDataSource(), FileDataSource() , CacheDataSink(cache , maxFileSize) , CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR , null)
    }

    companion object {
        private var sharedCache: SimpleCache? = null
        fun getSharedCache(): SimpleCache? = sharedCache

        private fun setSharedCache(instance: SimpleCache) {
            Companion.sharedCache = instance
        }

        /**
         * Only the first call's maxCacheSize sets the eviction limit; later values are ignored.
         * Synchronized, so that concurrent players never build a second cache on the locked folder.
         */
        @Synchronized
        fun getOrCreateCache(maxCacheSize: Long): SimpleCache {
            if (getSharedCache() == null){
               // Throws if the application instance is not set yet.
               setSharedCache(SimpleCache(File(ApplicationClass.getInstance()!!.cacheDir, "media"), LeastRecentlyUsedCacheEvictor(maxCacheSize)))
            }
            return getSharedCache()!!
        }
    }

}
