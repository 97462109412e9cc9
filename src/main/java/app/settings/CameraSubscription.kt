/*
 * Immutable row data: a camera's id, name and whether its save plan is active.
 */
package app.settings

data class CameraSubscription(
    @JvmField val cameraId: String,
    val cameraName: String,
    val isSubscribed: Boolean
)
