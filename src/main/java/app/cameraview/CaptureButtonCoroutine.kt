/*
 * Takes a snapshot from the live view, uploads it and reports the outcome in a Snackbar. While
 * captureAwait and the upload run, the capture button is hidden and a progress indicator is shown,
 * and the finally block restores both whatever happens. On success the Snackbar offers to open the
 * snapshot manager for the current camera. A VolleyError is mapped to a message from the server's
 * error code, any other exception gets the generic failure text, and cancellation is rethrown.
 */
package app.cameraview

import android.view.View
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import app.media.ScreenshotUploadTask
import com.android.volley.VolleyError
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun LiveVideoFragment.captureButtonCoroutine(captureButton: View) {
    try {
        captureButton.visibility = View.INVISIBLE
        view?.findViewById<View>(R.id.capture_progress)?.visibility = View.VISIBLE

        // Suspends until the capture result is ready; that result is handed to the upload task.
        val cr = captureAwait()

        // The upload task is the block, run under the context given first; the success Snackbar is
        // only reached once it returns.
        withContext(
            aj.n0_2.b,
            ScreenshotUploadTask(
                requireContext(),
                viewModel.cameraId,
                cr
            )
        )

        // Nothing is shown if the fragment is no longer attached to an activity.
        activity?.let { activity ->
            val snackbar = Snackbar.make(
                activity.findViewById(R.id.content),
                R.string.snapshot_saved,
                Snackbar.LENGTH_LONG
            )

            // If cameraId is null, the navigation argument is an empty string.
            snackbar.setAction(
                activity.getString(R.string.snapshot_action_open),
                { _ ->
                    findNavController().navigate(
                        LiveVideoFragmentDirections.actionOpenSnapshotManager(
                            cameraId = viewModel.cameraId ?: ""
                        )
                    )
                }
            )

            snackbar.show()
        }
    } catch (error: VolleyError) {
        // A body such as {"code":141} or {"code":100001} selects the cloud recording message. Any
        // other code, a missing code (optInt gives 0), unparseable JSON or no network response
        // falls back to the generic message.
        val errorMessage = error.networkResponse
            ?.let { runCatching { JSONObject(it.data.toString(Charsets.UTF_8)).optInt("code") }.getOrNull() }
            ?.let { errorCode ->
                if (errorCode == 141 || errorCode == 100001) {
                    R.string.device_recording_send_failed_cloud_recording
                } else {
                    R.string.snapshot_send_failed
                }
            } ?: R.string.snapshot_send_failed

        activity?.let { activity ->
            Snackbar.make(
                activity.findViewById(R.id.content),
                errorMessage,
                Snackbar.LENGTH_LONG
            ).show()
        }
    } catch (error: Exception) {
        // Cancellation propagates; other failures get the generic message.
        if (error is CancellationException) throw error
        activity?.let { activity ->
            Snackbar.make(
                activity.findViewById(R.id.content),
                R.string.snapshot_send_failed,
                Snackbar.LENGTH_LONG
            ).show()
        }
    } finally {
        view?.findViewById<View>(R.id.capture_progress)?.visibility = View.GONE
        captureButton.visibility = View.VISIBLE
    }
}
