package app.camera.dialog

import com.bumptech.glide.load.model.GlideUrl

/**
 * Uses the URL without its query string as the cache key.
 */
class UrlCacheKey(url: String) : GlideUrl(url) {
    /**
     * Drops the query, so "a/b.jpg?x=1" and "a/b.jpg?x=2" share one cache entry.
     */
    override fun getCacheKey(): String {
        return super.getCacheKey().substringBefore('?')
    }
}
