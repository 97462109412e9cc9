/*
 * Channel without a buffer of its own: it reports the buffer as always empty and never full.
 */
package app.channels

internal class LinkedListChannel<E>(onUndeliveredElement: ((E) -> Unit)?) : AbstractChannel<E>(onUndeliveredElement) {
    override val isBufferAlwaysEmpty: Boolean get() = true
    override fun isBufferEmpty(): Boolean = true

    override fun isBufferAlwaysFull(): Boolean = false
    override fun isBufferFull(): Boolean = false
}
