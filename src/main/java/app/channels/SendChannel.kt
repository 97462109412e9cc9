/*
 * Sending side of a channel: suspending send, non-suspending offer, close.
 */
package app.channels

interface SendChannel<in E> {
    val isClosedForSend: Boolean

    suspend fun send(element: E)

    fun close(cause: Throwable?): Boolean

    fun offer(element: E): Any
}
