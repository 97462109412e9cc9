/*
 * Stores the looked-up BabyCamera's model as the view model's cameraName, or null when no user is
 * found.
 */
package app.seltavio.listeners

import com.teltavio.lollipop.provider.LollipopContent

class SyncCameraModelJob(
    private val viewModel: SeltaVioViewModel,
    private val cameraId: String
) {

    suspend fun syncCameraModel() {
        viewModel.cameraName = (viewModel.repository
            .getCurrentUser(cameraId) as LollipopContent.BabyCamera?)
            ?.mModel
    }

}
