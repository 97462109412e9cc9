package app.util

import android.util.Log

/**
 * Debug log under the caller's tag.
 */
object LogUtils {
    @JvmStatic
    fun log(message: String, tag: String) {
        Log.d(tag, message)
    }
}
