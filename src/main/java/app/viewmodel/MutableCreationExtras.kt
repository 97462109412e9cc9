/*
 * Copies the given extras' entries into its own map at construction and reads keys from that map.
 */
package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {
    init {
        extras.putAll(initialExtras.extras)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? {
        return extras[key] as T?
    }
}
