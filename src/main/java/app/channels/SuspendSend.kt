/*
 * Queue node for a suspended sender, holding its element and continuation. tryResumeReceive and
 * completeResumeReceive resume the sender in two steps. resumeReceiveClosed fails it with the
 * closed channel's send exception.
 */
package app.channels

import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.internal.Symbol

/**
 * Represents sender for a specific element.
 */
internal open class SuspendSend<out E>(
    override val element: E,
    val cont: CancellableContinuation<Unit>
) : Receive() {
    override fun tryResumeReceive(): Symbol? {
        // tryResume gives null when the continuation was already resumed or cancelled, and that
        // null is passed on.
        cont.tryResume(Unit, null) ?: return null
        return RESUME_TOKEN
    }
    override fun completeResumeReceive() = cont.completeResume(RESUME_TOKEN)
    /**
     * The sender is resumed with the closed channel's send exception.
     */
    override fun resumeReceiveClosed(closed: Closed<*>) = cont.resumeWithException(closed.sendException)
    override fun toString(): String = "$classSimpleName@$hexAddress($element)"
}
