/*
 * Downloads a video summary's file into shared storage and returns a file-system path to the saved
 * video, or null when that path cannot be found.
 */
package app.media

import android.content.Context
import android.os.Build
import com.teltavio.lollipop.data.VideoSummary
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

suspend fun downloadVideoSummaryFromHttpLink(videoSummary: VideoSummary, context: Context): String? {
    // The timestamp is multiplied by 1000 before being used for both the file name and the date
    // taken, so 1700000000 becomes 1700000000000.
    val fileName = MediaUtils.buildFileName("SNAP", "", videoSummary.startTimestamp * 1000)

    // Throws CancellationException if the coroutine was cancelled, so no download starts after
    // cancellation.
    coroutineContext.ensureActive()
    val videoUri = MediaUtils.saveVideoFromHttpLink(context, videoSummary.videoFile!!.url, fileName, videoSummary.startTimestamp * 1000)

    coroutineContext.ensureActive()
    // Below Android 10 the Uri is a file Uri, so its path is the file path.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        videoUri.path
    } else {
        withContext(Dispatchers.IO) {
            getFileEntryPathApi29(context, videoUri)
        }
    }
}
