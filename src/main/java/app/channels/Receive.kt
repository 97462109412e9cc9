package app.channels

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

/**
 * A queue node that carries an element and the means to resume whoever waits on it.
 */
internal abstract class Receive : LockFreeLinkedListNode() {
    abstract val element: Any?
    // returns a resume token, or null when the waiter can no longer be resumed
    abstract fun tryResumeReceive(): Symbol?
    abstract fun completeResumeReceive()
    /**
     * Wakes the waiter after the channel has closed.
     */
    abstract fun resumeReceiveClosed(closed: Closed<*>)
    // called when the element of this node was not delivered
    open fun undeliveredElement() {}
}
