/*
 * Saves an event's video from its link, runs as a suspending extension of EventListFragment. It
 * shows an in-progress toast and looks up the event's camera on the IO dispatcher to name the
 * file. It then starts the save with a completion callback that shows a success toast. Any
 * exception in these steps shows an error toast and is sent to Crashlytics.
 */
package app.inbox

import android.widget.Toast
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.inbox.EventListFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.MediaUtils

suspend fun EventListFragment.saveVideo(event: Event) {
    try {
        context?.let {
            Toast.makeText(it, getString(R.string.video_list_save_video_in_progress), Toast.LENGTH_SHORT).show()
        }
        val videoCamera = withContext(Dispatchers.IO) {
            viewModel.getEventCamera(event.cameraId)
        }
        // A camera that is not found gives an empty name part in the file name.
        val title = MediaUtils.buildFileName("EVENT", videoCamera?.mName ?: "", event.eventTime)
        // A null videoUrl throws here and lands in the catch below.
        MediaUtils.saveVideoFromHttpLink(requireContext(), event.videoUrl!!, title, event.eventTime) {
            // Each toast checks context, so none is shown once the fragment is detached.
            context?.let { ctx ->
                Toast.makeText(ctx, getString(R.string.video_list_save_video_ok), Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        context?.let {
            Toast.makeText(it, getString(R.string.error), Toast.LENGTH_SHORT).show()
        }
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
