/*
 * Applies enable and duration to every stored schedule of the camera, where null leaves a value
 * unchanged, then syncs all of them concurrently.
 */
package app.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun VideoSummaryScheduleRepository.scheduleUpdate(
    cameraId: String,
    enable: Boolean?,
    duration: Int?
) = coroutineScope {

    dao.getSchedules(cameraId).map { s ->
        enable?.let {
            s.enable = it
        }

        duration?.let {
            s.duration = it
        }

        // A failure in any sync cancels the others and is rethrown by coroutineScope.
        async { syncSchedule(s) }

    }.awaitAll()
}
