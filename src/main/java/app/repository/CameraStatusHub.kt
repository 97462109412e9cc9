/*
 * Keeps the most recent status response for each camera id and passes every update on to
 * registered listeners. Each status callback wraps the status in an ApiResponse with its own
 * numeric code, stores it in the concurrent map under the camera id, then notifies each listener
 * in the copy-on-write set. refreshCamera hands a request to the messaging manager and stores
 * nothing itself. getInstance lazily builds one shared hub around the manager's shared instance.
 */
package app.repository

import android.content.Context
import app.api.ApiResponse
import messaging.CameraStatus
import messaging.MessagingManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hub that keeps the latest status of every camera.
 *
 * method:
 * 1. Request once
 * 2. Store all state
 * 3. Listener if any change
 */
class CameraStatusHub(
    private val cameraManager: MessagingManager
) : MessagingManager.CameraStatusListener {

    interface CameraStateListener {
        fun onCameraState(cameraId: String, response: ApiResponse<CameraStatus>)
    }

    val listeners =
        CopyOnWriteArraySet<CameraStateListener>()

    val cameraStates =
        ConcurrentHashMap<String, ApiResponse<CameraStatus>>()

    override fun onStatusChanged(cameraId: String, cameraStatus: CameraStatus?) {
        val response = ApiResponse<CameraStatus>(2, cameraStatus)
        cameraStates[cameraId] = response
        // Listeners run after the map write, so getCameraState called from a listener already
        // returns this response, unless another update for the same id has landed since.
        listeners.forEach { l -> l.onCameraState(cameraId, response) }
    }

    override fun onStatusReceived(cameraId: String, cameraStatus: CameraStatus?) {
        val response = ApiResponse<CameraStatus>(1, cameraStatus)
        cameraStates[cameraId] = response
        listeners.forEach { l -> l.onCameraState(cameraId, response) }
    }

    /**
     * A clear keeps the last known body and changes only the code, so readers still see the
     * previous status; if nothing was stored for the id, the body is null.
     */
    override fun onStatusCleared(cameraId: String) {
        val old = cameraStates[cameraId]?.body
        val response = ApiResponse<CameraStatus>(3, old)
        cameraStates[cameraId] = response
        listeners.forEach { l -> l.onCameraState(cameraId, response) }
    }

    fun getCameraState(cameraId: String) = cameraStates[cameraId]

    fun refreshCamera(cameraId: String) {
        cameraManager.sendCameraStatusRequest(cameraId)
    }

    companion object {
        @Volatile
        private var instance: CameraStatusHub? = null

        @JvmStatic
        fun getInstance(context: Context): CameraStatusHub {
            // The unlocked check skips locking once the hub exists, and the second check inside
            // the lock stops two threads that both saw null from creating two hubs; @Volatile
            // makes the assignment visible across threads.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CameraStatusHub(
                            MessagingManager.getInstance(context)
                        )
                    }
                }
            }
            return instance!!
        }
    }
}
