/*
 * Creates schedules for the camera on the IO dispatcher, then refreshes the schedule and
 * video-summary repositories; any exception shows a short error toast, and the callback runs in
 * every case.
 */
package app.cameraview

import android.widget.Toast
import app.repository.CreateSchedulesLambda
import com.teltavio.lollipop.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CameraViewModel.enableVideoSummaryCoroutine(callback: () -> Unit) {
    try {
        withContext(Dispatchers.IO) { CreateSchedulesLambda(cameraId, scheduleRepo)() }

        // Both refreshes run only after creation succeeds, so a throw skips them.
        scheduleRepo.refresh(cameraId)

        videoSummaryRepo.refresh(cameraId)

    } catch (e: Exception) {

        e.toString()
        Toast.makeText(app, R.string.err_unknown_exception, Toast.LENGTH_SHORT).show()

    } finally {

        callback.invoke()
    }
}
