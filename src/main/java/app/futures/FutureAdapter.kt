/*
 * Adapts a coroutine Job to ListenableFuture: every future method delegates to a ResolvableFuture,
 * and the job's completion handler settles it by cancelling it or setting an exception.
 */
package app.futures

import com.google.common.util.concurrent.ListenableFuture
import androidx.concurrent.futures.ResolvableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job

class FutureAdapter<R : Any>(val job: Job) : ListenableFuture<R> {
    val completer = ResolvableFuture.create<R>()

    init {
        // Settle the future from the job's completion cause
        job.invokeOnCompletion { cause ->
            when (cause) {
                // On normal completion nothing here sets a value, so the completer must already be
                // done; otherwise require throws IllegalArgumentException inside the handler.
                null -> require(completer.isDone)
                is CancellationException -> completer.cancel(true)
                else -> completer.setException(cause.cause ?: cause)
            }
        }
    }

    override fun isCancelled() = completer.isCancelled

    override fun cancel(mayInterruptIfRunning: Boolean) =
        completer.cancel(mayInterruptIfRunning)

    override fun addListener(listener: Runnable, executor: Executor) =
        completer.addListener(listener, executor)

    override fun get() = completer.get()

    override fun get(timeout: Long, unit: TimeUnit) = completer.get(timeout, unit)

    override fun isDone() = completer.isDone
}
