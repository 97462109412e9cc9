/*
 * Measures how long a host takes to answer a reachability check, once per timer tick. Samples go
 * into a list and counters that PingTask shares through Ref holders. After the fifth sample it
 * reports mean latency, mean jitter and the failure count. The fifth run cancels the shared timer,
 * and an IOException ends the task early.
 */
package app.diagnosis

import java.io.IOException
import java.net.InetAddress
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class PingSampler(private val latencies: ArrayList<Long>, private val target: PingTask, private val totalLatency: Ref.LongRef, private val totalJitter: Ref.LongRef, private val timer: Timer, private val runCount: Ref.IntRef) :
    TimerTask() {
    override fun run() {
        try {
            val startTime = System.currentTimeMillis()
            // A host that is unreachable within 1000 ms counts as a failure and records latency 0,
            // which still enters the average.
            val latency: Long = if (InetAddress.getByName(target.host!!).isReachable(1000)) {
                val endTime = System.currentTimeMillis()
                (endTime - startTime)
            } else {
                target.failureCount++
                0L
            }
            val sample = latency
            totalLatency.element += sample
            latencies.add(latency)
            if (latencies.size == 5) {
                totalLatency.element /= latencies.size.toLong()
                // Jitter is the mean absolute difference between consecutive samples
                for (i in 1 until latencies.size) {
                    totalJitter.element += abs(latencies[i - 1] - latencies[i])
                }
                // Five samples give four consecutive differences; e.g. 10,20,15,15,30 gives diffs
                // 10,5,0,15, summing to 30, so the integer mean is 7.
                totalJitter.element /= 4
                target.listener.recordResult(
                    target.taskId,
                    arrayOf(totalLatency.element, totalJitter.element, target.failureCount)
                )
            }
        } catch (e: IOException) {
            target.listener.finish(target.taskId)
            timer.cancel()
        }
        runCount.element++
        if (runCount.element == 5) timer.cancel()
    }
}
