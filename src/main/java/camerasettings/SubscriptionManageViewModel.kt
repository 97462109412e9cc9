/*
 * Decides whether subscription details should be shown for the camera passed as "CAMERA_ID". A
 * missing id becomes "" and yields false without any fetch; otherwise the camera is fetched and
 * its plan flag is returned.
 */
package camerasettings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.teltavio.lollipop.LollipopApplication

class SubscriptionManageViewModel(
        application: Application,
        savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    val cameraRepository = (application as LollipopApplication).recordingRepository
    val cameraId = savedStateHandle.get<String>("CAMERA_ID") ?: ""

    suspend fun shouldShowSubscriptionInfo(): Boolean {
        return if (cameraId.isEmpty()) false
        else {
            // The !! throws NullPointerException when the fetch returns no camera.
            cameraRepository.fetchCameraFromParse(cameraId)!!.isSavePlanV2Active()
        }
    }
}
