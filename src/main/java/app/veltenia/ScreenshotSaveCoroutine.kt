/*
 * Captures the current video frame from the sleep video fragment and uploads it as a screenshot
 * for the fragment's camera, reporting the outcome in toasts. launchScreenshot runs saveScreenshot
 * in the fragment's lifecycle scope, so leaving that lifecycle cancels it. The upload itself runs
 * on the IO dispatcher.
 */
package app.veltenia

import android.widget.Toast
import app.media.ScreenshotUploadTask
import app.network.ApiException
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.MiscUtils
import com.teltavio.lollipop.R
import com.teltavio.lollipop.veltenia.SleepVideoFragment
import org.json.JSONObject

fun SleepVideoFragment.launchScreenshot() = lifecycleScope.launch { saveScreenshot() }

suspend fun SleepVideoFragment.saveScreenshot() {
    // Returns without a message when the fragment has no activity.
    val appContext = activity?.applicationContext ?: return

    // The frame is taken at 1280x720, and the call throws if binding is null.
    val frame = binding!!.textureView.getBitmap(1280, 720)

    if (frame == null) {
        Toast.makeText(appContext, R.string.unable_retrieve_image, Toast.LENGTH_SHORT).show()
    } else {

        try {
            val task = ScreenshotUploadTask(appContext, cameraId, frame)
            MiscUtils.runWithContext(Dispatchers.IO) { task.upload() }
            Toast.makeText(requireContext(), R.string.save_success, Toast.LENGTH_SHORT).show()
            // After a successful save, the view model may prompt for an app review with the
            // listener's onTimelineReady as its callback.
            viewModel.promptAppReview { listener?.onTimelineReady() }
        } catch (e: Exception) {
            when (e) {
                is CancellationException -> throw e

                is ApiException -> {
                    // A missing or unparsable body yields 0, which matches no case and so shows no
                    // toast.
                    val code = runCatching {
                        val errorMsg = e.networkResponse.data
                        JSONObject(String(errorMsg)).optInt("code")
                    }.getOrDefault(0)

                    // Only codes 141 and 100001 show a toast; any other API error is silent.
                    when (code) {
                        141, 100001 -> Toast.makeText(
                            appContext,
                            R.string.limit_exceeded_super_member,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                else -> Toast.makeText(
                    appContext,
                    R.string.unable_retrieve_image,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
