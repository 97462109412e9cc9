package app.futures

import app.util.g1_2
import app.util.l1_2
import com.google.common.util.concurrent.ListenableFuture
import j2.c_2
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Exposes job completion as a ListenableFuture, with every future method delegating to completer.
 */
class FutureAdapter<R : Any>(val job: g1_2) : ListenableFuture<R> {
    val completer = c_2<R>()

    init {
        // Settle the future from the job's completion cause
        (job as l1_2).h { cause ->
            when (cause) {
                // A null cause means normal completion, which must already have settled completer.
                // A failure passes on its inner cause when there is one.
                null -> require(completer.isDone)
                is CancellationException -> completer.cancel(true)
                else -> completer.k(cause.cause ?: cause)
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
