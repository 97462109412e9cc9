package util

import android.content.Context
import app.media.AppUtils

/** The app's boolean preference under key, false when it was never set. */
fun Context.getBooleanPref(key: String): Boolean = AppUtils.getBooleanPref(this, key)

/** The app's boolean preference under key, or defaultValue when it was never set. */
fun Context.getBooleanPrefOrDefault(key: String, defaultValue: Boolean): Boolean =
    AppUtils.getBooleanPrefOrDefault(this, key, defaultValue)
