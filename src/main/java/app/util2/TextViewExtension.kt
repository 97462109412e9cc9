/*
 * Reveals text in a TextView one character at a time, waiting delayMillis before each character.
 */
package app.util2

import android.widget.TextView
import kotlinx.coroutines.delay

suspend fun TextView.typingAnimation(text: String, delayMillis: Long) {
    this.text = ""

    val length = text.length
    for (i in 0 until length) {
        delay(delayMillis)
        // For "abc" at 100ms: "a" appears at 100ms, "ab" at 200ms and "abc" at 300ms.
        this.text = text.take(i + 1)
    }
}
