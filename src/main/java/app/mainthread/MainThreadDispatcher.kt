package app.mainthread

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * An element of [CoroutineContext] that indicates that coroutine should be dispatched in the
 * Android MainThread.
 */
@OptIn(InternalCoroutinesApi::class)
internal abstract class MainThreadDispatcher : MainCoroutineDispatcher(), Delay
