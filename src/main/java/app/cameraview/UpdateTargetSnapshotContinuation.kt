package app.cameraview

/** Use the current time to find the matching snapshot. */
fun CameraViewModel.updateTargetSnapshot() {
    val currentTime = currentTime

    val url =
            timelineItems4.value?.find {
                // Start is inclusive and end exclusive, so a boundary time matches only the later
                // item; no match gives null.
                currentTime >= it.startTime && currentTime < it.endTime
            }?.snapshot?.url
    if (statusText.value != url) {
        statusText.value = url
    }
}
