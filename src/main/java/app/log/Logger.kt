package app.log

import android.util.Log

/**
 * The app's log: debug traces, warnings and errors go to logcat under one tag.
 */
object Logger {
    private const val TAG = "Lollipop"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(throwable: Throwable?) {
        Log.e(TAG, throwable?.message ?: "error", throwable)
    }
}
