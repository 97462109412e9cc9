package app.repository

import okhttp3.MediaType
import okhttp3.RequestBody

suspend fun CameraRepository.updateAllCameraNotRemoveBabyFlag() {
    val body =
    RequestBody.create(
            MediaType.parse("application/json"),
            "{\"not_rm_baby\": 1}"
        )
    // Any failure, fetching included, stops the loop silently; cameras already updated stay
    // updated.
    try {
        fetchCameras().forEach { remoteCamera ->
            cameraApi.updateCamera(remoteCamera.mUID, body)
        }
    } catch (th: Throwable) {
        th.toString()
    }
}
