/*
 * Coroutine that owns a channel and closes it when it ends: a normal finish closes it without a
 * cause, and a cancellation closes it with that cause.
 */
package app.channels

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

internal class ActorCoroutine<E>(
    context: CoroutineContext,
    channel: Channel<E>
) : ChannelCoroutine<E>(context, channel),
    ProducerScope<E> {

    override val isActive: Boolean
        get() = super<ChannelCoroutine>.isActive

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // close returns false when the channel was already closed.
        if (!channel.close(cause = cause) && !handled) {
            // the channel was already closed and nobody handled the failure
            handleCoroutineException(context, cause)
        }
    }

    override fun processResult(state: Unit) {
        channel.close(cause = null)
    }

}
