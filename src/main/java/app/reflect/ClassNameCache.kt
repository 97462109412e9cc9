/*
 * Memoizes each KClass's Java class name in a process-wide concurrent map.
 */
package app.reflect

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

val nameCache: ConcurrentHashMap<KClass<*>, String> =
        ConcurrentHashMap()

fun KClass<*>.getCachedName(): String {
    var name = nameCache[this]
    // Check then put is not atomic, so two threads may both store the same name.
    if (name == null) {
        name = java.name
        nameCache[this] = name
    }
    return name
}
