/*
 * Two-step hand-off: tryResume yields a token, completeResume finishes with it.
 */
package app.channels

import kotlinx.coroutines.internal.Symbol

internal interface SendOperation<in E> {
    fun tryResume(element: Any?): Symbol?
    fun prepareOffer(): Any
    fun completeResume(token: E)
}
