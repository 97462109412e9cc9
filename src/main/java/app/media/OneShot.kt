package app.media

// Hands out its value once; every later call gets null.
class OneShot<T>(val value: T) {
    private var consumed = false
    /**
     * Synchronized so two racing callers can't both receive the value.
     */
    @Synchronized fun take(): T? = if (consumed) {
        null
    } else {
        consumed = true
        value
    }
}
