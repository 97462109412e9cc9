/*
 * Koin qualifier with a fixed value; every RootKey equals every other, and hashing and printing
 * both use that value.
 */
package app.key

import org.koin.core.qualifier.Qualifier

/**
 * Qualifier whose value is always "_root_".
 */
class RootKey : Qualifier {

    override val value: String get() = "_root_"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RootKey) return false
        // Always equal here, since the value is a constant.
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }
}
