package camerasettings

import app.camerasettings.plans.VersionCheckCallback
import kotlin.coroutines.suspendCoroutine

suspend fun CameraSettingViewModel.readLatestFirmwareVersion(model: String) {
    try {
        // Suspends until VersionCheckCallback resumes; a failure leaves babyNameInput unchanged.
        babyNameInput.value = suspendCoroutine { continuation ->
            settingsRepository.requestClient
                .fetchLatestFirmwareVersion(
                    model,
                    VersionCheckCallback(continuation)
                )
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
