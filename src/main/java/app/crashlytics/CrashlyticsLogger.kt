/*
 * Wraps a FirebaseCrashlytics instance so callers can attach string custom keys to crash reports.
 */
package app.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogger(private val crashlytics: FirebaseCrashlytics) {

    fun setCustomKey(key: String?, value: String) {
        crashlytics.setCustomKey(key, value)
    }
}
