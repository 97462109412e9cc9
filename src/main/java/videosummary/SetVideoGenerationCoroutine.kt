/*
 * Writes the enabled flag to this camera's schedule, then refreshes that camera's schedule data.
 */
package videosummary

internal suspend fun setVideoGenerationCoroutine(viewModel: VideoSummaryViewModel, isEnabled: Boolean) {
    viewModel.getScheduleRepository().apply {
        viewModel.cameraId.run {
            updateSchedule(this, isEnabled)
            refresh(this)
        }
    }
}
