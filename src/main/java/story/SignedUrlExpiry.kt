package story

import android.net.Uri

/**
 * A signed media URL carries its expiry time in seconds as its Expires parameter; true once that
 * time has passed. A URL without one, or with a value that is not a number, never expires.
 */
internal fun isSignedUrlExpired(url: String): Boolean {
    val expires = Uri.parse(url).getQueryParameter("Expires")?.toLongOrNull() ?: return false
    return expires < System.currentTimeMillis() / 1000
}
