/*
 * Pushes one schedule to the server through updateSchedule on the IO dispatcher and suspends until
 * it finishes.
 */
package app.repository

import com.teltavio.lollipop.data.VideoSummarySchedule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoSummaryScheduleRepository.syncSchedule(schedule: VideoSummarySchedule) {
    withContext(Dispatchers.IO) {
        updateSchedule(schedule)
    }
}
