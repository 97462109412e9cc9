/*
 * Receiving side of a channel: receive a value or close, iterate, or cancel.
 */
package app.channels

import java.util.concurrent.CancellationException

interface ReceiveChannel<out E> {

    suspend fun receiveOrClosed(): ValueOrClosed<E>

    fun iterator(): ChannelIterator<E>

    fun cancel(cause: CancellationException?)
}
