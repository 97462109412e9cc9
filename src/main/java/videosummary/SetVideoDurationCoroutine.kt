/*
 * Writes a new duration to this camera's schedule, then refreshes that camera's schedule data.
 */
package videosummary

internal suspend fun setVideoDurationCoroutine(viewModel: VideoSummaryViewModel, duration: Int) {
    viewModel.getScheduleRepository().apply {
        viewModel.cameraId.run {
            updateSchedule(this, value = duration)
            refresh(this)
        }
    }
}
