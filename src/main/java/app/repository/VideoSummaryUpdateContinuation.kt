/*
 * Writes changes to an existing video summary through the summary DAO.
 */
package app.repository

import com.teltavio.lollipop.data.VideoSummary

suspend fun VideoSummaryRepository.update(videoSummary: VideoSummary) {
    summaryDao.update(videoSummary)
}
