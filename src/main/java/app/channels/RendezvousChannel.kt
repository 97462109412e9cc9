/*
 * Channel that adds two steps to AbstractChannel. When the base offer fails, it queues the element
 * as a BufferedElement. On close, it drops queued elements through onUndeliveredElement and fails
 * each other node in the list. offerInternal loops until the element is handed over, queued, or
 * the channel turns out to be closed.
 */
package app.channels

import kotlinx.coroutines.internal.UndeliveredElementException
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException

internal class RendezvousChannel<E>(onUndeliveredElement: ((E) -> Unit)?) : AbstractChannel<E>(onUndeliveredElement) {
    override fun isBufferAlwaysFull(): Boolean = false
    override fun isBufferFull(): Boolean = false
    override val isBufferAlwaysEmpty: Boolean get() = true
    override fun isBufferEmpty(): Boolean = true

    override fun offerInternal(element: E): Any {
        var result: Any
        while (true) {
            // The base offer returns OFFER_SUCCESS, OFFER_FAILED or a Closed token; any other
            // result leaves the loop and reaches the check below.
            result = super.offerInternal(element)
            if (result === OFFER_SUCCESS) return OFFER_SUCCESS
            if (result !== OFFER_FAILED) break
            // Append the element to the queue unless a receiver (or a close token) already waits at its tail
            val buffered = BufferedElement(element)
            var receive: SendOperation<*>? = null
            while (true) {
                val prev = queue.prevNode
                // A SendOperation at the tail means a waiter arrived meanwhile, so nothing is
                // appended; addNext fails if the tail changed, and the inner loop then rereads
                // prevNode.
                if (prev is SendOperation<*>) {
                    receive = prev
                    break
                }
                if (prev.addNext(buffered, queue)) break
            }
            if (receive == null) return OFFER_SUCCESS
            if (receive is Closed<*>) return receive
            // a receiver is waiting, retry the offer
        }
        check(result is Closed<*>) { "Invalid offerInternal result $result" }
        return result
    }

    override fun resumeSendersOnClosed(sendersList: Any?, closed: Closed<*>) {
        var undeliveredException: UndeliveredElementException? = null
        when {
            sendersList == null -> {} // nop
            // Walks the list from its last index down to the first; each exception returned by the
            // callback is passed into the next call, so several failures end up in one exception.
            sendersList is ArrayList<*> -> for (i in sendersList.indices.reversed()) {
                val send = sendersList[i] as Receive
                if (send is BufferedElement<*>) {
                    @Suppress("UNCHECKED_CAST")
                    undeliveredException = onUndeliveredElement?.callUndeliveredElementCatchingException(send.element as E, undeliveredException)
                }
                else send.resumeReceiveClosed(closed)
            }
            else -> {
                val send = sendersList as Receive
                if (send is BufferedElement<*>) {
                    @Suppress("UNCHECKED_CAST")
                    undeliveredException = onUndeliveredElement?.callUndeliveredElementCatchingException(send.element as E, undeliveredException)
                }
                else send.resumeReceiveClosed(closed)
            }
        }
        undeliveredException?.let { throw it } // throw a single exception at the very end
    }
}
