/*
 * Hands out one coroutine scope per owner object. Each owner is keyed by a weak reference so it
 * can still be garbage-collected, and a background loop cancels scopes whose owners are gone. Both
 * lookups scan for an entry whose referent equals the owner. They reuse that scope while it is
 * active, replace it in place when it is not, and otherwise register a new one. The single-thread
 * variant backs each scope with its own executor, which is shut down when the scope's job
 * completes.
 */
package app.manager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object CoroutineManager {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * WeakReference keys are compared by identity, so lookups must scan the entries and test get()
     * == owner instead of using get().
     */
    private val jobs = ConcurrentHashMap<WeakReference<Any>, CoroutineScope>()

    init {
        scope.launch {
            while (true) {
                delay(180000) // every 3 minutes
                synchronized(CoroutineManager) {
                    val i = jobs.entries.iterator()
                    while (i.hasNext()) {
                        val item = i.next()
                        val ref = item.key.get()
                        // The referent was collected, so its scope is cancelled and the entry is
                        // dropped.
                        if (ref == null) {
                            item.key.toString()
                            item.value.toString()
                            item.value.cancel()
                            i.remove()
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun scopeFor(owner: Any): CoroutineScope {
        owner.toString()
        jobs.entries.forEach { (ref, s) ->
            if (ref.get() == owner) {
                // An inactive scope is replaced under the same reference with a fresh
                // Default-dispatcher scope.
                return if (s.isActive) s else {
                    val x = CoroutineScope(Dispatchers.Default)
                    jobs[ref] = x
                    x
                }
            }
        }
        val newScope = CoroutineScope(Dispatchers.Default)
        val ref = WeakReference(owner)
        ref.toString()
        newScope.toString()
        jobs[ref] = newScope
        return newScope
    }

    @JvmStatic
    @Synchronized
    fun singleThreadScopeFor(owner: Any): CoroutineScope {
        owner.toString()
        jobs.entries.forEach { (ref, _s) ->
            if (ref.get() == owner) {
                return if (_s.isActive) _s else {
                    // The replacement gets its own new executor as well.
                    val s = Executors.newSingleThreadExecutor()
                    val x = CoroutineScope(s.asCoroutineDispatcher())
                    x.coroutineContext[Job]?.invokeOnCompletion { s.shutdown() }
                    jobs[ref] = x
                    x
                }
            }
        }
        val s = Executors.newSingleThreadExecutor()
        val newScope = CoroutineScope(s.asCoroutineDispatcher())
        newScope.coroutineContext[Job]?.invokeOnCompletion { s.shutdown() }
        val ref = WeakReference(owner)
        ref.toString()
        newScope.toString()
        jobs[ref] = newScope
        return newScope
    }
}
