/*
 * Fetches the selected baby's camera remotely, stores it in the local database and returns it, or
 * null without a baby.
 */
package app.melvavex

import app.repository.CameraRepository
import org.koin.android.ext.android.get
import com.teltavio.lollipop.provider.LollipopContent

suspend fun BabyInfoViewModel.refreshCamera(): LollipopContent.BabyCamera? {
    val cameraRepository = application.get<CameraRepository>()
    val baby = babyLiveData.value ?: return null
    val cam = cameraRepository.fetchCameraFromParse(baby.cameraId)
    cameraRepository.updateCameraInDb(cam)

    return cam
}
