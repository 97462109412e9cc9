package app.log

import android.util.Log

/**
 * Logs failed server calls to logcat.
 */
object ErrorLogger {
    private const val TAG = "ServerError"

    fun logServerError(exception: Exception?) {
        Log.e(TAG, exception?.message ?: "server error", exception)
    }
}
