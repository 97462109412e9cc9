package app.util2

import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate backed by AtomicReference so reads and writes are visible across threads. T may
 * be nullable.
 */
class AtomicReferenceProperty<T>(initialValue: T) : ReadWriteProperty<Any, T> {
    private val value = AtomicReference(initialValue)

    override fun getValue(thisRef: Any, property: KProperty<*>): T = value.get()

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = this.value.set(value)
}
