/*
 * Pings the host once per second through PingSampler, handing it fresh accumulators and the timer
 * it must cancel. A null or empty host finishes at once, and destroy cancels any running timer.
 */
package app.diagnosis

import android.text.TextUtils
import detection.DetectionCallback
import detection.DetectionSession
import java.util.Timer
import kotlin.jvm.internal.Ref

class PingTask constructor(val host: String?, val listener: DetectionCallback, val taskId: Int) : DetectionSession {
    var failureCount = 0L
    var timer: Timer? = null
    override fun start() {
        if (TextUtils.isEmpty(host)) {
            listener.finish(taskId)
            return
        }
        val latencies = ArrayList<Long>()
        val totalJitter = Ref.LongRef()
        val totalLatency = Ref.LongRef()
        val runCount = Ref.IntRef()
        val timer = Timer()
        timer.scheduleAtFixedRate(PingSampler(latencies,this,totalLatency, totalJitter, timer,runCount), 0, 1000)
        this.timer = timer
    }
    override fun destroy() {
        timer?.cancel()
    }
}
