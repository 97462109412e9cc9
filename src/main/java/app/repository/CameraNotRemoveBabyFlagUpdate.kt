/*
 * Sets not_rm_baby to 1 on every fetched camera, one update call per camera. Any failure while
 * fetching or updating stops the loop and is swallowed.
 */
package app.repository

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MediaType
import okhttp3.RequestBody

suspend fun CameraRepository.updateAllCameraNotRemoveBabyFlag() {
    val body =
    RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            "{\"not_rm_baby\": 1}"
        )
    try {
        fetchCameras().forEach { remoteCamera ->
            cameraApi.updateCamera(remoteCamera.mUid, body)
        }
    } catch (th: Throwable) {
        th.toString()
    }
}
