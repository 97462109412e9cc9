package app.settings

/**
 * Equality and hashCode use all three fields.
 */
data class CameraSubscription(
    val cameraId: String,
    val cameraName: String,
    val isSubscribed: Boolean
)
