package com.base.data

import android.content.Context
import com.base.jninative.MemoryCache

/**
 * Holds the app's stored settings (Cache) and the device state (MemoryCache).
 */
class CM {
    companion object {
        @JvmField
        var mCache: Cache? = null

        @JvmField
        var mMemoryCache: MemoryCache? = null

        fun getMCache(): Cache? = mCache

        fun getMMemoryCache(): MemoryCache? = mMemoryCache

        fun initCacheManager(context: Context) {
            initCache(context)
            mMemoryCache = MemoryCache.getInstance()
        }

        /**
         * The one Cache of the app, made on first use.
         */
        fun initCache(context: Context): Cache {
            var cache = mCache
            if (cache == null) {
                cache = Cache(context.applicationContext)
                mCache = cache
            }
            return cache
        }
    }
}
