/*
 * Caches occupancy visibility per key as a three-state code and passes each change on to
 * registered listeners. Listeners are told only the key and must read the new code from values.
 */
package app.repository

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import messaging.MessagingManager

object BooleanSettingObserver : MessagingManager.OccupancyListener {

    val listeners = CopyOnWriteArraySet<SettingChangeListener>()
    interface SettingChangeListener {
        fun onSettingChanged(key: String)
    }

    // 0 = unknown, 1 = true, 2 = false
    val values = ConcurrentHashMap<String, Int>()
    private fun Boolean?.getValue() = when (this) {
        null -> 0
        true -> 1
        false -> 2
    }

    override fun onOccupancyChanged(key: String, visible: Boolean?) {
        // The value is stored before listeners run, so they read the new code.
        values[key] = visible.getValue()
        listeners.forEach {
            it.onSettingChanged(key)
        }
    }
}
