package app.channels

import kotlinx.coroutines.internal.LockFreeLinkedListNode

internal abstract class SendElement<in E> : LockFreeLinkedListNode(), SendOperation<E> {

    /**
     * Always ready to accept, so offering never fails here.
     */
    override fun prepareOffer(): Any = OFFER_SUCCESS

    /**
     * Defaults to null, meaning no undelivered-element callback.
     */
    open fun getUndeliveredException(element: E): ((Throwable) -> Unit)? = null

    /**
     * Resumes this waiter after the channel was closed.
     */
    abstract fun resumeReceiver(closed: Closed<*>)
}
