/*
 * Runs a suspending block with generationEnabled set to true, shows a retry toast on failure, and
 * always clears the flag in finally.
 */
package videosummary

import android.widget.Toast
import com.teltavio.lollipop.R
import java.util.concurrent.CancellationException

suspend fun VideoSummaryViewModel.launchDataLoad(block: suspend () -> Unit) {
    try {
        generationEnabled.value = true
        block()
    } catch (e: Exception) {
        // Cancellation is not treated as a failure, so no toast is shown.
        if (e is CancellationException) {
            return
        }
        Toast.makeText(application, R.string.shared_failure_try_again, Toast.LENGTH_SHORT).show()
    } finally {
        generationEnabled.value = false
    }
}
