/*
 * Saves the held VideoSummary through the view model repository's summary DAO; call from a
 * coroutine.
 */
package app.cameraview

import com.teltavio.lollipop.data.VideoSummary

class VideoSummaryUpdater(
    private val viewModel: CameraViewModel,
    private val videoSummary: VideoSummary
) {

    suspend fun updateSummary() {
        viewModel.repository.summaryDao.update(videoSummary)
    }

}
