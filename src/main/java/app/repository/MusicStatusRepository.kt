/*
 * Process-wide cache of each camera's latest player state, filled by MessagingManager music
 * callbacks and pushed to every registered Listener. Callers ask for fresh state with
 * requestMusicStatus, and the reply arrives through onMusicReceived.
 */
package app.repository

import android.content.Context
import messaging.MessagingManager
import messaging.MessagingManager.MusicStatusListener
import messaging.PlayerState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

class MusicStatusRepository private constructor(
    private val client: MessagingManager
) : MusicStatusListener {
    /**
     * A copy-on-write set lets listeners register or unregister while callbacks are iterating, and
     * it ignores duplicate registrations.
     */
    val listeners = CopyOnWriteArraySet<Listener>()
    private val statuses = ConcurrentHashMap<String, PlayerState>()

    companion object {
        @Volatile
        private var INSTANCE: MusicStatusRepository? = null

        // Uses double-checked locking on a volatile field, so only one instance is created. The
        // context is used only by the first call.
        fun getInstance(context: Context): MusicStatusRepository {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = MusicStatusRepository(MessagingManager.getInstance(context))
                    }
                }
            }
            return INSTANCE!!
        }
    }

    override fun onMusicChanged(cameraId: String, status: PlayerState?) {
        status ?: return
        status.toString()
        // A state that is playing with remainder 0 triggers a new status request, and it is still
        // cached and dispatched right away.
        if (status.isPlaying && status.remainder == 0) {
            // Update status properly
            client.sendMusicStatusRequest(cameraId)
        }
        statuses[cameraId] = status
        listeners.forEach { it.onMusicStatusChanged(cameraId, status) }
    }

    /**
     * Unlike onMusicChanged, this caches and notifies without ever sending a follow-up request.
     */
    override fun onMusicReceived(cameraId: String, status: PlayerState?) {
        status ?: return
        statuses[cameraId] = status
        listeners.forEach { it.onMusicStatusChanged(cameraId, status) }
    }

    /**
     * Suspends for 400 ms before sending; if the coroutine is cancelled during the delay, no
     * request is sent.
     */
    suspend fun requestMusicStatusWithDelay(cameraId: String) {
        kotlinx.coroutines.delay(400)
        requestMusicStatus(cameraId)
    }

    fun requestMusicStatus(cameraId: String) {
        client.sendMusicStatusRequest(cameraId)
    }

    interface Listener {
        fun onMusicStatusChanged(cameraId: String, status: PlayerState)
    }
}
