/*
 * Turns the callback-based firmware request into a suspend call and stores the returned version
 * string, or null, in babyNameInput. Failures are only printed.
 */
package camerasettings

import app.camerasettings.plans.VersionCheckCallback
import kotlin.coroutines.suspendCoroutine

suspend fun CameraSettingViewModel.readLatestFirmwareVersion(model: String) {
    try {
        babyNameInput.value = suspendCoroutine<Any?> { continuation ->
            settingsRepository.requestClient
                .getFirmware(
                    model,
                    VersionCheckCallback(continuation)
                )
        } as String?
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
