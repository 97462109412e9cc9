package app.util2

import android.app.Activity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Reads a string extra of the activity's intent by key (empty when the intent lacks it). */
class IntentExtraDelegate(private val activity: Activity, private val key: String) : ReadOnlyProperty<Any?, String> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String =
        activity.intent?.getStringExtra(key) ?: ""
}
