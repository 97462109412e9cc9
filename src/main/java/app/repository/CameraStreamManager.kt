/*
 * Keeps per-camera stream state in two concurrent maps and notifies registered listeners after
 * each change. startWatch and setStreamUrls write both maps, then call update listeners before
 * stop listeners. ensureStream reuses a recent code-1 entry whose URL has not expired; otherwise
 * it asks MessagingManager to watch live. getInstance lazily creates one shared instance.
 */
package app.repository

import android.content.Context
import android.net.Uri
import app.api.ApiResponse
import messaging.MessagingManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

class CameraStreamManager(private val client: MessagingManager) :
    MessagingManager.StreamProvider {
    val statusById = ConcurrentHashMap<String, ApiResponse<String>>()
    val urlById = ConcurrentHashMap<String, ApiResponse<String>>()

    override fun startWatch(cameraId: String) {
        // Both maps receive the same code-2 response with a null body, so isLive stays false until
        // setStreamUrls replaces it.
        val response = ApiResponse<String>(2, null)
        statusById[cameraId!!] = response
        urlById[cameraId] = response
        for (updateListener in streamUpdateListeners) {
            updateListener.onStreamUpdated(cameraId)
        }
        for (stopListener in streamStopListeners) {
            stopListener.onStreamStopped(cameraId)
        }
    }

    override fun setStreamUrls(cameraId: String, viewUrl: String, statUrl: String) {
        // statusById takes the view URL and urlById the stat URL, both with code 1; isLive reads
        // the expiry from the urlById entry.
        statusById[cameraId!!] = ApiResponse<String>(1, viewUrl)
        urlById[cameraId] = ApiResponse<String>(1, statUrl)
        for (updateListener in streamUpdateListeners) {
            updateListener.onStreamUpdated(cameraId)
        }
        for (stopListener in streamStopListeners) {
            stopListener.onStreamStopped(cameraId)
        }
    }

    /**
     * True only when urlById holds code 1 and its URL's "e" query parameter, read as epoch
     * seconds, is later than now: e=1700000100 at 1700000000 s gives true. A missing parameter
     * counts as 0, so the result is false; a non-numeric one throws, is caught and also gives
     * false.
     */
    fun isLive(cameraId: String): Boolean {
        val streamUrl = urlById[cameraId]
        if (streamUrl != null && streamUrl.body != null) {
            try {
                val expiryStr = Uri.parse(streamUrl.body).getQueryParameter("e")
                val expiry = (if (expiryStr == null) "0" else expiryStr)!!
                    .toLong()
                val now = System.currentTimeMillis() / 1000
                return streamUrl.code == 1 && expiry > now
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    fun ensureStream(cameraId: String) {
        if ("rtmp" == "rtmp") {
            val current = statusById[cameraId]
            if (current != null) {
                val code = current.code
                if (code == 1) {
                    // The ApiResponse timestamp is compared with the clock in milliseconds, so
                    // only entries younger than two minutes are reused.
                    if (System.currentTimeMillis() - current.timestamp < 120 * 1000 && isLive(
                            cameraId
                        )
                    ) {
                        for (updateListener in streamUpdateListeners) {
                            updateListener.onStreamUpdated(cameraId)
                        }
                        for (stopListener in streamStopListeners) {
                            // Before each stop listener runs, the urlById entry is replaced with
                            // code 3 and an empty body, so isLive is false afterwards.
                            urlById[cameraId] =
                                ApiResponse(3, "")
                            stopListener.onStreamStopped(cameraId)
                        }
                        return
                    }
                }
            }
        }
        // Reached when there is no code-1 entry, or when that entry is too old or its URL has
        // expired.
        client.sendWatchLive(cameraId)
    }

    /**
     * Copy-on-write sets let listeners be added or removed while a notification loop is iterating.
     */
    val streamUpdateListeners = CopyOnWriteArraySet<StreamUpdateListener>()
    val streamStopListeners = CopyOnWriteArraySet<StreamStopListener>()

    fun interface StreamUpdateListener {
        fun onStreamUpdated(cameraId: String)
    }

    fun interface StreamStopListener {
        fun onStreamStopped(cameraId: String?)
    }

    companion object CameraStreamManagerFactory {
        @Volatile
        private var instance: CameraStreamManager? = null

        /**
         * Double-checked locking on a volatile field creates one instance; the context is used
         * only on the first call.
         */
        fun getInstance(context: Context): CameraStreamManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CameraStreamManager(
                            MessagingManager.getInstance(context)
                        )
                    }
                }
            }

            return instance!!
        }
    }
}
