package app.manager

import android.util.Log

/**
 * Debug log whose message is built only when it is written.
 */
inline fun logd(tag: String, message: () -> String) {
    Log.d(tag, message())
}
