/*
 * Resolves CameraRepository from the application through Koin and returns getCurrentUser for the
 * given camera id, which may be null.
 */
package app.melvavex

import app.repository.CameraRepository
import com.teltavio.lollipop.provider.LollipopContent
import org.koin.android.ext.android.get

class BabyCameraLoadCoroutine(
    private val viewModel: BabyInfoViewModel,
    private val cameraId: String
) {
    suspend operator fun invoke(): LollipopContent.BabyCamera? =
        viewModel.application.get<CameraRepository>().getCurrentUser(cameraId)
}
