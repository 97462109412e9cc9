package log

import android.util.Log

/**
 * The app's error log line, written to logcat under the app's tag.
 */
object AppLog {
    @JvmStatic
    fun e(message: String) {
        Log.e("Lollipop", message)
    }
}
