package app.melvavex

import com.teltavio.lollipop.provider.LollipopContent

class BabyCameraLoadCoroutine(
    private val viewModel: BabyInfoViewModel,
    private val cameraId: String
) {
    /**
     * The result is nullable, so callers must handle an absent camera.
     */
    suspend operator fun invoke(): LollipopContent.BabyCamera? =
        viewModel.application.babyCameraDao().getCurrentUser(cameraId)
}
