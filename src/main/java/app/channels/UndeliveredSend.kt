/*
 * SuspendSend that hands its element to onUndeliveredElement when its node leaves the queue
 * through remove; an exception from that callback goes to the coroutine's exception handler.
 */
package app.channels

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException

internal class UndeliveredSend<E>(
    element: E,
    cont: CancellableContinuation<Unit>,
    private val onUndeliveredElement: (E) -> Unit
) : SuspendSend<E>(element, cont) {
    override fun remove(): Boolean {
        // A false result means the node was already removed, so the callback runs only for the
        // successful removal.
        if (!super.remove()) return false
        // the node was removed before its element was received
        undeliveredElement()
        return true
    }

    override fun undeliveredElement() {
        val context = cont.context
        onUndeliveredElement.callUndeliveredElementCatchingException(element, null)?.let {
            handleCoroutineException(context, it)
        }
    }
}
