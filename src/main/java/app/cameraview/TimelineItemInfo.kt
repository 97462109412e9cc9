/*
 * Groups one timeline span's start and length with its optional records, events, motion, noise and
 * snapshot.
 */
package app.cameraview

import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.data.Motion
import com.teltavio.lollipop.data.Noise
import com.teltavio.lollipop.data.Record
import com.teltavio.lollipop.data.Snapshot

data class TimelineItemInfo(
    val startTime: Long,
    val interval: Long,
    val recordList: List<Record>?,
    val eventList: List<Event>?,
    val motionList: List<Motion>?,
    val noiseList: List<Noise>?,
    var snapshot: Snapshot?
) {
    /**
     * Start plus interval, e.g. 1000 and 500 give 1500.
     */
    val endTime = startTime + interval
}
