/*
 * Coroutine scope that is also a SendChannel, so producer code sends directly.
 */
package app.channels

import kotlinx.coroutines.CoroutineScope

interface ProducerScope<in E> : CoroutineScope, SendChannel<E> {

}
