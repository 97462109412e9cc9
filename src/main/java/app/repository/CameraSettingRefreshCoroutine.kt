/*
 * Suspends until the camera-settings query's callback resumes with a list, then syncs that list
 * into the repository; an ApiException is recorded to Crashlytics and not rethrown.
 */
package app.repository

import app.network.ApiException
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.suspendCoroutine

suspend fun CamSettingRepository.refreshCamSettings() {
    try {
        val response = suspendCoroutine<List<LollipopContent.CamSetting>> { cont ->
            requestClient.query("getCameraSettings", null, null, null, null, CamSettingListener(cont))
        }
        syncCamSettings(response)
    } catch (e: ApiException) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
