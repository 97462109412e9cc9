package logging

import android.util.Log

/**
 * The app's debug log line.
 */
object AppLogger {
    @JvmStatic
    fun log(message: String) {
        Log.d("Lollipop", message)
    }
}
